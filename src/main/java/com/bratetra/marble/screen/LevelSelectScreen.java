/*
 * Builds a scrolling grid of level buttons for one mode ("story" or "challenge") and passes taps
 * on them to the navigator. init() creates the ItemGrid and must run before show() or render(),
 * which both use it. It then places 11 pages of rowCount by columnCount buttons, one screen width
 * apart, and sets their locks from ProgressStore. show() reapplies the locks on each entry, so
 * scores recorded since the last visit open new levels. Touch events are forwarded unchanged to
 * the grid, which turns them into item clicks or back presses through the listener given in
 * init().
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.BoardItem;
import com.bratetra.marble.tool.BoardListener;
import com.bratetra.marble.tool.ItemGrid;
import com.bratetra.marble.tool.ProgressStore;

import java.util.ArrayList;

public class LevelSelectScreen implements InputProcessor, Screen {
	private Sprite levelSprite, selectedLevelSprite;
	private Sprite starOneEarnedSprite, starZeroEarnedSprite;
	private BitmapFont titleFont;
	/**
	 * Layout is computed for one 800 by 480 page; each extra page sits screenWidth further right.
	 */
	private int rowCount = 3;
	private int columnCount = 3;
	private int screenWidth = 800;	
	private int screenHeight = 480;
	private int rowGap = 35;
	private int columnGap = 50;
	private ItemGrid levelBoard;
	/**
	 * One preview sprite per level, indexed by level number minus one.
	 */
	private ArrayList<Sprite> mapSprites = new ArrayList<Sprite>();
	float elapsedTime = 0.0f;
	float fadeSpeed = 0.8f;
	boolean dragging = false;
	Vector3 touchPoint = new Vector3();
	private ScreenListener navigator;
	private SpriteBatch batch;
	private AssetLoader assets;
	private String mode;
	
	public LevelSelectScreen(ScreenListener navigator, AssetLoader assets, String mode) {
		this.navigator = navigator;
		this.batch = new SpriteBatch();
		this.assets = assets;
		this.mode = mode;
	}

	public void init() {
		levelBoard = new ItemGrid( 11, rowCount, columnCount, new BoardListener() {
			@Override public void onItemClick(BoardItem level) {
				// The cast holds because init adds only LevelButton items to this grid.
				LevelButton levelButton = (LevelButton)level;
				navigator.onEventWithValue(mode, levelButton.getLevelNumber());
				MarbleGame.audio.playSound(18);
			}
			@Override public void onBack() {
				navigator.goBack();
				MarbleGame.audio.playSound(18);
			}	
		});
		titleFont = assets.getFont("FinishFont");
		Sprite starOneFull = assets.getSprite("stage", "star2");
		Sprite starOneEmpty = assets.getSprite("stage", "star1");
		Sprite levelImage = assets.getSprite("LevelScreen", "level1");
		Sprite selectedLevelImage = assets.getSprite("LevelScreen", "level2");	
		// With a 3 by 3 grid this loads 3*11*3 = 99 sprites, map1 to map99, matching the levelId
		// range used below.
		for(int a=0 ; a < rowCount*11*columnCount; a++)
			mapSprites.add(assets.getSprite("SmallmapScreen", "map"+(a+1)));
		
		levelBoard.setBackground(assets.getSprite("LevelScreen", "background"));
		// Any mode other than "story" gets the challenge header.
		if(mode.equals("story"))
			levelBoard.setHeader(assets.getSprite("LevelScreen", "story"));
		else
			levelBoard.setHeader(assets.getSprite("LevelScreen", "challenge"));
		levelBoard.setBackPanels(assets.getSprite("stage", "back1"), assets.getSprite("stage", "back2"));
	
		levelBoard.setPageButtons(assets.getSprite("LevelScreen", "page2"), assets.getSprite("LevelScreen", "page1"));

		
		// Buttons use four fifths of what getRegionWidth() and getRegionHeight() return; the x and y
		// formulas below repeat the same factor and must stay in step.
		int scaledLevelButtonWidth = selectedLevelImage.getRegionWidth()/5*4;
		int scaledLevelButtonHeight = selectedLevelImage.getRegionHeight()/5*4;
		
		levelBoard.setNumberFont(assets.getSpriteFont("LevelsNumberFont"));
		
		levelSprite = new Sprite();
		levelSprite.setRegion(levelImage);
		levelSprite.setSize(levelImage.getRegionWidth()/5*4, levelImage.getRegionWidth()/5*4); 
		selectedLevelSprite = new Sprite();
		selectedLevelSprite.setRegion(selectedLevelImage);
		selectedLevelSprite.setSize(scaledLevelButtonWidth, scaledLevelButtonHeight); 
		
		starOneEarnedSprite = new Sprite(starOneFull);
		starOneEarnedSprite.setRegion(starOneFull); 
		starZeroEarnedSprite = new Sprite(starOneEmpty);
		starZeroEarnedSprite.setRegion(starOneEmpty); 
		
		// centre the grid of one page on the screen
		int gapOffset = columnGap*(columnCount-1);
		int topOffset = rowGap*(rowCount-1);
		topOffset = ((screenHeight-scaledLevelButtonHeight*rowCount-topOffset))/2;
		int startOffset = ((screenWidth-scaledLevelButtonWidth*columnCount-gapOffset))/2;
		
		int levelId = 1;
		
		for(int p=0; p<11; p++) {
		for(int i=0; i<rowCount; i++) {
			for(int j=0; j<columnCount; j++) {
				LevelButton levelButton = new LevelButton(selectedLevelSprite, levelSprite, starOneEarnedSprite, mapSprites.get(levelId-1), starZeroEarnedSprite, levelId, mode);
				// p*screenWidth moves each page one full screen right, so the first button of page
				// 1 sits at startOffset + 800.
				int x = startOffset + j*selectedLevelImage.getRegionWidth()/5*4 + j*(columnGap)+p*screenWidth;
				// Rows are counted from the top in y-up coordinates: row 0 gets y = 480 - height -
				// topOffset, and each later row drops by one button height plus rowGap.
				int y = screenHeight-(i+1)*selectedLevelImage.getRegionHeight()/5*4 - i*rowGap -topOffset;
				levelButton.place(x, y);
				levelBoard.addItem(levelButton, p, i, j, rowGap, columnGap);
				// Ids run 1..99 page by page, then row by row; refreshLocks walks in the same
				// order and depends on it.
				levelId++;
			}
		}
	}
		
		// Runs after every button is added, because it indexes items 0 to 98 directly.
		refreshLocks();
		
	}



	/**
	 * A score of 0 counts as recorded, so scores {1200, 0, -1} open levels 1 and 2 and keep level
	 * 3 locked.
	 */
	public void refreshLocks() {
	
		// A level stays locked when its stored value is negative or absent; levels past
		// scores.length stay locked.
		int[] scores = ProgressStore.getInstance().getScores(mode);
		int index = 1;
		ArrayList<BoardItem> items = levelBoard.getItems();

		for(int p=0; p<11; p++) {
			for(int i=0; i<rowCount; i++) {
			    for(int j=0; j<columnCount; j++) {
					// a level is open once it has a recorded score
					boolean isUnlocked = false;
				    if(index-1 < scores.length && scores[index-1] >= 0) 
				    	isUnlocked = true;
				    
					
					items.get(index-1).unlocked = isUnlocked;
					index++;
				}
			}
		}
	}
	

	@Override
	public void render(float delta) {
	
		levelBoard.update(delta);

		
		// Uses the grid's camera, so moving that camera scrolls between pages.
		batch.setProjectionMatrix(levelBoard.camera.combined); 
		batch.begin();
		levelBoard.draw(batch);

		batch.end();
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		// Takes input first, reapplies locks so new scores take effect, then lets the grid prepare
		// its own display.
		Gdx.input.setInputProcessor(this);
		refreshLocks();
		levelBoard.show();
		MarbleGame.audio.playMusic(1);
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Touch-down and drag report the event as unhandled; only touch-up reports it as handled.
		levelBoard.touchDown(x, y, pointer, button);
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		levelBoard.touchUp(x, y, pointer, button);
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		levelBoard.touchDragged(x, y, pointer);
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}

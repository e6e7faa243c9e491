/*
 * Draws one level tile in a paged level grid and reports its bounds for hit tests and visibility.
 * The constructor copies and scales the shared sprites and stores the level number and the
 * progress key. place() lays out every sprite relative to the tile's corner and must run before
 * the button is drawn or hit-tested, because until then the copies keep their source positions. On
 * each draw of an unlocked button, draw() reads the best score for this level from ProgressStore
 * and shows one, two or three filled stars, padding the rest with empty badges.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.tool.BoardItem;
import com.bratetra.marble.tool.ProgressStore;

public class LevelButton extends BoardItem {
	private int lockState = 0;
	private int levelNumber = 0;
	/**
	 * Refreshed from ProgressStore on every draw while the button is unlocked, so it holds the
	 * last score drawn, not a value fixed at construction.
	 */
	int bestScore = 0;
	private Sprite tileSprite, lockIcon, numberSprite;
	public Sprite starOneSprite, starTwoSprite, starThreeSprite;
	public Sprite badgeOneSprite, badgeTwoSprite, badgeThreeSprite;
	/**
	 * Key passed to ProgressStore.getScores; LevelSelectScreen passes its mode, so story and
	 * challenge read separate score arrays.
	 */
	private String progressKey;
	
	public LevelButton(Sprite tileSprite, Sprite lockImage, Sprite starImage, Sprite numberImage, Sprite starImageZero, int levelNumber, String key) {

		// Each sprite is copied, so placing this button does not move the sprites shared with
		// every other button; each copy gets four fifths of the source's getRegionWidth() and
		// getRegionHeight().
		this.tileSprite = new Sprite(tileSprite);
        // Integer division runs first, so a 153-pixel region gives 153/5 = 30, then 30*4 = 120;
        // widths not divisible by five lose up to four pixels.
        this.tileSprite.setSize(tileSprite.getRegionWidth() / 5 * 4, tileSprite.getRegionHeight() / 5 * 4);
        
        this.lockIcon = new Sprite(lockImage);
        this.lockIcon.setSize(lockImage.getRegionWidth() / 5 * 4, lockImage.getRegionHeight() / 5 * 4);
        
        this.numberSprite = new Sprite(numberImage);
        this.numberSprite.setSize(numberImage.getRegionWidth() / 5 * 4, numberImage.getRegionHeight() / 5 * 4);
        
        this.starOneSprite = new Sprite(starImage);
        this.starOneSprite.setSize(starImage.getRegionWidth() / 5 * 4, starImage.getRegionHeight() / 5 * 4);
        
        this.starTwoSprite = new Sprite(starImage);
        this.starTwoSprite.setSize(starImage.getRegionWidth() / 5 * 4, starImage.getRegionHeight() / 5 * 4);
        
        this.starThreeSprite = new Sprite(starImage);
        this.starThreeSprite.setSize(starImage.getRegionWidth() / 5 * 4, starImage.getRegionHeight() / 5 * 4);
        
        this.badgeOneSprite = new Sprite(starImageZero);
        this.badgeOneSprite.setSize(starImageZero.getRegionWidth() / 5 * 4, starImageZero.getRegionHeight() / 5 * 4);
        
        this.badgeTwoSprite = new Sprite(starImageZero);
        this.badgeTwoSprite.setSize(starImageZero.getRegionWidth() / 5 * 4, starImageZero.getRegionHeight() / 5 * 4);
        
        this.badgeThreeSprite = new Sprite(starImageZero);
        this.badgeThreeSprite.setSize(starImageZero.getRegionWidth() / 5 * 4, starImageZero.getRegionHeight() / 5 * 4);
        
		
		this.levelNumber = levelNumber;
		this.progressKey = key;
		setLevelNumber(levelNumber);
	}
	
	/**
	 * Takes the tile's bottom-left corner in world units; star and badge offsets are fixed pixels
	 * from that corner and do not scale with the tile.
	 */
	public void place(int x, int y) {

		tileSprite.setPosition(x, y);
		// Half the difference of the getWidth() and getHeight() values; numberSprite then sits at a
		// fixed 17, 19 from that point.
		int lockX = (int) ((tileSprite.getWidth() - lockIcon.getWidth()) /2) ;
		int lockY = (int) ((tileSprite.getHeight() - lockIcon.getHeight()) /2);
		lockIcon.setPosition(x + lockX, y + lockY);
		numberSprite.setPosition(x + lockX + 17, y + lockY + 19);
		starOneSprite.setPosition(x + 33, y + 15);
		starTwoSprite.setPosition(x + 67, y + 15);
		starThreeSprite.setPosition(x + 102, y + 15);
		badgeOneSprite.setPosition(x + 32, y + 15);
		badgeTwoSprite.setPosition(x + 67, y + 15);
		badgeThreeSprite.setPosition(x + 102, y + 15);
		// centerX is the tile's horizontal middle and centerY its top edge, not its vertical
		// middle.
		centerX = x + tileSprite.getWidth() / 2;
		centerY = y + tileSprite.getHeight();
	}

	@Override public void draw(SpriteBatch batch) {
		// Unlocked buttons show lockIcon and numberSprite in place of tileSprite; a locked button
		// shows tileSprite and no stars.
		if(unlocked) {
		lockIcon.draw(batch);
		numberSprite.draw(batch);
		}
		else
		tileSprite.draw(batch);
		
		// the stored score decides how many stars are filled
		if(unlocked) {
			// Level 1 reads index 0. LevelSelectScreen.refreshLocks sets unlocked to true only
			// when the array has that index, so this lookup stays in range while the stored array
			// keeps its length.
			this.bestScore = ProgressStore.getInstance().getScores(this.progressKey)[this.levelNumber-1];
			
			// A score of 3500 fails this test, passes the next one and shows two stars and one
			// empty badge; 6000 skips both branches and only the block below shows three stars.
			// Scores of 2000 or less, including 0, show one star.
			if(bestScore <= 2000) {
				starOneSprite.draw(batch);
				badgeTwoSprite.draw(batch);
				badgeThreeSprite.draw(batch);
			}
			else if(bestScore > 2000 && bestScore <= 5000) {
				starOneSprite.draw(batch);
				starTwoSprite.draw(batch);
				badgeThreeSprite.draw(batch);
			}
			if(bestScore > 5000) {
				starOneSprite.draw(batch);
				starTwoSprite.draw(batch);
				starThreeSprite.draw(batch);
			}

		}
		
	}
	
	/**
	 * x is the centre of the view and width its span. With x = 400 and width = 800 the window is
	 * 0..800: a tile at x = -50 and 120 wide ends at 70, so the second test passes; a tile at x =
	 * 850 fails both tests.
	 */
	@Override public boolean isInView(float x, float width) {
		float left = x-width/2;
		
		return ((this.tileSprite.getX() >= left && this.tileSprite.getX() <= left+width) 
				|| (this.tileSprite.getX() + this.tileSprite.getWidth() >= left && this.tileSprite.getX() <= left+width));
	}
	
	/**
	 * Hit box and touch box are the same rectangle, the tile's bounds after place().
	 */
	@Override public Rectangle getHitBox() {
		return tileSprite.getBoundingRectangle();
	}
	
	@Override public Rectangle getTouchBox() {
		return tileSprite.getBoundingRectangle();
		
	}
	
	

}

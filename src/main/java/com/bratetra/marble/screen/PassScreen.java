/*
 * Shows the level-complete overlay. On show it reads the stored scores, awards bonus coins and
 * fills seven icon rows: best, combo, chain, gap, score, coins and bonus. On a new best it saves
 * the score, unlocks the next level and submits the total of all bests. render draws the layout
 * and then those rows into the layout's batch. levelKey and levelIndex must be set before show,
 * because show indexes the stored scores with them.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.engine.EngineCallback;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.SpriteFont;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

import aurelienribon.tweenengine.TweenManager;

public class PassScreen implements Screen, ButtonListener {

	private SpriteBatch batch;

	private Camera camera;

	private UiLayout uiStage;

	private EngineCallback listener;

	private TweenManager tweenManager;

	private UiWidget textGroup;

	private SpriteFont bestFont;

	private SpriteFont comboFont;

	private SpriteFont chainFont;

	private String levelKey;

	private int levelIndex;

	/**
	 * Vertical step between rows. Rows start at y = 330 and go down, so bonus sits at 330 - 6 * 30
	 * = 150.
	 */
	private float gap = 30f;

	private SpriteFont gapFont;

	private float elapsedTime = 0;

	private SpriteFont scoreFont;

	private SpriteFont coinFont;

	private SpriteFont bonusFont;

	/**
	 * Adds the stored best scores in slots 0 to 98, which are levels 1 to 99; a locked level
	 * (-1) adds nothing. The array for levelKey must hold at least 99 entries.
	 */
	public static int sumScores(String levelKey) {
		int sum = 0;

		for (int i = 0; i < 99; i++) {
			sum += Math.max(0, ProgressStore.getInstance().getScores(levelKey)[i]);
		}

		return sum;
	}

	public PassScreen(EngineCallback listener, AssetLoader loader) {
		this.listener = listener;

		batch = new SpriteBatch();
		
		camera = CameraManager.getInstance().getPortraitCamera();

		uiStage = new UiLayout("data/screen/lt/pass_screen.lt", camera, loader);
		uiStage.load();
		uiStage.setButtonListener(this);

		tweenManager = new TweenManager();

		textGroup = uiStage.findWidget("text");

		// ------------------------
		bestFont = loader.getSpriteFont("OverGold");
		// Every row is built the same way: an icon, a 260-wide left-right layout, and x = 250.
		bestFont.prepareIcon();
		bestFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		bestFont.setIcon(loader.getSprite("PauseScreen", "best"),
		        SpriteFont.FontShowType.LEFT_RIGHT);
		bestFont.setPosition(250, 330);

		// ---------------------------
		comboFont = loader.getSpriteFont("OverGold");
		comboFont.prepareIcon();
		comboFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		comboFont.setIcon(loader.getSprite("PauseScreen", "combo"),
		        SpriteFont.FontShowType.LEFT_RIGHT);

		float yPosition = 330 - gap;
		comboFont.setPosition(250, yPosition);

		// ------------------------

		chainFont = loader.getSpriteFont("OverGold");
		chainFont.prepareIcon();
		chainFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		chainFont.setIcon(loader.getSprite("PauseScreen", "chain"),
		        SpriteFont.FontShowType.LEFT_RIGHT);

		yPosition -= gap;

		chainFont.setPosition(250, yPosition);

		// ------------------------
		gapFont = loader.getSpriteFont("OverGold");
		gapFont.prepareIcon();
		gapFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		gapFont.setIcon(loader.getSprite("PauseScreen", "gap"),
		        SpriteFont.FontShowType.LEFT_RIGHT);

		yPosition -= gap;

		gapFont.setPosition(250, yPosition);

		// ---------------------------
		scoreFont = loader.getSpriteFont("OverGold");
		scoreFont.prepareIcon();
		scoreFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		scoreFont.setIcon(loader.getSprite("PauseScreen", "score"),
		        SpriteFont.FontShowType.LEFT_RIGHT);

		yPosition -= gap;

		scoreFont.setPosition(250, yPosition);

		// --------------------------

		coinFont = loader.getSpriteFont("OverGold");
		coinFont.prepareIcon();
		coinFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		coinFont.setIcon(loader.getSprite("PauseScreen", "coin"),
		        SpriteFont.FontShowType.LEFT_RIGHT);

		yPosition -= gap;

		coinFont.setPosition(250, yPosition);

		// --------------------------

		bonusFont = loader.getSpriteFont("OverGold");
		bonusFont.prepareIcon();
		bonusFont.setLayout(260, SpriteFont.FontShowType.LEFT_RIGHT);
		bonusFont.setIcon(loader.getSprite("PauseScreen", "bonus"),
		        SpriteFont.FontShowType.LEFT_RIGHT);

		yPosition -= gap;

		bonusFont.setPosition(250, yPosition);
	}

	public void setLevelKey(String levelKey) {
		this.levelKey = levelKey;
	}

	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	@Override
	public void render(float delta) {
		uiStage.update(delta);

		uiStage.begin();

		bestFont.draw(uiStage.getBatch());

		comboFont.draw(uiStage.getBatch());

		chainFont.draw(uiStage.getBatch());

		gapFont.draw(uiStage.getBatch());
		elapsedTime += delta;

		scoreFont.draw(uiStage.getBatch());

		coinFont.draw(uiStage.getBatch());

		bonusFont.draw(uiStage.getBatch());

		uiStage.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	int frameCount = 0;

	@Override
	public void show() {
		Gdx.input.setInputProcessor(uiStage);

		frameCount = 0;

		ProgressStore.getInstance().load();

		// levelIndex is 1-based and the score array is 0-based, so level n reads slot n - 1. A
		// locked level holds -1.
		int previousHighestScore = ProgressStore.getInstance().getScores(levelKey)[levelIndex - 1];

		int score = ScoreStats.getScore();

		// One bonus coin per 100 points by integer division. For example, 2350 points gives 23.
		int bonusCoins = ScoreStats.getScore() / 100;

		// 刷新游戏金币数目
		ProgressStore.getInstance().updateCoins(ScoreStats.getCoins() + bonusCoins);

		bestFont.setValueAndFlag(previousHighestScore, false);

		comboFont.setValueAndFlag(ScoreStats.getCombo(),
		        false);

		chainFont.setValueAndFlag(ScoreStats.getChain(), false);
		gapFont.setValueAndFlag(ScoreStats.getGap(), false);

		scoreFont.setValueAndFlag(ScoreStats.getScore(), false);

		coinFont.setValueAndFlag(ScoreStats.getCoins(), false);

		bonusFont.setValueAndFlag(bonusCoins, false);

		// A score equal to the old best doesn't count as a new best.
		if (score > previousHighestScore) {
			
			// 刷新游戏关卡的历史最高分
			ProgressStore.getInstance().setScore(levelKey, levelIndex - 1, score);
			
			// 增加解锁的关卡数目
			if (levelIndex < 99 && ProgressStore.getInstance().getScores(levelKey)[levelIndex] < 0) {
				// The next level is unlocked only while its slot is still negative, so an existing
				// best there is kept. Level 99 has no next slot.
				ProgressStore.getInstance().setScore(levelKey, levelIndex, 0);
			}
			
			// GameScreen calls setLevelIndex before each show, so this advanced value is replaced
			// then.
			levelIndex = levelIndex + 1;

			bestFont.setValueAndFlag(score, false);
			
			if(MarbleGame.platform != null) {
				// The submitted total includes the best that was just saved.
				MarbleGame.platform.submitScore(sumScores(levelKey));
			}
		}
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
	public void onClick(UiWidget uiWidget) {
		if (uiWidget.getName().equals("back")) {
			listener.backToMenu();

			MarbleGame.audio.playSound(18);
		} else if (uiWidget.getName().equals("restart1")) {
			listener.restartGame();
			ScoreStats.resetScore();
			ScoreStats.resetStats();

			MarbleGame.audio.playSound(18);
		} else if (uiWidget.getName().equals("next1")) {
			// GameScreen either reloads the next level itself or hands it to the navigator.
			listener.nextLevel();

			MarbleGame.audio.playSound(18);
		}
	}
}

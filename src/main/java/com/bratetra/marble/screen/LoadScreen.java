/*
 * Loads one level's assets in steps while showing an eight-light progress bar, then builds the
 * game screens. The caller must hand in the loader through setAssets before this screen renders,
 * because render() reads levelAssets unguarded. Once progress reaches 1, fadeTimer counts down the
 * time left on the screen. When it goes below zero, finishLoading builds a fresh GameScreen with
 * its pause, game-over and pass screens, wires them together and sends "load_finish" to the
 * navigator.
 */
package com.bratetra.marble.screen;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Elastic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.SpriteLayer;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

public class LoadScreen implements Screen {
	private GameScreen gameScreen;
	private GameOverScreen gameOverScreen;
	private PauseScreen pauseScreen;
	private PassScreen passScreen;
	private AssetLoader levelAssets;
	private String mode;
	private int levelNumber = 1;
	private int attempts = 0;
	private float fadeTimer = 1.0f;
	int frame = 0;

	private ScreenListener navigator;
	private SpriteBatch batch;
	private Camera camera;
	private UiLayout layout;
	
	private AssetLoader assets, gameAssets;

	public LoadScreen(ScreenListener navigator, AssetLoader assets, AssetLoader gameAssets) {
		this.navigator = navigator;
		this.batch = new SpriteBatch();
		this.camera = CameraManager.getInstance().getPortraitCamera();
		this.layout = new UiLayout("data/screen/lt/load_screen.lt", camera, assets);
		this.layout.load();
		this.assets = assets;
		this.gameAssets = gameAssets;

	}

	public Screen getScreen() {
		return gameScreen;
	}

	/**
	 * Disposes the previous level's loader and clears every SpriteLayer pool before replacing it,
	 * so sprites from the old level are not reused.
	 */
	public void setAssets(AssetLoader levelAssets, String mode) {
		if(this.levelAssets != null) { 
			this.levelAssets.dispose();
			SpriteLayer.clearPoolAll();
		}
		this.levelAssets = levelAssets;
		this.mode = mode;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
		// Only a second of delay when set here; show() later overwrites it with 2.0.
		this.fadeTimer = 1.0f;
	}

	@Override public void render(float delta) {
		// Capping the step at 0.025 s keeps one slow frame from ending the post-load delay at
		// once.
		if (delta > 0.025f) delta = 0.025f;
	
		layout.update(delta);
		
		if (levelAssets.getProgress() < 1.0f) {
			levelAssets.update();
		} else {
			fadeTimer -= delta;
			if (fadeTimer < 0) {
				levelAssets.finishLoading();
				this.finishLoading();
				fadeTimer = -10000;
			}
		}
		
		// light up the progress indicators according to the loading progress
		int num = ((int)(levelAssets.getProgress()*8)) % 9;
		for(int i=0; i<8; i++) {
			if(i > num) layout.getWidgets(2).get(i).setOff();
			else layout.getWidgets(2).get(i).setOn();
		}

	};
	
	public void finishLoading() {
		// Clears input before the new screens exist, so no touch reaches the old layout during the
		// switch.
		Gdx.input.setInputProcessor(null);
		startGame();
		navigator.onEvent("load_finish");
	}
	
	public void startGame() {
		// Releases the previous GameScreen before building a new one.
		if (gameScreen != null) {
			gameScreen.release();
			gameScreen = null;
		}
		RollEngine.resetPools();
		gameScreen = new GameScreen(navigator, levelAssets, gameAssets, levelNumber);
		gameScreen.setLevelKey(mode);
		pauseScreen = new PauseScreen(levelAssets);
		gameOverScreen = new GameOverScreen(gameScreen, levelAssets);
		gameOverScreen.setLevelName(mode);
		passScreen = new PassScreen(gameScreen, levelAssets);
		passScreen.setLevelKey(mode);
		// The pause screen reports to the game screen, which receives all three overlay screens.
		pauseScreen.setListener(gameScreen);
		gameScreen.setScreens(gameOverScreen, pauseScreen, passScreen, mode);

	}

	@Override public void resize(int width, int height) {

	};

	@Override public void show() {
		Gdx.input.setInputProcessor(layout);
		this.fadeTimer = 2.0f;
		Timeline tl = Timeline.createParallel();
		for(UiWidget button : layout.getAllWidgets()) {
			// Each widget is snapped to its end X and then springs back to its start X at end Y
			// over 0.8 s.
			tl.push(Tween.to(button, UiWidget.POSITION_XY, 0.8f).target(button.getStartX(), button.getEndY()).ease(Elastic.OUT));
			button.setX(button.getEndX());
		}
		tl.start(layout.getTweenManager());
		

	}

	@Override public void hide() {

	}

	@Override public void pause() {

	}

	@Override public void resume() {

	}

	@Override public void dispose() {

	}
}

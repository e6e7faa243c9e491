/*
 * Shows the game-over overlay, a UI layout loaded from over_screen.lt on the portrait camera that
 * reports its button clicks back to this screen. GameScreen draws it over the frozen board and
 * calls show to hand it the input. Clicks are passed to the EngineCallback to return to the menu
 * or to restart.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.engine.EngineCallback;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

/**
 * 游戏结束界面，游戏失败时展现
 */
public class GameOverScreen implements Screen, ButtonListener {

	// UI根节点
	private UiLayout uiStage;
	// 游戏流程回调
	private EngineCallback listener;

	public GameOverScreen(EngineCallback listener, AssetLoader loader) {
		this.listener = listener;
		
		Camera camera = CameraManager.getInstance().getPortraitCamera();

		//资源加载
		uiStage = new UiLayout("data/screen/lt/over_screen.lt", camera, loader);

		uiStage.load();
		uiStage.setButtonListener(this);
	}

	@Override
	public void render(float delta) {
		uiStage.update(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// All touches go to the layout, so the board gets no input until another screen sets its
		// own processor.
		Gdx.input.setInputProcessor(uiStage);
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

	public void clearState() {
	}

	@Override
	public void onClick(UiWidget uiWidget) {
		
		if(uiWidget.getName().equals("back")) {
			listener.backToMenu();
			
			MarbleGame.audio.playSound(18);
		} else if(uiWidget.getName().equals("restart1")) {

			// The callback resets the game first, and then the score and stats are cleared for the
			// new attempt.
			listener.restartGame();
			ScoreStats.resetScore();
			ScoreStats.resetStats();
			
			MarbleGame.audio.playSound(18);
		} else if(uiWidget.getName().equals("next1")) {
			
			MarbleGame.audio.playSound(18);
		}
	}

	public void setLevelName(String levelName) {

	}
}

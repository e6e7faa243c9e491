/*
 * Shows the pause overlay. The resume, restart and menu buttons forward to the EngineCallback, and
 * the music and sound toggles save their state to ProgressStore. setListener must be called before
 * any click, because the constructor leaves the callback unset.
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
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

/**
 * 游戏暂停界面
 */
public class PauseScreen implements Screen, ButtonListener {

	private EngineCallback listener;
	private UiLayout uiStage;
	private Camera camera;

	public PauseScreen(AssetLoader assets) {
		camera = CameraManager.getInstance().getPortraitCamera();

		uiStage = new UiLayout("data/screen/lt/pause_screen.lt", camera, assets);
		uiStage.load();
		uiStage.setButtonListener(this);
	}

	public void setListener(EngineCallback listener) {
		this.listener = listener;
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
		// On every show the toggles are set to match the stored music and sound settings, and then
		// the layout takes the input.
		UiWidget musicButton = uiStage.findWidget("music");
		musicButton.setToggle(true);

		if ( ProgressStore.getInstance().isMusicOn() && musicButton != null) {

			musicButton.setOn();
		} else if (musicButton != null) {
			musicButton.setOff();

		}

		UiWidget soundButton = uiStage.findWidget("sound");
		soundButton.setToggle(true);

		if ( ProgressStore.getInstance().isSoundOn() && soundButton != null) {
			soundButton.setOn();
		} else if (soundButton != null) {
			soundButton.setOff();
		}
		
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

	@Override
	public void onClick(UiWidget uiWidget) {
		if (uiWidget.getName().equals("resume")) {
			
			// resumeGame sets the game back to gaming and gives the input back to the board.
			listener.resumeGame();
			MarbleGame.audio.playSound(18);
		} else if (uiWidget.getName().equals("restart")) {
			listener.restartGame();
			ScoreStats.resetScore();
			ScoreStats.resetStats();
			MarbleGame.audio.playSound(18);
		} else if (uiWidget.getName().equals("menu")) {
			listener.backToMenu();
			
			MarbleGame.audio.playSound(18);
		} else if (uiWidget.getName().equals("music")) {
			UiWidget music = uiStage.findWidget("music");

			// The toggle's value is saved as the music setting. Turning it off also stops the
			// music at once, while turning it on starts nothing here.
			ProgressStore.getInstance().setMusicOn(music.getValue());
			
			if(!music.getValue()) {
				MarbleGame.audio.stopMusic(0);
			}
			
			MarbleGame.audio.playSound(18);
		} else if (uiWidget.getName().equals("sound")) {
			UiWidget sound = uiStage.findWidget("sound");

			ProgressStore.getInstance().setSoundOn(sound.getValue());
			MarbleGame.audio.playSound(18);
		}
	}
}

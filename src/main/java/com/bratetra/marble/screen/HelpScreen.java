/*
 * Shows the help page, a layout from help_screen.lt, and goes back to the previous screen when its
 * back button is pressed.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.CompletionListener;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

public class HelpScreen implements Screen, ButtonListener {

	UiLayout uiStage;
	ScreenListener listener;

	public HelpScreen(ScreenListener listener, AssetLoader loader) {

		Camera camera = CameraManager.getInstance().getPortraitCamera();
		uiStage = new UiLayout("data/screen/lt/help_screen.lt", camera, loader);
		uiStage.load();
		this.listener = listener;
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
		if(MarbleGame.platform != null) {
			MarbleGame.platform.prepare();
		}
		uiStage.activate();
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

			// The navigator goes back only once the layout's exit completes, while the click sound
			// plays at once.
			uiStage.exit(new CompletionListener() {

				@Override
				public void onComplete(int tag) {
					listener.goBack();
				}
			});

			MarbleGame.audio.playSound(18);
		}
	}
}

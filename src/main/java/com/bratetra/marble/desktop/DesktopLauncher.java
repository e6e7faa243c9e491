/*
 * Builds the window configuration and starts the lwjgl3 backend with a MarbleGame wired to
 * DesktopPlatform.
 */
package com.bratetra.marble.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.stub.DesktopPlatform;

/**
 * Opens the game in an 800 x 480 window with the desktop platform stand-in.
 */
public class DesktopLauncher {

	public static Lwjgl3ApplicationConfiguration config() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Marble");
		// The window matches the 800 x 480 world of the shared camera, so one world unit is one
		// pixel.
		config.setWindowedMode(800, 480);
		// Without a display (Xvfb) vsync does not hold the frame rate down.
		config.setForegroundFPS(60);
		return config;
	}

	public static void main(String[] args) {
		new Lwjgl3Application(new MarbleGame(new DesktopPlatform()), config());
	}
}

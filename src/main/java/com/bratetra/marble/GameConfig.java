package com.bratetra.marble;

/**
 * Game-wide settings.
 */
public class GameConfig {
	/** GameScreen logs a "pause game" event on every pauseInterval-th pause. */
	public static int pauseInterval = 3;
}

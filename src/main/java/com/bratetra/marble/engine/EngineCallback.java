/*
 * Each method is a one-way request with no result, so callers learn nothing of what the screen
 * did.
 */
package com.bratetra.marble.engine;

/**
 * What the engines and the overlays ask of the game screen: the game-over overlay, and the
 * resume, restart, menu and next-level buttons.
 */
public interface EngineCallback {
	void showGameOver();

	void resumeGame();

	void restartGame();

	void backToMenu();

	void nextLevel();
}

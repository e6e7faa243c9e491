/*
 * Declares one callback per reportable game event, plus reset and start, so that a single listener
 * object can react to everything the game reports.
 */
package com.bratetra.marble.event;

/**
 * Game events that RollEngine, Frog and GameScreen report, so that a listener can play a sound
 * for each.
 */
public interface FrogEventListener {
	void onPop();

	void onWildcard();

	void onCombo();

	void onScore();

	void onHit();

	void onMiss();

	void onBonus();

	void onBackProp();

	void onPauseProp();

	void onSlowProp();

	void onSwap();

	void onFire();

	void onSpecialShoot();

	void onShoot();

	void reset();

	void start();
}

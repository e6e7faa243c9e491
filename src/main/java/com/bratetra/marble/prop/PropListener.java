/*
 * Declares one callback per prop kind. BallPhysics calls every registered listener with the same
 * arguments, so each listener decides whether a prop concerns it.
 */
package com.bratetra.marble.prop;

/**
 * Receives the props that BallPhysics hands out. duration is how many seconds the prop's effect
 * lasts (0 when it does not last), id tells the prop apart from the others.
 */
public interface PropListener {
	void applySlowProp(int duration, int id);

	void applyPauseProp(int duration, int id);

	void applyBackProp(int duration, int id);

	void applyClearColorProp(int duration, int id);

	/**
	 * Called for the refresh prop, which BallPhysics gives outside its three-prop limit.
	 */
	void applyRefreshProp(int duration, int id);

	void applyAimProp(int duration, int id);

	void applyArrowProp(int duration, int id);

	void applyLightBombProp(int duration, int id);

	void applyBombProp(int duration, int id);
}

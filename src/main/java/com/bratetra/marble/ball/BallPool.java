/*
 * Pools balls of one colour for reuse: newObject makes a ball of the pool's colour at frame 0, and
 * reset clears it when it is freed.
 */
package com.bratetra.marble.ball;

import com.badlogic.gdx.utils.Pool;

/**
 * The balls of one colour. A freed ball leaves its track, flight and prop behind, so it comes
 * back at index 0 without a prop.
 */
public class BallPool extends Pool<Ball> {
	private int color;

	public BallPool(int color) {
		this.color = color;
	}

	@Override
	protected Ball newObject() {
		return new Ball(color, 0);
	}

	@Override
	protected void reset(Ball ball) {
		ball.reset();
		ball.activateProp(Ball.PROP_TYPE.NoProp, true, -1);
	}
}

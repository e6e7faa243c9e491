/*
 * Maps tween types onto a ball's fields for the tween engine: getValues reports how many values
 * the type uses, and setValues writes them back. Unknown types trip the assertion when assertions
 * are on; otherwise getValues returns -1.
 */
package com.bratetra.marble.ball;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine move balls: types 4 and 33 tween x, y and angle (4 is the slide into the
 * chain, 33 the menu ball), type 34 only x and y (the launcher's swap).
 */
public class BallAccessor implements TweenAccessor<Ball> {
	@Override
	public int getValues(Ball ball, int tweenType, float[] returnValues) {
		returnValues[0] = ball.getX();
		returnValues[1] = ball.getY();
		switch (tweenType) {
			case 4:
			case 33:
				returnValues[2] = ball.getAngle();
				return 3;
			case 34:
				return 2;
			default:
				assert false;
				return -1;
		}
	}

	@Override
	public void setValues(Ball ball, int tweenType, float[] newValues) {
		switch (tweenType) {
			case 4:
			case 33:
				// setPosition also moves prev, so update sees the ball as moving while the tween
				// runs.
				ball.setPosition(newValues);
				break;
			case 34:
				ball.setX(newValues[0]);
				ball.setY(newValues[1]);
				break;
			default:
				assert false;
				break;
		}
	}
}

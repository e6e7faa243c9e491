/*
 * Lets the tween engine read and write a sprite's position as two values under POSITION_XY and its
 * spacing as one value under SCALE_XY.
 */
package com.bratetra.marble.tool;

import aurelienribon.tweenengine.TweenAccessor;

public class SpriteTweenAccessor implements TweenAccessor<PoolableSprite> {
	public static final int POSITION_XY = 1;
	public static final int SCALE_XY = 2;

	@Override
	public int getValues (PoolableSprite target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case POSITION_XY:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				// The returned count tells the engine how many slots of the array this type uses.
				return 2;
			case SCALE_XY:
				returnValues[0] = target.getSpacing();
				return 1;
			default:
				assert false;
				return -1;
		}
	}

	@Override
	public void setValues (PoolableSprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POSITION_XY:
				target.setPosition(newValues[0], newValues[1]);
				break;
			case SCALE_XY:
				target.setSpacing(newValues[0]);
				break;
			default:
				assert false;
				break;
		}
	}
}

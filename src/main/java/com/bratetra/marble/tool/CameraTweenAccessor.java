package com.bratetra.marble.tool;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Tweens a single value, the field zoom, under type ZOOM. Any other type returns -1 from getValues.
 */
public class CameraTweenAccessor implements TweenAccessor<OrthographicCamera> {
	public static final int ZOOM = 1;

	@Override
	public int getValues (OrthographicCamera target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case ZOOM:
				returnValues[0] = target.zoom;
				return 1;
			default:
				assert false;
				return -1;
		}
	}

	@Override
	public void setValues (OrthographicCamera target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case ZOOM:
				target.zoom = newValues[0];
				break;
			default:
				assert false;
				break;
		}
	}
}

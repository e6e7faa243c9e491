/*
 * Lets the tween engine read and write a Frog: type 6 carries x and y and type 5 the recoil
 * radius. Writing a position goes through setPosition, which moves home and bounds as well, and
 * then refreshPositions. Types 3 and 4 write nothing.
 */
package com.bratetra.marble.frog;

import aurelienribon.tweenengine.TweenAccessor;

public class FrogAccessor implements TweenAccessor<Frog>{
	@Override
	public int getValues(Frog frog, int tweenType, float[] returnValues) {
		int valuesCount = 2;
		switch (tweenType) {
			case 3:
				break;
			case 4:
				valuesCount = 3;
				break;
			case 6: // position
				returnValues[0] = frog.getPosX();
				returnValues[1] = frog.getPosY();
				break;
			case 5: // radius
				returnValues[0] = frog.getRadius();
				valuesCount = 1;
				break;
			default:
				assert false;
				// Unknown tween types report -1 values.
				valuesCount = -1;
				break;
		}
		return valuesCount;	
	}
	
	@Override
	public void setValues(Frog frog, int tweenType, float[] newValues) {
		switch (tweenType) {
			case 3:
				break;
			case 6: // position
				frog.setPosition(newValues[0], newValues[1]);
				frog.refreshPositions(false);
				break;
			case 4:
				break;
			case 5: // radius
				frog.setRadius(newValues[0]);
				break;
			default:	
				assert false;
				break;
		}
	}
	
}

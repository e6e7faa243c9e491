/*
 * Draws a bar whose fill covers the fraction value / total of the fill sprite, easing the drawn
 * amount toward the latest value rather than jumping. setTotal empties the bar and setValue sets
 * the target. update moves shown toward the target by twice total per second, so a full swing
 * takes half a second. draw clips the fill region to the shown fraction.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A horizontal bar: the fill, centred on the background, shows value / total from the left. The
 * shown value catches up with a new value over about half a second.
 */
public class ProgressBar {
	private Sprite background;
	private Sprite fill;
	private TextureRegion part = new TextureRegion();
	private float x, y;
	private int total = 1;
	private int value = 0;
	private float shown = 0;

	public ProgressBar(Sprite background, Sprite fill) {
		this.background = background;
		this.fill = fill;
	}

	/**
	 * Also empties the bar, as a new level or a restart starts from nothing.
	 */
	public void setTotal(int total) {
		// Kept at 1 or more because draw divides by total.
		this.total = Math.max(1, total);
		value = 0;
		shown = 0;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void update(float delta) {
		// With total 10 and delta 0.016, shown moves 0.32 this frame. The min and max clamps stop
		// it exactly at value instead of overshooting.
		float step = total * delta * 2;
		if (shown < value) {
			shown = Math.min(value, shown + step);
		} else {
			shown = Math.max(value, shown - step);
		}
	}

	public void setValue(int value) {
		this.value = Math.min(value, total);
	}

	public void draw(SpriteBatch batch) {
		batch.draw(background, x, y, background.getRegionWidth(), background.getRegionHeight());
		// Truncated to whole pixels: a fill 200 wide at shown 3 of total 8 gives 75.
		int width = (int) (fill.getRegionWidth() * shown / total);
		if (width > 0) {
			part.setRegion(fill, 0, 0, width, fill.getRegionHeight());
			// The part is drawn from its left edge at the fill's centred spot, so the bar grows
			// rightward inside the background.
			batch.draw(part, x + (background.getRegionWidth() - fill.getRegionWidth()) / 2f,
					y + (background.getRegionHeight() - fill.getRegionHeight()) / 2f);
		}
	}
}

/*
 * Holds one layout element's sprites, its three positions from the file, and its on, toggle and
 * pressed flags. UiLayout fills the package fields directly and changes the flags on touch. The
 * private x and y are what draw, getBounds and the Accessor read and write, so tweening a widget
 * moves its image and its touch area together.
 */
package com.bratetra.marble.tool;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * A named image of a UiLayout. It draws its image while on and its off image while off (nothing
 * when it has none), greyed while pressed, or its pressed widget instead when it has one. A toggle
 * flips between on and off on every click. The positions come from the layout file.
 */
public class UiWidget {
	/** The tween type of Accessor: x, y. */
	public static final int POSITION_XY = 3;

	String name;
	int group;
	/**
	 * The start, shown and end positions are read by activate, reset and exit on the layout.
	 */
	float startX, startY, shownX, shownY, endX, endY;
	Sprite offImage;
	BitmapFont font;
	/**
	 * on starts true, so a widget without an off image still shows its image.
	 */
	boolean on = true, toggle, pressed;

	private Sprite image;
	private UiWidget pressedWidget;
	private float x, y;
	private String text;
	/**
	 * One Rectangle is reused, so each getBounds call overwrites what the last one returned.
	 */
	private final Rectangle bounds = new Rectangle();

	public UiWidget(Sprite image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return image.getWidth();
	}

	public Rectangle getBounds() {
		// The size always comes from the on image, even while the off image or the pressed widget
		// is drawn.
		return bounds.set(x, y, image.getWidth(), image.getHeight());
	}

	public void setOn() {
		on = true;
	}

	public void setOff() {
		on = false;
	}

	/**
	 * true makes the widget a toggle: each click flips it before the ButtonListener hears of it.
	 */
	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	public boolean getValue() {
		return on;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPressedWidget(UiWidget pressedWidget) {
		this.pressedWidget = pressedWidget;
	}

	public void press() {
		pressed = true;
	}

	public void release() {
		pressed = false;
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}

	public float getEndX() {
		return endX;
	}

	public float getEndY() {
		return endY;
	}

	public float getShownY() {
		return shownY;
	}

	public float getShownX() {
		return shownX;
	}

	public Object getTweenTarget() {
		return this;
	}

	/**
	 * A text is drawn with font to the right of the image, centred on its height.
	 */
	public void draw(SpriteBatch batch) {
		if (pressed && pressedWidget != null) {
			// The pressed widget draws at its own position and in its own state, not this
			// widget's.
			pressedWidget.draw(batch);
			return;
		}
		Sprite sprite = on ? image : offImage;
		if (sprite == null) {
			return;
		}
		sprite.setPosition(x, y);
		// The colour is set on every draw because the grey would otherwise stay on the sprite
		// after release.
		sprite.setColor(pressed ? Color.GRAY : Color.WHITE);
		sprite.draw(batch);
		if (text != null) {
			// The y value is the top of the text. A sprite 40 high with cap height 20 gives y +
			// 30, so the capitals span y + 10 to y + 30, centred on the image.
			font.draw(batch, text, x + sprite.getWidth() + 4, y + (sprite.getHeight() + font.getCapHeight()) / 2);
		}
	}

	/**
	 * Tweens a widget's position (type POSITION_XY, the only one); UiLayout registers it.
	 */
	public static class Accessor implements TweenAccessor<UiWidget> {
		@Override
		public int getValues(UiWidget target, int tweenType, float[] returnValues) {
			returnValues[0] = target.x;
			returnValues[1] = target.y;
			// Tells the tween engine that two values, x and y, are tweened.
			return 2;
		}

		@Override
		public void setValues(UiWidget target, int tweenType, float[] newValues) {
			target.setPosition(newValues[0], newValues[1]);
		}
	}
}

/*
 * Bonus target sprite whose hit circle and drawn image both follow the posX and posY it inherits
 * from PoolableSprite. The taken flag is only stored here; other code sets and reads it.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;

/**
 * A bonus target on SpriteLayer layer 1, drawn centred on its position. A shot that touches it
 * takes it, and it then flies to the frog and leaves the layer.
 */
public class Target extends PoolableSprite {
	private Sprite sprite;
	private Circle shape = new Circle();
	private boolean taken = false;

	public Target(Sprite sprite, float x, float y) {
		this.sprite = sprite;
		setPosition(x, y);
	}

	public boolean isTaken() {
		return taken;
	}

	public void setTaken(boolean taken) {
		this.taken = taken;
	}

	/**
	 * The circle the sprite covers, where it is now.
	 */
	public Circle getShape() {
		// The radius comes from the width alone. The same Circle is refilled on each call, so copy
		// it before calling again.
		shape.set(posX, posY, sprite.getWidth() / 2);
		return shape;
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {
		Geometry.place(sprite, posX, posY);
		sprite.draw(spriteBatch);
	}
}

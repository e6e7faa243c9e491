/*
 * Gathers static helpers for centring sprites and for point-in-box and segment-crossing tests.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Placing sprites by their centre, and hit tests.
 */
public class Geometry {
	/**
	 * Centres the sprite on x, y.
	 */
	public static void place(Sprite sprite, float x, float y) {
		// Uses the sprite's unscaled width and height, so a scaled sprite is centred by its
		// original size.
		sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight() / 2);
	}

	/**
	 * True when segment a1-a2 crosses segment b1-b2.
	 */
	public static boolean segmentsIntersect(Vector2 a1, Vector2 a2, Vector2 b1, Vector2 b2) {
		// Passing null asks only whether the segments cross, not where.
		return Intersector.intersectSegments(a1, a2, b1, b2, null);
	}

	public static boolean contains(Vector3 point, Rectangle bounds) {
		// Only x and y are tested; z, as left by unproject, is ignored.
		return bounds.contains(point.x, point.y);
	}
}

/*
 * Holds the state ItemGrid needs from every item: tap flags, position, an id, an upgrade level and
 * a level number. Subclasses supply draw and the boxes. ItemGrid sets the position when it places
 * an item and reads the boxes to route taps.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * One item of an ItemGrid: a level button, a shop item or the star row of a level.
 */
public abstract class BoardItem {
	/** A locked item is drawn but ignores taps. */
	public boolean unlocked = true;
	/** A disabled item ignores taps. */
	public boolean enabled = true;
	/**
	 * centerX and centerY are left to subclasses; setPosition writes only posX and posY.
	 */
	protected float centerX, centerY;
	protected float posX, posY;
	protected int upgradeLevel;
	private int id;
	private int levelNumber;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setUpgradeLevel(int level) {
		this.upgradeLevel = level;
	}

	/**
	 * Sets the level whose stars the item shows; the stars themselves are read from ProgressStore
	 * when drawn.
	 */
	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public abstract void draw(SpriteBatch batch);

	/**
	 * Whether the item overlaps the strip from x - width / 2 to x + width / 2 (the part of the board
	 * in view).
	 */
	public boolean isInView(float x, float width) {
		// By default the item is drawn whatever the camera position.
		return true;
	}

	/** The whole item. */
	public Rectangle getHitBox() {
		return null;
	}

	/** The part that takes a tap when only the button counts. */
	public Rectangle getTouchBox() {
		// Defaults to the hit box, so an item with no separate button takes taps over its whole
		// area either way.
		return getHitBox();
	}

	public void setPosition(float x, float y) {
		posX = x;
		posY = y;
	}
}

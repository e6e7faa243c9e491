/*
 * Base for drawable items that a SpriteLayer holds, tweens and recycles through a pool. A
 * completed tween calls setFinished, update then reports that flag, and the layer removes the
 * sprite, calls its listener with tag and frees it, whereupon the pool calls reset.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Pool;

public abstract class PoolableSprite implements Pool.Poolable {
	protected float posX, posY;
	protected CompletionListener completionListener;
	protected Color color;
	protected float spacing = 1;
	protected int tag = 0;
	private boolean active = false;
	private boolean finished;
	protected float lifetime = 9999;
	private boolean removed = false;
	
	public void setColor(Color newColor) {
		color = newColor;
	}
	
	public Color getColor() {
		return color;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean newState) {
		active = newState;
	}
	
	public void setTag(int newTag) {
		tag = newTag;
	}
	
	public void onTweenFinished(boolean revert) {	
	}
	
	public void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}
	
	public CompletionListener getCompletionListener() {
		return completionListener;
	}
	
	public int getTag() {
		return tag;
	}
	
	public float getX() {
		return posX;
	}
	
	public float getY() {
		return posY;
	}
	
	public float getSpacing() {
		return spacing;
	}
	
	public void setSpacing(float percents) {
		spacing = percents;
	}
	
	public void setPosition(float x, float y) {
		posX = x;
		posY = y;
	}

	public void setFinished(boolean aFinished) {
		finished = aFinished;
	}
	
	/**
	 * Subclasses can override this to end the sprite on their own terms; a true result makes
	 * SpriteLayer drop it during that same update.
	 */
	public boolean update(float delta) {
		return finished;
	}
	
	public abstract void draw(SpriteBatch spriteBatch);

	@Override
	public void reset() {
		// Color, position and spacing are not restored here, so a sprite taken back from the pool
		// keeps them.
		active = false;
		removed = false;
		tag = 0;
		finished = false;
		completionListener = null;
		lifetime = 9999;
	}

	public void setRemoved(boolean b) {
		removed = b;
	}
	
	public boolean isRemoved() {
		return removed;
	}
}

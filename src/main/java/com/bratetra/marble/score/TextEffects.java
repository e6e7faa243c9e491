/*
 * Keeps one shared list of floating texts behind a lazily created singleton. Callers add texts,
 * advance them with update each frame and draw them with a batch already begun. setFont must come
 * before the first draw, and isFinished tells when every text has gone.
 */
package com.bratetra.marble.score;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Floating texts (scores, combos, props): each rises and fades out over one second, centred on
 * the point it was added at.
 */
public class TextEffects {
	private static final float LIFETIME = 1f;
	private static final float RISE_SPEED = 40f;

	private static TextEffects instance;

	private BitmapFont font;
	private LinkedList<FloatingText> texts = new LinkedList<FloatingText>();

	private static class FloatingText {
		String text;
		float x, y, time;
	}

	public static TextEffects getInstance() {
		if (instance == null) {
			instance = new TextEffects();
		}
		return instance;
	}

	public void setFont(BitmapFont font) {
		this.font = font;
	}

	public void add(String text, float x, float y) {
		FloatingText floating = new FloatingText();
		floating.text = text;
		floating.x = x;
		floating.y = y;
		texts.add(floating);
	}

	public void update(float delta) {
		Iterator<FloatingText> it = texts.iterator();
		while (it.hasNext()) {
			FloatingText floating = it.next();
			floating.time += delta;
			// Rises 40 units over its one-second life before it is removed.
			floating.y += RISE_SPEED * delta;
			// Removed through the iterator, which lets the LinkedList drop entries while it is
			// being walked.
			if (floating.time >= LIFETIME) {
				it.remove();
			}
		}
	}

	public boolean isFinished() {
		return texts.isEmpty();
	}

	public void draw(SpriteBatch batch) {
		for (FloatingText floating : texts) {
			// Alpha falls linearly with age, so a text is half visible at 0.5 seconds.
			font.setColor(1, 1, 1, 1 - floating.time / LIFETIME);
			// A target width of 0 with Align.center centres the text on x.
			font.draw(batch, floating.text, floating.x, floating.y, 0, Align.center, false);
		}
		// Restores opaque white, so later users of the same font are not left with a fade.
		font.setColor(1, 1, 1, 1);
	}
}

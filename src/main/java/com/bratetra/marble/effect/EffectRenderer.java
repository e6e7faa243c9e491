/*
 * Turns engine events into pictures and score. Every effect is a FadeSprite added to a shared
 * layer, which updates it until its duration has passed. Point, chain and combo texts go to
 * TextEffects, while ScoreStats keeps the numbers. Subclasses must fill ballSprites and
 * flashSprite before any effect is shown.
 */
package com.bratetra.marble.effect;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.score.TextEffects;
import com.bratetra.marble.tool.CompletionListener;
import com.bratetra.marble.tool.PoolableSprite;
import com.bratetra.marble.tool.SpriteLayer;

import java.util.LinkedList;

/**
 * What the engines show when balls vanish, props act and points are won: fading sprites on
 * SpriteLayer layer 2 (layer 1 holds only bonus targets), floating texts, and the counting in
 * ScoreStats. EngineResources loads the images.
 */
public abstract class EffectRenderer {
	/**
	 * Layer 2 holds the effects; EngineManager keeps layer 1 for bonus targets and clears it
	 * between levels.
	 */
	protected static final int LAYER = 2;
	private static final float REMOVAL_TIME = 0.25f;
	private static final float FLASH_TIME = 0.4f;

	/** One image per ball colour, and a white disc for flashes. */
	protected Sprite[] ballSprites = new Sprite[6];
	protected Sprite flashSprite;

	/**
	 * Each ball swells and fades where it was; applyEffect adds a flash behind each. Only the
	 * positions and colours are read here, since the engine frees the balls right after. Once the
	 * balls have faded the listener gets chainLevel, so the next removal of a chain reaction comes
	 * with chainLevel + 1. The removals with the flash are the props' and do not count in the
	 * combo.
	 */
	public void showRemoval(LinkedList<Ball> group, int chainLevel, boolean applyEffect,
			CompletionListener listener) {
		// Sums for the group's centre, where the point text shows.
		float x = 0, y = 0;
		FadeSprite last = null;
		for (Ball ball : group) {
			if (applyEffect) {
				addFade(flashSprite, ball.getX(), ball.getY(), 0.5f, 2f, FLASH_TIME);
			}
			last = addFade(ballSprites[ball.getColorIndex()], ball.getX(), ball.getY(), 1f, 1.6f,
					REMOVAL_TIME);
			x += ball.getX();
			y += ball.getY();
		}
		// group must not be empty, or last is null. The last ball's fade carries the tag and
		// listener; every ball fade lasts REMOVAL_TIME, so it ends with the others and before any
		// 0.4 s flash.
		last.setTag(chainLevel);
		last.setCompletionListener(listener);

		// Balls at x 100, 132 and 164 put the text at 132.
		x /= group.size();
		y /= group.size();
		// The third argument is true only for removals without the flash, the ones that count in
		// the combo.
		int points = ScoreStats.addRemoval(group.size(), chainLevel, !applyEffect);
		TextEffects.getInstance().add("+" + points, x, y);
		// The chain text shows the next level: chainLevel 1 reads "CHAIN x2". A chain's text
		// replaces the combo's.
		if (chainLevel > 0) {
			TextEffects.getInstance().add("CHAIN x" + (chainLevel + 1), x, y + 24);
		} else if (!applyEffect && ScoreStats.getCurrentCombo() > 1) {
			TextEffects.getInstance().add("COMBO x" + ScoreStats.getCurrentCombo(), x, y + 24);
		}
	}

	/**
	 * The points of the end-of-level marker.
	 */
	public void showPopup(int value, float x, float y) {
		// Adds straight to the score, outside the removal, combo and chain counting.
		ScoreStats.addScore(value);
		TextEffects.getInstance().add("+" + value, x, y);
	}

	public void showBonus(int value, float x, float y) {
		ScoreStats.addBonus(value);
		TextEffects.getInstance().add("BONUS +" + value, x, y);
	}

	public void showProp(RollEngine.EngineState state, Ball ball) {
		String name;
		switch (state) {
		case BackState:
			name = "BACK";
			break;
		case PauseState:
			name = "PAUSE";
			break;
		default:
			name = "SLOW";
			break;
		}
		// Below the ball, as the points of its removal show on it.
		TextEffects.getInstance().add(name, ball.getX(), ball.getY() - 24);
	}

	/**
	 * Called with 0 when a shot's ball matched nothing, which ends the combo; higher values end a
	 * chain reaction, already counted by its removals.
	 */
	public void showCombo(int slot) {
		// Non-zero slots leave the combo alone.
		if (slot == 0) {
			ScoreStats.breakCombo();
		}
	}

	/**
	 * A flash where a ball has just taken a prop.
	 */
	public void showBallEffect(Ball ball) {
		addFade(flashSprite, ball.getX(), ball.getY(), 0.5f, 1.5f, FLASH_TIME);
	}

	private FadeSprite addFade(Sprite image, float x, float y, float fromScale, float toScale,
			float duration) {
		FadeSprite fade = new FadeSprite(image, fromScale, toScale, duration);
		fade.setPosition(x, y);
		SpriteLayer.getLayer(LAYER).add(fade);
		return fade;
	}

	/**
	 * An image centred on its position that scales and fades out, then leaves its layer.
	 */
	private static class FadeSprite extends PoolableSprite {
		private Sprite image;
		private float fromScale, toScale, duration, time = 0;

		FadeSprite(Sprite image, float fromScale, float toScale, float duration) {
			this.image = image;
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.duration = duration;
		}

		@Override
		public boolean update(float delta) {
			// Returns true once time reaches duration; the layer takes that as the sprite's end.
			time += delta;
			return time >= duration;
		}

		@Override
		public void draw(SpriteBatch spriteBatch) {
			// Clamped so a long last frame cannot overshoot: time 0.3 of 0.25 gives progress 1 and
			// alpha 0.
			float progress = Math.min(1, time / duration);
			// A removal from 1 to 1.6 at progress 0.5 draws at scale 1.3 and alpha 0.5. The image
			// is shared per colour, so scale, alpha and centre are set on every draw.
			image.setScale(fromScale + (toScale - fromScale) * progress);
			image.setAlpha(1 - progress);
			image.setCenter(posX, posY);
			image.draw(spriteBatch);
		}
	}
}

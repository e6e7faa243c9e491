/*
 * Fills the sprite fields inherited from EffectRenderer when a game screen is set up, and clears
 * the shared sprite layer when the screen is torn down.
 */
package com.bratetra.marble.resource;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.bratetra.marble.effect.EffectRenderer;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.SpriteLayer;

/**
 * The effect renderer of a game screen, with its images: the first frame of each ball colour
 * ("Ball1".."Ball6") and the "scene" atlas flash, each its own copy centred on its origin.
 */
public class EngineResources extends EffectRenderer {

	public EngineResources(AssetLoader loader) {
		for (int i = 0; i < ballSprites.length; i++) {
			// getSpriteArray returns regions in index order, so [0] is each colour's first frame;
			// ballSprites[0] takes "Ball1".
			ballSprites[i] = centred(loader.getSpriteArray("Ball" + (i + 1))[0]);
		}
		flashSprite = centred(loader.getSprite("scene", "flash"));
	}

	private static Sprite centred(Sprite sprite) {
		// A copy, so setting the origin here leaves the loader's sprite unchanged, and scaling or
		// rotating the effect turns about the image's centre.
		Sprite copy = new Sprite(sprite);
		copy.setOriginCenter();
		return copy;
	}

	/**
	 * Drops the effects still running, with their listeners, as the engines they would call are
	 * gone with the screen.
	 */
	public void release() {
		SpriteLayer.getLayer(LAYER).clear();
	}
}

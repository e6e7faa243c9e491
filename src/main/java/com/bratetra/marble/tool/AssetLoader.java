/*
 * Wraps an asset manager so that callers ask for atlases, sprites, animations and fonts by name.
 * loadAll queues every atlas and the font. Any getter first checks isLoaded and otherwise loads
 * synchronously, so it works before, during or after the queue has finished. Regions requested
 * without an atlas name are found by searching ATLASES in order.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;

/**
 * Loads every atlas of the game (data/atlas/name.atlas) and its font; any instance serves any
 * name. A getter whose asset is not loaded yet loads it at once. Every named BitmapFont is
 * libGDX's own lsans-15, and the digit fonts are atlas regions holding ten equal glyph boxes.
 */
public class AssetLoader extends GameAssetManager {
	private static final String[] ATLASES = {"effort", "stage", "LevelScreen", "SmallmapScreen", "ShopScreen",
			"ShopScreen2", "PauseScreen", "ball", "font", "ui", "scene"};
	private static final String FONT = "com/badlogic/gdx/utils/lsans-15.fnt";
	/**
	 * Seconds per animation frame, twenty frames a second.
	 */
	private static final float FRAME_TIME = 0.05f;

	@Override
	public void loadAll() {
		for (String name : ATLASES) {
			load("data/atlas/" + name + ".atlas", TextureAtlas.class);
		}
		load(FONT, BitmapFont.class);
	}

	private <T> T asset(String path, Class<T> type) {
		if (!isLoaded(path, type)) {
			load(path, type);
			// Blocks until this one asset is loaded.
			finishLoadingAsset(path);
		}
		return get(path, type);
	}

	private TextureAtlas atlas(String name) {
		return asset("data/atlas/" + name + ".atlas", TextureAtlas.class);
	}

	/**
	 * The first atlas holding a region of that name.
	 */
	private TextureAtlas atlasOf(String region) {
		// Order matters: a region name present in two atlases resolves to the earlier one in
		// ATLASES. Each atlas checked is loaded if needed, so a miss loads all eleven before
		// throwing.
		for (String name : ATLASES) {
			if (atlas(name).findRegion(region) != null) {
				return atlas(name);
			}
		}
		throw new GdxRuntimeException("No atlas region " + region);
	}

	/**
	 * A new sprite of the atlas region each call: the shop places one per item.
	 */
	public Sprite getSprite(String atlas, String region) {
		return atlas(atlas).createSprite(region);
	}

	/**
	 * New sprites of every region of that name, in index order.
	 */
	public Sprite[] getSpriteArray(String name) {
		return atlasOf(name).createSprites(name).toArray(Sprite.class);
	}

	/**
	 * A new animation over the regions of that name, in index order.
	 */
	public Animation<Sprite> getAnimation(String name) {
		return new Animation<Sprite>(FRAME_TIME, atlasOf(name).createSprites(name));
	}

	public BitmapFont getFont(String name) {
		return asset(FONT, BitmapFont.class);
	}

	/**
	 * A new font over the region of that name, cut into ten glyphs of equal width.
	 */
	public SpriteFont getSpriteFont(String name) {
		TextureRegion region = atlasOf(name).findRegion(name);
		int[] sizes = new int[10];
		// Integer division drops any remainder: a region 255 wide gives ten glyphs of 25, leaving
		// its last five pixels unused.
		Arrays.fill(sizes, region.getRegionWidth() / 10);
		return new SpriteFont(region, sizes, region.getRegionHeight(), 0);
	}
}

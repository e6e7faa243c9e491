/*
 * Asset manager base whose subclasses queue their assets in loadAll.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.assets.AssetManager;

public abstract class GameAssetManager extends AssetManager {
	public abstract void loadAll();
}

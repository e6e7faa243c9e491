/*
 * Draws the scene in three calls per frame around the engines' drawing. update opens the frame
 * with the background and a dotted groove along each track, drawMiddleLayer lays cover sprites
 * over zone positions, and drawTopLayer stamps a hole at each track's end. All three share one
 * static batch, and only update sets its projection, so the later two rely on update having run
 * first in the same frame. Tracks are sampled by distance along their length through getPointAt,
 * which returns an x, y pair.
 */
package com.bratetra.marble.render;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.engine.Track;
import com.bratetra.marble.screen.GameScreen;
import com.bratetra.marble.tool.AssetLoader;

import java.util.ArrayList;

/**
 * The level's scene, from the "scene" atlas: the background and the tracks' grooves beneath the
 * balls, the cover over the tracks' zones between the two engine passes, and the end holes on top.
 * The scene takes no input.
 */
public class BoardRenderer {
	/**
	 * Distance along the track between two groove dots; a track 405 long gets dots at 0, 10, ...,
	 * 400.
	 */
	private static final int DOT_STEP = 10;
	/**
	 * Sampled more densely than DOT_STEP, so covers lie closer together than the dots.
	 */
	private static final int COVER_STEP = 6;

	/** One batch for every level's scene, as each level builds a new renderer. */
	private static SpriteBatch batch;

	private Camera camera;
	private Sprite background, dot, cover, hole;
	private ArrayList<Track> tracks = new ArrayList<Track>();
	/**
	 * An InputAdapter, whose handlers all return false, so every event passes on to the next
	 * processor.
	 */
	private InputProcessor inputProcessor = new InputAdapter();

	/**
	 * sceneName names the background region, as LevelData.getSceneData gives it.
	 */
	public BoardRenderer(GameScreen screen, Camera camera, AssetLoader loader, String sceneName) {
		this.camera = camera;
		if (batch == null) {
			// Holds up to 500 sprites before the batch flushes on its own.
			batch = new SpriteBatch(500);
		}
		background = loader.getSprite("scene", sceneName);
		dot = loader.getSprite("scene", "dot");
		cover = loader.getSprite("scene", "cover");
		hole = loader.getSprite("scene", "hole");
	}

	public void addTrack(Track track) {
		tracks.add(track);
	}

	public InputProcessor getInputProcessor() {
		return inputProcessor;
	}

	/**
	 * Draws the background and the grooves; GameScreen calls it before the engines draw.
	 */
	public void update(float delta) {
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		// Stretched over the fixed 800 by 480 area the camera shows.
		batch.draw(background, 0, 0, 800, 480);
		for (Track track : tracks) {
			for (int i = 0; i <= track.getLength(); i += DOT_STEP) {
				drawCentred(dot, track.getPointAt(i));
			}
		}
		batch.end();
	}

	/**
	 * Covers the balls inside the tracks' zones, which the engines draw in their first pass.
	 */
	public void drawMiddleLayer(float delta) {
		batch.begin();
		for (Track track : tracks) {
			for (int i = 0; i <= track.getLength(); i += COVER_STEP) {
				if (track.isInZone(i)) {
					drawCentred(cover, track.getPointAt(i));
				}
			}
		}
		batch.end();
	}

	public void drawTopLayer() {
		batch.begin();
		for (Track track : tracks) {
			// The hole sits at the far end of the track, at position getLength.
			drawCentred(hole, track.getPointAt(track.getLength()));
		}
		batch.end();
	}

	private void drawCentred(Sprite sprite, float[] point) {
		// Centres by the region's pixel size, so any scale set on the sprite is ignored.
		batch.draw(sprite, point[0] - sprite.getRegionWidth() / 2f,
				point[1] - sprite.getRegionHeight() / 2f);
	}
}

/*
 * Gives one shared manager, made on first use, that lazily builds one orthographic camera sized
 * 800 by 480 or 480 by 800.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class CameraManager {
	private static CameraManager instance;
	private Camera camera;
	private float width = 800;

	InputMultiplexer inputMultiplexer = new InputMultiplexer();
	
	public static CameraManager getInstance() {
			if (instance == null) {
				instance = new CameraManager();
			}
			return instance;
	}
	
	public Camera getLandscapeCamera() {
		if (camera == null) {
			camera = new OrthographicCamera(800, 480);
			// Centring on half the viewport makes world coordinates start at the bottom-left
			// corner, so x spans 0 to 800 and y spans 0 to 480.
			camera.position.set(800 / 2, 480 / 2, 0);
			camera.update();
		}
		return camera;
	}
	
	public Camera getPortraitCamera() {
		if (camera == null) {
			camera = new OrthographicCamera(480, 800);
			camera.position.set(480 / 2, 800 / 2, 0);
			camera.update();
		}
		return camera;
	}	
}

/*
 * Loads UiWidgets from a text file and runs them as one screen layer. It parses each line into a
 * widget, draws them all on every update, animates them in and out with the Tween Engine, and acts
 * as the input processor that turns a press and release on the same widget into a click. The order
 * of use is load once, activate to animate in and take input, update every frame, exit to animate
 * out, and dispose to free the batch. Drawing, hit tests and tweens all use the same widget
 * positions, so a tween moves what is drawn and what can be touched together.
 */
package com.bratetra.marble.tool;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * Widgets read from a layout file (.lt), drawn with the layout's own batch through its camera and
 * tweened by its own TweenManager. The file holds one widget a line,
 * "name group atlas/region startX startY shownX shownY endX endY [atlas/offRegion]", and may hold
 * a line "spacing value"; blank lines and lines starting with # are skipped. Widgets start at
 * their shown position and draw in file order, so a later one lies on top.
 */
public class UiLayout extends InputAdapter {
	static {
		// Runs once when the class loads, so tweens on any UiWidget work before a layout is built.
		Tween.registerAccessor(UiWidget.class, new UiWidget.Accessor());
	}

	private final String path;
	private final Camera camera;
	private final AssetLoader assets;
	private final SpriteBatch batch = new SpriteBatch();
	private final TweenManager manager = new TweenManager();
	private final ArrayList<UiWidget> widgets = new ArrayList<UiWidget>();
	private final Vector3 touch = new Vector3();
	private ButtonListener buttonListener;
	private UiLoadListener loadListener;
	private UiWidget touched;
	/**
	 * Stays 1 when the file has no spacing line; the layout itself only stores it for getSpacing.
	 */
	private float spacing = 1;

	public UiLayout(String ltPath, Camera camera, AssetLoader assets) {
		this.path = ltPath;
		this.camera = camera;
		this.assets = assets;
	}

	public void setLoadListener(UiLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public void setButtonListener(ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	/**
	 * Builds the widgets of the layout file, then tells the load listener.
	 */
	public void load() {
		BitmapFont font = assets.getFont("UiFont");
		// Splits on "\n" only; a trailing "\r" on a line is removed by the trim below.
		for (String line : Gdx.files.internal(path).readString().split("\n")) {
			// A blank line yields a single empty field, which the isEmpty check below skips.
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			}
			if (f[0].equals("spacing")) {
				spacing = Float.parseFloat(f[1]);
				continue;
			}
			// The image field must read atlas/region. A widget line with fewer than nine fields
			// throws ArrayIndexOutOfBoundsException and ends the load.
			String[] image = f[2].split("/");
			UiWidget widget = new UiWidget(assets.getSprite(image[0], image[1]));
			widget.name = f[0];
			widget.group = Integer.parseInt(f[1]);
			widget.startX = Float.parseFloat(f[3]);
			widget.startY = Float.parseFloat(f[4]);
			widget.shownX = Float.parseFloat(f[5]);
			widget.shownY = Float.parseFloat(f[6]);
			widget.endX = Float.parseFloat(f[7]);
			widget.endY = Float.parseFloat(f[8]);
			if (f.length > 9) {
				String[] off = f[9].split("/");
				widget.offImage = assets.getSprite(off[0], off[1]);
			}
			widget.font = font;
			// Starting at the shown position makes the layout usable and drawable even without
			// activate.
			widget.setPosition(widget.shownX, widget.shownY);
			widgets.add(widget);
		}
		// Called only after every line has been read, so the listener can look up any widget.
		if (loadListener != null) {
			loadListener.onLoaded();
		}
	}

	public void dispose() {
		batch.dispose();
	}

	/**
	 * With duplicate names the first one in file order wins.
	 */
	public UiWidget findWidget(String name) {
		for (UiWidget widget : widgets) {
			if (widget.name.equals(name)) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * The widgets of one group, in file order.
	 */
	public ArrayList<UiWidget> getWidgets(int group) {
		// A new list on each call, so changing it leaves the layout untouched.
		ArrayList<UiWidget> list = new ArrayList<UiWidget>();
		for (UiWidget widget : widgets) {
			if (widget.group == group) {
				list.add(widget);
			}
		}
		return list;
	}

	public Iterable<UiWidget> getAllWidgets() {
		// The live list itself, in drawing order.
		return widgets;
	}

	public TweenManager getTweenManager() {
		return manager;
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	public float getSpacing() {
		return spacing;
	}

	/**
	 * Advances the layout's tweens, then draws every widget.
	 */
	public void update(float delta) {
		// Tweens advance first, so this frame draws the positions they just set.
		manager.update(delta);
		begin();
		for (UiWidget widget : widgets) {
			widget.draw(batch);
		}
		end();
	}

	/**
	 * Begins the batch with the camera's current matrix (updated first, so a tweened zoom shows).
	 */
	public void begin() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
	}

	public void end() {
		batch.end();
	}

	/**
	 * Enter transition: every widget tweens from its start to its shown position; the layout takes
	 * the input.
	 */
	public void activate() {
		// Kills any running tweens before new ones start, so an old exit tween cannot pull widgets
		// the other way.
		reset();
		// Input is taken at once, while the entry tweens still run.
		Gdx.input.setInputProcessor(this);
		for (UiWidget widget : widgets) {
			widget.setPosition(widget.startX, widget.startY);
			// Each widget takes half a second, easing out.
			Tween.to(widget, UiWidget.POSITION_XY, 0.5f).target(widget.shownX, widget.shownY).ease(Quad.OUT).start(manager);
		}
	}

	/**
	 * Stops the tweens and puts every widget back at its shown position, released.
	 */
	public void reset() {
		// killAll also drops a pending exit timeline, so its onComplete never runs after a reset.
		manager.killAll();
		touched = null;
		for (UiWidget widget : widgets) {
			widget.release();
			widget.setPosition(widget.shownX, widget.shownY);
		}
	}

	/**
	 * Exit transition: every widget tweens to its end position, then listener.onComplete(0) runs.
	 */
	public void exit(CompletionListener listener) {
		// A parallel timeline moves all widgets together over 0.4 seconds and fires its callback
		// once, after the last one arrives. Input stays with the layout during the exit.
		Timeline timeline = Timeline.createParallel();
		for (UiWidget widget : widgets) {
			timeline.push(Tween.to(widget, UiWidget.POSITION_XY, 0.4f).target(widget.endX, widget.endY).ease(Quad.IN));
		}
		// The callback runs inside manager.update, so it runs on whichever thread calls update.
		timeline.setCallback((type, source) -> listener.onComplete(0)).start(manager);
	}

	/**
	 * The topmost widget under a screen point, or null.
	 */
	private UiWidget hit(int screenX, int screenY) {
		// Turns the screen point into world coordinates through the camera, reusing the one
		// Vector3.
		camera.unproject(touch.set(screenX, screenY, 0));
		// Searched from the last widget back, so the widget drawn on top is the one hit.
		for (int i = widgets.size() - 1; i >= 0; i--) {
			if (widgets.get(i).getBounds().contains(touch.x, touch.y)) {
				return widgets.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		touched = hit(screenX, screenY);
		if (touched != null) {
			touched.press();
		}
		// Claims the event only when a widget was hit, so an input multiplexer can pass a miss on.
		return touched != null;
	}

	/**
	 * A release on the widget that was pressed is a click: a toggle flips, then the listener hears.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		UiWidget widget = hit(screenX, screenY);
		// The pressed widget is released wherever the touch ends, so it never stays grey.
		if (touched != null) {
			touched.release();
		}
		// A drag from one widget to another is no click; both down and up must land on the same
		// widget.
		if (widget != null && widget == touched) {
			if (widget.toggle) {
				// Flipped before the listener runs, so the listener's getValue already reads the
				// new state.
				widget.on = !widget.on;
			}
			if (buttonListener != null) {
				buttonListener.onClick(widget);
			}
		}
		touched = null;
		// Reports a hit whenever the release lands on a widget, even one that was not pressed.
		return widget != null;
	}
}

/*
 * Runs the real game in an LWJGL3 window on a background thread so JUnit tests can drive it. Tests
 * call start and then reach game state only through gl, which posts work to the render thread and
 * blocks for the result. waitFor polls a check that also runs on that thread. The static game
 * field and the Gdx globals are shared by every helper, so only one game runs at a time. restart
 * shuts that game down and clears the ProgressStore singleton so the stored progress is read
 * afresh.
 */
package com.bratetra.marble;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.bratetra.marble.desktop.DesktopLauncher;
import com.bratetra.marble.screen.GameScreen;
import com.bratetra.marble.screen.MainMenuScreen;
import com.bratetra.marble.stub.DesktopPlatform;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game as the launcher does (its own configuration, the platform stand-in), in a
 * window on a thread of its own, with the preferences in a fresh folder; the tests act on the
 * render thread through gl() and wait for the game with waitFor().
 */
public class GameHarness {
	/**
	 * Set by start and read by tests; it is replaced on every start.
	 */
	public static MarbleGame game;
	private static Thread thread;

	/** Starts the game and waits for the main menu; prefsDir keeps the preferences (null: new). */
	public static MarbleGame start(File prefsDir) throws Exception {
		// The launcher's own configuration, so the window matches the desktop build.
		final Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
		if (prefsDir == null)
			prefsDir = java.nio.file.Files.createTempDirectory("marble").toFile();
		// Preferences go to the given folder, or to a new temporary one, so each run begins from
		// known progress.
		config.setPreferencesConfig(prefsDir.getAbsolutePath(), Files.FileType.Absolute);
		game = new MarbleGame(new DesktopPlatform());
		// The Lwjgl3Application constructor runs the render loop and returns only when the app
		// exits, hence its own thread.
		thread = new Thread(() -> new Lwjgl3Application(game, config));
		thread.start();
		// Fails the test if the main menu has not appeared within 60 seconds.
		waitFor(() -> game.getScreen() instanceof MainMenuScreen, 60);
		// The menu takes input once its entry animation ends.
		waitFor(() -> Gdx.input.getInputProcessor() != null, 10);
		return game;
	}

	/** Starts the program anew on the same preferences: the stored progress is read again. */
	public static MarbleGame restart(File prefsDir) throws Exception {
		stop();
		// Cleared so that waitFor in the coming start does no work until the new app sets Gdx.app
		// again.
		Gdx.app = null;
		// The old store still holds the previous app's Preferences object, so it is cleared by
		// reflection and the next getInstance builds a new one.
		Field store = com.bratetra.marble.tool.ProgressStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		return start(prefsDir);
	}

	public static void stop() throws Exception {
		// Does nothing if no game was started or Gdx.app is already cleared.
		if (thread != null && Gdx.app != null) {
			Gdx.app.exit();
			// Waits at most 20 seconds and carries on even if the thread is still alive.
			thread.join(20000);
		}
	}

	/** Runs the call on the render thread and returns its result. */
	public static <T> T gl(Callable<T> call) throws Exception {
		// The future carries the result or the failure from the render thread back to the waiting
		// test thread.
		CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				// Catching Throwable includes assertion errors, so a failed assert inside gl also
				// fails the test.
				result.completeExceptionally(e);
			}
		});
		// Throws TimeoutException after 30 seconds; a failure from the call arrives wrapped in
		// ExecutionException.
		return result.get(30, TimeUnit.SECONDS);
	}

	public static void gl(Runnable run) throws Exception {
		gl(() -> {
			run.run();
			return null;
		});
	}

	public static void waitFor(BooleanSupplier condition, float seconds) throws Exception {
		// For example, 0.5 seconds gives a deadline 500 ms from now.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			// Each check runs on the render thread between frames, so it never reads game state
			// halfway through a frame.
			if (Gdx.app != null && gl(() -> condition.getAsBoolean()))
				return;
			Thread.sleep(50);
		}
		// Reached only after the deadline passes without the condition ever holding.
		assertTrue("timed out waiting", false);
	}

	public static Screen screen() throws Exception {
		return gl(() -> game.getScreen());
	}

	/** Opens a level of the story as the level select does, and waits for its game screen. */
	public static GameScreen openLevel(int level) throws Exception {
		Screen old = screen();
		gl(() -> game.onEventWithValue("story", level));
		waitFor(() -> game.getScreen() instanceof GameScreen && game.getScreen() != old, 30);
		return (GameScreen) screen();
	}

	/** A touch down and up at a world point, through the current input processor. */
	public static void tap(float x, float y) throws Exception {
		gl(() -> touch(x, y));
	}

	/** tap's touch, for code already on the render thread. */
	public static void touch(float x, float y) {
		// Screen y runs down from the top, so world y 100 becomes screen y 380; x passes through
		// unchanged.
		int sx = (int) x, sy = (int) (480 - y);
		// Calls the processor directly rather than through the backend's event queue, so the
		// caller must be on the render thread.
		Gdx.input.getInputProcessor().touchDown(sx, sy, 0, 0);
		Gdx.input.getInputProcessor().touchUp(sx, sy, 0, 0);
	}

	/** Taps the centre of a widget of a layout, once the layout has input. */
	public static void tap(UiLayout layout, String name) throws Exception {
		// With a multiplexer installed, this wait does not check that the layout is one of its
		// processors.
		waitFor(() -> Gdx.input.getInputProcessor() == layout
				|| Gdx.input.getInputProcessor() instanceof com.badlogic.gdx.InputMultiplexer, 10);
		UiWidget widget = gl(() -> layout.findWidget(name));
		// Uses the bounds at this moment, so a widget still tweening is tapped where it currently
		// is.
		tap(widget.getBounds().x + widget.getBounds().width / 2,
				widget.getBounds().y + widget.getBounds().height / 2);
	}

	/** A field of an object, read by name (the screens keep their parts private). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField sees only one class's own fields, so the search climbs the
		// superclasses.
		Class<?> type = owner.getClass();
		while (type != null) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
		// Reached once the search has passed Object without a match.
		throw new NoSuchFieldException(name);
	}
}

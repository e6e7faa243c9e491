/*
 * Drives the game from its main menu with real taps, drags and key events. It checks screen
 * changes, platform calls, stored toggles and scores, level locks and stars, level-select paging
 * and the load screen's progress lights. All tests share one game and one preferences folder, so
 * stored changes carry from test to test. home runs before each test to return to the menu and
 * clear the recorded calls, and Recorder is installed after start and again after every restart.
 */
package com.bratetra.marble;

import static com.bratetra.marble.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.screen.*;
import com.bratetra.marble.stub.DesktopPlatform;
import com.bratetra.marble.tool.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** From the program's own start: menus, level select, load and the navigator. */
public class MenuTest {
	/**
	 * Kept so that restart reopens the same stored progress.
	 */
	static File prefs;
	/**
	 * Static, so every Recorder instance, including one made after a restart, writes into the same
	 * list.
	 */
	static List<String> calls = new ArrayList<String>();

	/** The stand-in, recording what reaches it. */
	static class Recorder extends DesktopPlatform {
		@Override public void share() { calls.add("share"); }
		@Override public void showLeaderboard() { calls.add("leaderboard"); }
		@Override public void showMore() { calls.add("more"); }
		/**
		 * Records the item, then returns the plain desktop result.
		 */
		@Override public boolean purchase(int item) { calls.add("buy" + item); return super.purchase(item); }
	}

	@BeforeClass
	public static void open() throws Exception {
		prefs = java.nio.file.Files.createTempDirectory("menu").toFile();
		start(prefs);
		// The static platform field is replaced after start, which built the game with a plain
		// DesktopPlatform.
		MarbleGame.platform = new Recorder();
	}

	@AfterClass
	public static void close() throws Exception {
		stop();
	}

	/** Each test starts on the main menu, its entry animation over. */
	@Before
	public void home() throws Exception {
		calls.clear();
		// The menu layout found here is the one the tests then tap.
		gl(() -> game.onEvent("re_menu"));
		UiLayout layout = menuLayout();
		// An empty tween manager means the entry tweens are done, so taps land where the widgets
		// rest.
		waitFor(() -> Gdx.input.getInputProcessor() == layout && layout.getTweenManager().size() == 0, 10);
	}

	static UiLayout menuLayout() throws Exception {
		// Reads the private layout field of whatever screen is current.
		return field(screen(), "layout");
	}

	@Test
	public void mainMenuStartShopAndHelp() throws Exception {
		tap(menuLayout(), "start1");
		// The exit animation runs first, without input.
		assertTrue(screen() instanceof MainMenuScreen);
		// Input is null while the exit animation runs, so further taps reach nothing.
		assertNull(gl(() -> Gdx.input.getInputProcessor()));
		waitFor(() -> game.getScreen() instanceof ModeSelectScreen, 5);

		home();
		tap(menuLayout(), "shop");
		waitFor(() -> game.getScreen() instanceof ShopScreen, 5);

		home();
		tap(menuLayout(), "help");
		waitFor(() -> game.getScreen() instanceof HelpScreen, 5);
		// The help screen keeps its layout in a field named uiStage.
		tap((UiLayout) field(screen(), "uiStage"), "back");
		assertTrue("back waits for the exit transition", screen() instanceof HelpScreen);
		waitFor(() -> game.getScreen() instanceof MainMenuScreen, 5);
	}

	@Test
	public void mainMenuPlatformButtons() throws Exception {
		for (String name : new String[] { "share", "leaderboard", "more1" })
			tap(menuLayout(), name);
		// The more1 button leads to showMore, and the calls arrive in tap order.
		assertEquals("[share, leaderboard, more]", calls.toString());
	}

	@Test
	public void togglesAreStoredAndShownAfterARestart() throws Exception {
		UiLayout layout = menuLayout();
		// Both settings start on, since fresh preferences default to true and this test turns them
		// back on at its end, so each tap switches one off.
		tap(layout, "music");
		tap(layout, "sound");
		assertFalse(ProgressStore.getInstance().isMusicOn() || ProgressStore.getInstance().isSoundOn());
		home();
		// The same layout object, back on screen, shows the stored off state.
		assertFalse(layout.findWidget("music").getValue() || layout.findWidget("sound").getValue());

		// A new game on the same folder must read both off settings from storage.
		restart(prefs);
		MarbleGame.platform = new Recorder();
		// The new game has new screens, so the layout is fetched again.
		layout = menuLayout();
		assertFalse(layout.findWidget("music").getValue() || layout.findWidget("sound").getValue());
		tap(layout, "music");
		tap(layout, "sound");
		assertTrue(ProgressStore.getInstance().isMusicOn() && ProgressStore.getInstance().isSoundOn());
	}

	/** From the main menu to the mode select and the level select of a mode. */
	static LevelSelectScreen levelSelect(String mode) throws Exception {
		tap(menuLayout(), "start1");
		waitFor(() -> game.getScreen() instanceof ModeSelectScreen, 5);
		tap((UiLayout) field(screen(), "layout"), mode);
		// The mode select keeps the chosen level select in selectedScreen; that screen must own
		// input before it can be tapped.
		LevelSelectScreen levels = field(screen(), "selectedScreen");
		waitFor(() -> Gdx.input.getInputProcessor() == levels, 5);
		return levels;
	}

	@Test
	public void modeSelectOpensEachModeAndEscapeGoesBack() throws Exception {
		LevelSelectScreen story = levelSelect("story");
		assertEquals("story", field(story, "mode"));
		home();
		LevelSelectScreen challenge = levelSelect("challenge");
		assertEquals("challenge", field(challenge, "mode"));
		// Each mode gets its own level select object.
		assertNotSame(story, challenge);

		// The backend's GLFW key callback is read by reflection; invoking it acts like a real key
		// event, with a window handle of 0.
		GLFWKeyCallback keys = field(Gdx.input, "keyCallback");
		gl(() -> keys.invoke(0L, GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0));
		waitFor(() -> game.getScreen() instanceof MainMenuScreen, 5);
		// The release is sent so the key does not stay held for later tests.
		gl(() -> keys.invoke(0L, GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_RELEASE, 0));
	}

	/**
	 * A horizontal drag at screen y 240 with one midpoint, all in one render-thread call so no
	 * frame runs in between.
	 */
	static void drag(float fromX, float toX) throws Exception {
		gl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) fromX, 240, 0, 0);
			input.touchDragged((int) ((fromX + toX) / 2), 240, 0);
			input.touchDragged((int) toX, 240, 0);
			input.touchUp((int) toX, 240, 0, 0);
		});
	}

	@Test
	public void levelSelectPagesLocksAndStart() throws Exception {
		LevelSelectScreen levels = levelSelect("story");
		ItemGrid grid = field(levels, "levelBoard");
		// In fresh preferences level 1 is open with score 0 and level 2 locked at -1; other tests
		// restore any story score they change.
		assertEquals(99, grid.getItems().size());
		assertTrue(grid.getItems().get(0).unlocked);
		assertFalse(grid.getItems().get(1).unlocked);

		tap(780, 240); // next page button
		// A tap near the right edge turns to page 1.
		assertEquals(1, (int) field(grid, "page"));
		drag(200, 600); // back to page 0
		assertEquals(0, (int) field(grid, "page"));
		drag(600, 200);
		assertEquals(1, (int) field(grid, "page"));
		tap(20, 240); // previous page button
		assertEquals(0, (int) field(grid, "page"));
		// Page 0 is centred at x 400, and each page adds 800; page 10 is checked at 8400 below.
		waitFor(() -> grid.camera.position.x == 400, 5);

		LevelButton two = (LevelButton) grid.getItems().get(1);
		tap(two.getHitBox().x + 5, two.getHitBox().y + 5);
		// The level select lives inside the mode select screen, so still being there means nothing
		// opened.
		assertTrue("a locked level does nothing", screen() instanceof ModeSelectScreen);

		LevelButton one = (LevelButton) grid.getItems().get(0);
		tap(one.getHitBox().x + 5, one.getHitBox().y + 5);
		// Tapping an open level switches to the load screen at once.
		Object load = screen();
		assertTrue(load instanceof LoadScreen);
		assertEquals("story", field(load, "mode"));
		assertEquals(1, (int) field(load, "levelNumber"));
	}

	@Test
	public void levelSelectBackPanelGoesBack() throws Exception {
		levelSelect("challenge");
		// World point 50, 445 lies near the top left, where the back panel is.
		tap(50, 445);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void loadLightsWithProgressThenStartsTheGame() throws Exception {
		// The navigator hands over a new level; the frames are drawn here, one by one.
		List<Integer> lit = gl(() -> {
			// Everything runs in one render-thread call, rendering the load screen by hand with a
			// tiny delta, so many frames are sampled before the loop draws its next one.
			game.onEventWithValue("challenge", 4);
			LoadScreen load = (LoadScreen) game.getScreen();
			UiLayout layout = field(load, "layout");
			AssetLoader assets = field(load, "levelAssets");
			List<Integer> counts = new ArrayList<Integer>();
			// Renders at least one frame, then goes on until the assets are fully loaded.
			while (counts.isEmpty() || assets.getProgress() < 1) {
				load.render(0.001f);
				int on = 0;
				for (UiWidget light : layout.getWidgets(2))
					on += light.getValue() ? 1 : 0;
				counts.add(on);
			}
			return counts;
		});
		// Fewer than eight lights at first and all eight at the end.
		assertTrue(lit.toString(), lit.get(0) < 8 && lit.get(lit.size() - 1) == 8);
		for (int i = 1; i < lit.size(); i++)
			assertTrue(lit.toString(), lit.get(i) >= lit.get(i - 1));
		waitFor(() -> game.getScreen() instanceof GameScreen, 20);
		// The game screen shown must be the one the load screen built.
		assertSame(((LoadScreen) field(game, "loadScreen")).getScreen(), screen());
		// levelKey holds the mode the level was opened with.
		assertEquals("challenge", field(screen(), "levelKey"));
	}

	@Test
	public void navigatorEvents() throws Exception {
		Screen menu = screen();
		gl(() -> game.onEvent("show_shop"));
		Screen shop = screen();
		// Each navigator event switches screens within the call.
		gl(() -> game.onEvent("show_shop_buy"));
		assertTrue(screen() instanceof ShopBuyScreen);
		// This event leaves the buy screen in place, as the check after the purchases shows.
		gl(() -> game.onEvent("show_shop_buy_props_ok"));
		for (int i = 1; i <= 6; i++) {
			int item = i;
			// shop_buyN reaches the platform's purchase with item N.
			gl(() -> game.onEvent("shop_buy" + item));
		}
		assertEquals("[buy1, buy2, buy3, buy4, buy5, buy6]", calls.toString());
		assertTrue(screen() instanceof ShopBuyScreen);
		// goBack returns to the very shop object shown before.
		gl(() -> game.goBack());
		assertSame(shop, screen());
		// over_menu jumps straight to the menu kept from the start.
		gl(() -> game.onEvent("over_menu"));
		assertSame(menu, screen());
		// On the menu there is nothing left to go back to, so the screen stays.
		gl(() -> game.goBack());
		assertSame("nothing before the menu", menu, screen());

		// Opens the load screen for story level 16, like the level select does.
		gl(() -> game.onValueChanged("story", 16));
		Object load = screen();
		assertEquals("story", field(load, "mode"));
		assertEquals(16, (int) field(load, "levelNumber"));
		waitFor(() -> game.getScreen() instanceof GameScreen, 20);
		GameScreen level = (GameScreen) screen();
		// After switchTo, goBack returns to the same game screen, so the level is kept while
		// another screen shows.
		gl(() -> game.switchTo(shop));
		gl(() -> game.goBack());
		assertSame(level, screen());
		// backToMenu reaches the same menu object rather than a new one.
		gl(() -> level.backToMenu()); // re_menu
		assertSame(menu, screen());
	}

	/** Counts the drawn images of the star's texture region. */
	static class Counter extends SpriteBatch {
		/**
		 * Set before each count; only sprites drawn from this sprite's texture region are counted.
		 */
		com.badlogic.gdx.graphics.g2d.Sprite star;
		int count;

		/**
		 * Never calls the parent, so nothing is drawn and no begin is needed for sprite draws.
		 */
		@Override public void draw(Texture texture, float[] vertices, int offset, int length) {
			// In a sprite's vertex array, index 3 is the first vertex's u, so a match on texture
			// and u picks out the star region.
			if (texture == star.getTexture() && vertices[offset + 3] == star.getU())
				count++;
		}
	}

	static int stars(BoardItem item, Counter batch, com.badlogic.gdx.graphics.g2d.Sprite star) {
		batch.star = star;
		batch.count = 0;
		item.draw(batch);
		return batch.count;
	}

	@Test
	public void unlockAndStarsFollowTheStoredScore() throws Exception {
		LevelSelectScreen levels = levelSelect("story");
		ItemGrid grid = field(levels, "levelBoard");
		// Score and star-count pairs: 0 and 2000 give one star, 2001 and 5000 give two, and 5001
		// gives three.
		int[] expected = { 0, 1, 2000, 1, 2001, 2, 5000, 2, 5001, 3 };
		gl(() -> {
			Counter batch = new Counter();
			ProgressStore store = ProgressStore.getInstance();
			LevelButton button = (LevelButton) grid.getItems().get(4);
			// Item 4 is level 5, so the star display is built for the same level and mode as the
			// button.
			StarDisplay display = new StarDisplay(button.starOneSprite, button.badgeOneSprite, 5, "story");
			for (int i = 0; i < expected.length; i += 2) {
				store.setScore("story", 4, expected[i]);
				levels.refreshLocks();
				assertTrue(button.unlocked);
				assertEquals(expected[i + 1], stars(button, batch, button.starOneSprite));
				assertEquals(expected[i + 1], stars(display, batch, button.starOneSprite));
			}
			// A score of -1 locks the level again and shows no stars, which also leaves level 5 as
			// it was for other tests.
			store.setScore("story", 4, -1);
			levels.refreshLocks();
			assertFalse(button.unlocked);
			assertEquals(0, stars(button, batch, button.starOneSprite));
			batch.dispose();
		});
	}

	@Test
	public void scoresAreKeptPerModeAndStored() throws Exception {
		ProgressStore store = ProgressStore.getInstance();
		int[] story = store.getScores("story");
		assertEquals(99, story.length);
		// Each mode starts with its own defaults: the first level open and the last locked.
		assertEquals(0, store.getScores("challenge")[0]);
		assertEquals(-1, store.getScores("challenge")[98]);
		gl(() -> store.setScore("challenge", 98, 7000));
		// Clearing the cache forces a reread, so 7000 must come back from the stored text.
		gl(() -> store.load());
		assertEquals(7000, store.getScores("challenge")[98]);
		assertEquals(-1, store.getScores("story")[98]);
	}

	@Test
	public void pageTurningStopsAtTheEnds() throws Exception {
		LevelSelectScreen levels = levelSelect("story");
		ItemGrid grid = field(levels, "levelBoard");
		// Dragging right on the first page leaves it there.
		drag(200, 700);
		assertEquals(0, (int) field(grid, "page"));
		tap(20, 240);
		assertEquals(0, (int) field(grid, "page"));
		// A drag of 50 pixels is below the turning distance.
		drag(450, 400); // too short to turn
		assertEquals(0, (int) field(grid, "page"));
		// Twelve drags, but page 10 is the last, so paging stops there.
		for (int i = 0; i < 12; i++)
			drag(600, 200);
		assertEquals(10, (int) field(grid, "page"));
		tap(780, 240);
		assertEquals(10, (int) field(grid, "page"));
		// Waits until the camera has settled on page 10's centre before checking which levels are
		// in view.
		waitFor(() -> grid.camera.position.x == 400 + 8000, 5);
		assertEquals(99, ((LevelButton) grid.getItems().get(98)).getLevelNumber());
		assertTrue(grid.getItems().get(98).isInView(grid.camera.position.x, 800));
		// Level 90 lies on an earlier page, so it is outside the 800-wide view of page 10.
		assertFalse(grid.getItems().get(89).isInView(grid.camera.position.x, 800));
	}
}

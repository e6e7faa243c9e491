/*
 * Checks what the pause, game-over and pass overlays of a level do, with each level opened through
 * the shared harness that is started once for the class and stopped at the end. Each test ends or
 * pauses the level by driving the EngineManager's state or tapping the board. It then waits for
 * the game screen's state string to name the overlay and taps the overlay's widgets by name. After
 * each tap it checks the screen state, the ScoreStats counters, the ProgressStore bests and gold,
 * and which screen is shown. Fields are read by reflection, and game objects are touched only
 * inside gl calls.
 */
package com.bratetra.marble;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.EngineManager;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.engine.RollEngine.EngineState;
import com.bratetra.marble.render.BoardRenderer;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.screen.GameScreen;
import com.bratetra.marble.screen.LevelSelectScreen;
import com.bratetra.marble.screen.LoadScreen;
import com.bratetra.marble.screen.MainMenuScreen;
import com.bratetra.marble.screen.ModeSelectScreen;
import com.bratetra.marble.stub.DesktopPlatform;
import com.bratetra.marble.tool.ItemGrid;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.UiLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.Map;

import static com.bratetra.marble.GameHarness.*;
import static org.junit.Assert.*;

/**
 * The pause, game-over and pass overlays of a level opened as the level select opens it.
 */
public class OverlayTest {
	@BeforeClass
	public static void open() throws Exception {
		start(null);
	}

	@AfterClass
	public static void close() throws Exception {
		stop();
	}

	/**
	 * Reads the screen's state inside gl, so the value is the one the render thread holds between
	 * frames, such as "gaming", "pause", "gameover" or "pass".
	 */
	static String state(GameScreen gs) throws Exception {
		return gl(() -> field(gs, "state").toString());
	}

	/** Ends the level as the engines do, and waits for the overlay. */
	static UiLayout end(GameScreen gs, EngineState engine, String overlay, String screen) throws Exception {
		EngineManager manager = field(gs, "engineManager");
		// Setting the engine state is what the engines themselves do when a level ends. The game
		// screen is expected to notice it on a later frame and open the matching overlay.
		gl(() -> manager.setState(engine));
		// Polls the state until it equals the overlay's name, for up to 20 (the harness's wait
		// unit). A reflection failure while polling counts as not yet there rather than failing
		// the test.
		waitFor(() -> {
			try {
				return field(gs, "state").toString().equals(overlay);
			} catch (Exception e) {
				return false;
			}
		}, 20);
		// The overlay field named by screen holds a UiLayout in its uiStage field, and taps by
		// widget name go to that layout.
		return field(field(gs, screen), "uiStage");
	}

	/**
	 * Lists every ball's x,y on every engine as one string, so two calls can be compared to tell
	 * whether anything on any track moved in between.
	 */
	static String balls() throws Exception {
		return gl(() -> {
			StringBuilder text = new StringBuilder();
			for (RollEngine engine : EngineManager.getEngines())
				for (Ball ball : (LinkedList<Ball>) field(engine, "balls"))
					text.append(ball.getX()).append(',').append(ball.getY()).append(' ');
			return text.toString();
		});
	}

	static int[] scores() throws Exception {
		// The copy is taken on the render thread, so a later write by the store cannot change the
		// values an assertion is looking at. Index 0 is level 1, so level n's best is at n - 1.
		return gl(() -> ProgressStore.getInstance().getScores("story").clone());
	}

	@Test
	public void pauseResumesRestartsTogglesAndLeaves() throws Exception {
		GameScreen gs = openLevel(1);
		EngineManager manager = field(gs, "engineManager");
		// The pause tap is only checked once the chain is playing, so that the tap does not land
		// during the title run.
		waitFor(manager::isPlaying, 20);
		tap(760, 445);
		assertEquals("pause", state(gs));
		UiLayout pause = field(field(gs, "pauseScreen"), "uiStage");
		// Two snapshots taken half a second apart must match while paused. After resume, the same
		// wait must show movement.
		String stood = balls();
		Thread.sleep(500);
		assertEquals(stood, balls());

		// No sound device here: the game music is one that tells when it is stopped.
		IntMap<Music> tracks = field(MarbleGame.audio, "tracks");
		boolean[] stopped = { false };
		// The proxy stands in for track 0 and records any call to stop. Every is... query answers
		// false, so the game sees the track as not playing. All other calls return null.
		gl(() -> tracks.put(0, (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] { Music.class },
				(proxy, method, args) -> {
					stopped[0] |= method.getName().equals("stop");
					return method.getName().startsWith("is") ? Boolean.FALSE : null;
				})));
		// Turning music off should stop track 0, and turning sound off clears the sound flag. Both
		// flags must then read off before the second pair of taps turns them back on.
		tap(pause, "music");
		tap(pause, "sound");
		assertFalse(gl(() -> ProgressStore.getInstance().isMusicOn() || ProgressStore.getInstance().isSoundOn()));
		assertTrue(stopped[0]);
		tap(pause, "music");
		tap(pause, "sound");
		assertTrue(gl(() -> ProgressStore.getInstance().isMusicOn() && ProgressStore.getInstance().isSoundOn()));

		tap(pause, "resume");
		assertEquals("gaming", state(gs));
		// After resume the pause layout must no longer take the input, or taps would keep going to
		// the hidden overlay.
		assertTrue(gl(() -> Gdx.input.getInputProcessor() != pause));
		Thread.sleep(500);
		assertNotEquals(stood, balls());

		// Calling pause() on the screen, as the platform does when the app goes to the background,
		// must open the same overlay as the tap.
		gl(() -> gs.pause());
		assertEquals("pause", state(gs));
		// Puts score, combo and chain into ScoreStats, so the restart can be seen to reset all
		// three: their sum must come back to 0.
		gl(() -> ScoreStats.addRemoval(5, 2, true));
		tap(pause, "restart");
		assertEquals("gaming", state(gs));
		// A restart sends the engines back to the title run, not straight to play.
		assertEquals(EngineState.TitleState, manager.getState());
		assertEquals(0, ScoreStats.getScore() + ScoreStats.getCombo() + ScoreStats.getChain());

		// The same tap opens the pause overlay again, and its menu button leaves for the main
		// menu.
		tap(760, 445);
		tap(pause, "menu");
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void gameOverRestartsOrLeaves() throws Exception {
		GameScreen gs = openLevel(1);
		// The overlay is opened before any score is added, so the 400 can be seen to be cleared by
		// restart1.
		UiLayout over = end(gs, EngineState.GameOverState, "gameover", "gameOverScreen");
		gl(() -> ScoreStats.addScore(400));
		tap(over, "restart1");
		assertEquals("gaming", state(gs));
		assertEquals(EngineState.TitleState, ((EngineManager) field(gs, "engineManager")).getState());
		assertEquals(0, ScoreStats.getScore());
		// The layout from the first end is tapped again, so the game-over overlay is expected to
		// keep its uiStage across a restart.
		end(gs, EngineState.GameOverState, "gameover", "gameOverScreen");
		tap(over, "back");
		assertTrue(screen() instanceof MainMenuScreen);
	}

	/**
	 * Level 6 is won with 2550 points and 10 collected coins: the best, the unlock and 25 + 10 gold
	 * are stored, the platform gets the total of the open levels' bests (a locked level adds
	 * nothing), the next level (of another difficulty) comes through the load screen, and the
	 * level select shows level 7 open.
	 */
	@Test
	public void passSavesAndPlaysTheNextLevel() throws Exception {
		// The gold is read before the level so that the 35 it earns can be checked as a
		// difference.
		int gold = gl(() -> ProgressStore.getInstance().getGold());
		int[] submitted = { -1 };
		// A platform stub that only records the last submitted total, with -1 meaning nothing was
		// sent.
		MarbleGame.platform = new DesktopPlatform() {
			@Override public void submitScore(int score) { submitted[0] = score; }
		};
		GameScreen gs = openLevel(6);
		gl(() -> {
			// 2450 points plus a bonus of 100 give the 2550 the overlay should show as both best
			// and score. The gold shown is 25, which is 2550 / 100 in integer division.
			ScoreStats.addScore(2450);
			ScoreStats.addBonus(100);
		});
		UiLayout pass = end(gs, EngineState.GamePassState, "pass", "passScreen");
		Object overlay = field(gs, "passScreen");
		// Each overlay font is paired by position with its expected number, and each font's text
		// holds the shown value.
		String[] fonts = { "bestFont", "comboFont", "chainFont", "gapFont", "scoreFont", "coinFont", "bonusFont" };
		int[] shown = { 2550, 0, 0, 0, 2550, 10, 25 };
		for (int i = 0; i < fonts.length; i++)
			assertEquals(fonts[i], shown[i], (int) field(field(field(overlay, fonts[i]), "text"), "value"));
		assertEquals(2550, scores()[5]);
		// Level 7 is at index 6. A best of 0 there means unlocked and not yet played.
		assertEquals(0, scores()[6]);
		assertEquals(gold + 35, (int) gl(() -> ProgressStore.getInstance().getGold()));
		// Adds up every stored best, with a negative (locked) best counted as 0. The platform must
		// have received exactly this sum.
		int total = 0;
		for (int best : scores())
			total += Math.max(0, best);
		assertEquals(total, submitted[0]);

		tap(pass, "next1");
		assertTrue(screen() instanceof LoadScreen);
		// Level 7 is of another difficulty, so a new GameScreen is built behind the load screen
		// instead of reusing the current one.
		waitFor(() -> game.getScreen() instanceof GameScreen, 30);
		GameScreen next = (GameScreen) screen();
		assertEquals(7, (int) field(next, "levelNumber"));
		// The left game's layer batches are released with it.
		Field managed = Mesh.class.getDeclaredField("meshes");
		managed.setAccessible(true);
		Mesh mesh = field(((SpriteBatch[]) field(gs, "batches"))[0], "mesh");
		assertFalse(gl(() -> ((Map<Application, Array<Mesh>>) managed.get(null)).get(Gdx.app).contains(mesh, true)));

		// Passing level 7 too, then leaving by back, tests the path to the main menu from the pass
		// overlay.
		UiLayout back = end(next, EngineState.GamePassState, "pass", "passScreen");
		tap(back, "back");
		assertTrue(screen() instanceof MainMenuScreen);
		// The main menu is followed to the mode select and then to the story level select, so that
		// the board's lock state is read as a player would see it.
		tap((UiLayout) field(screen(), "layout"), "start1");
		waitFor(() -> game.getScreen() instanceof ModeSelectScreen, 10);
		tap((UiLayout) field(screen(), "layout"), "story");
		// The mode select shows the level select inside itself, which takes the input.
		waitFor(() -> Gdx.input.getInputProcessor() instanceof LevelSelectScreen, 10);
		ItemGrid board = field(Gdx.input.getInputProcessor(), "levelBoard");
		// Items are indexed from 0, so item 6 is level 7, which is now unlocked, and item 7 (level
		// 8) is still locked.
		assertTrue(gl(() -> board.getItems().get(6).unlocked));
		assertFalse(gl(() -> board.getItems().get(7).unlocked));
	}

	/** next1 on a level of the same difficulty loads it on the same screen; restart1 replays. */
	@Test
	public void passNextOfSameDifficultyAndRestart() throws Exception {
		// Levels 2 and 3 share a difficulty, so next1 must reload inside the same GameScreen.
		GameScreen gs = openLevel(2);
		UiLayout pass = end(gs, EngineState.GamePassState, "pass", "passScreen");
		tap(pass, "next1");
		assertSame(gs, screen());
		assertEquals(3, (int) field(gs, "levelNumber"));
		BoardRenderer scene = field(gs, "sceneRenderer");
		// After the reload, the scene renderer's input processor must sit second in the screen's
		// multiplexer, or touches on the board would not reach the new scene.
		assertSame(scene.getInputProcessor(), ((InputMultiplexer) field(gs, "inputMultiplexer")).getProcessors().get(1));
		assertEquals("gaming", state(gs));
		// The pass layout fetched for level 2 is tapped again, so the pass overlay keeps its
		// uiStage when the level changes.
		end(gs, EngineState.GamePassState, "pass", "passScreen");
		gl(() -> ScoreStats.addScore(100));
		tap(pass, "restart1");
		assertEquals("gaming", state(gs));
		assertEquals(3, (int) field(gs, "levelNumber"));
		assertEquals(0, ScoreStats.getScore());
	}

	/**
	 * Only a better score is stored, and a pass never locks or lowers the next level; the last
	 * level has no next one to open.
	 */
	@Test
	public void passStoresOnlyABetterScore() throws Exception {
		// Level 11 (index 10) starts with a best of 900, and level 12 (index 11) is already open
		// with a best of 700.
		gl(() -> {
			ProgressStore.getInstance().setScore("story", 10, 900);
			ProgressStore.getInstance().setScore("story", 11, 700);
		});
		GameScreen gs = openLevel(11);
		gl(() -> ScoreStats.addScore(500));
		UiLayout pass = end(gs, EngineState.GamePassState, "pass", "passScreen");
		// 500 is below the stored 900, so the best stays.
		assertEquals(900, scores()[10]);
		// restart1 clears the score, so the later 1200 is the level's whole score. It beats 900
		// and is stored.
		tap(pass, "restart1");
		gl(() -> ScoreStats.addScore(1200));
		end(gs, EngineState.GamePassState, "pass", "passScreen");
		assertEquals(1200, scores()[10]);
		// Passing level 11 must leave level 12's 700 in place, rather than resetting it to the 0
		// used for a newly opened level.
		assertEquals(700, scores()[11]);

		// Level 99 (index 98) is opened directly. Its pass stores the best without touching an
		// index past the end of the array.
		GameScreen last = openLevel(99);
		gl(() -> ScoreStats.addScore(300));
		end(last, EngineState.GamePassState, "pass", "passScreen");
		assertEquals(300, scores()[98]);
	}
}

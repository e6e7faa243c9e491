/*
 * Plays level 1 of the story through the game screen's own touch handlers and render calls,
 * checking how the chain moves, matches, closes gaps, and ends in a loss or a pass. The class
 * keeps the current screen, engine manager, first engine, its ball list and the launcher in static
 * fields. play() refreshes these fields for each test, and the helpers after it work on them.
 * chain() replaces the rolling chain with balls of known colours at known track indexes. fire()
 * loads a colour and sends a touch, and run() steps frames on the render thread, so each test lays
 * a chain, fires, runs and reads the colours back.
 */
package com.bratetra.marble;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.EngineManager;
import com.bratetra.marble.engine.LevelProgress;
import com.bratetra.marble.engine.RollEngine.EngineState;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.frog.Frog;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.screen.GameScreen;
import com.bratetra.marble.screen.LevelSelectScreen;
import com.bratetra.marble.screen.ModeSelectScreen;
import com.bratetra.marble.tool.ItemGrid;
import com.bratetra.marble.tool.ProgressBar;
import com.bratetra.marble.tool.SpriteFont;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedList;

import static com.bratetra.marble.GameHarness.*;
import static org.junit.Assert.*;

/**
 * Level 1 of the story, opened as the level select opens it, played through the game screen's
 * own input and render. Each test opens the level afresh; set-ups that need a known chain lay
 * it on the bottom straight of the U track (x 150 to 650 at y 40, rolling to the right).
 */
public class PlayTest {
	/**
	 * Shared with the helpers and replaced by every play(). Tests in this class therefore cannot
	 * run at the same time.
	 */
	static GameScreen gs;
	static EngineManager em;
	static RollEngine engine;
	static LinkedList<Ball> balls;
	static Frog frog;

	@BeforeClass
	public static void boot() throws Exception {
		start(null);
	}

	@AfterClass
	public static void close() throws Exception {
		stop();
	}

	/** Opens level 1 as the level select does, and waits for the chain to roll. */
	static void play() throws Exception {
		gs = openLevel(1);
		em = field(gs, "engineManager");
		frog = field(gs, "frog");
		engine = EngineManager.getEngines().get(0);
		balls = field(engine, "balls");
		// Tests only start once the title run and roll-in are over and the chain is in normal
		// play.
		waitFor(() -> em.getState() == EngineState.NormalState, 20);
	}

	/** Frames of the game screen at 60 a second, on the render thread between real frames. */
	static void run(float seconds) throws Exception {
		gl(() -> {
			// seconds * 60 frames of 1/60 s each: run(0.5f) renders 30 frames and run(4) renders
			// 240. Because the loop runs inside one gl call, no real frame runs between them.
			for (int i = 0; i < seconds * 60; i++)
				gs.render(1 / 60f);
		});
	}

	/** All balls have come; the chain is these colours from index start on, -1 a free place. */
	static void chain(int start, int... colours) throws Exception {
		gl(() -> {
			LevelProgress p = engine.getProgress();
			// Setting the count to the total tells the engine every ball has come, so no new ball
			// rolls in behind the laid chain and spoils the colour strings.
			p.setCount(p.getTotal());
			engine.releaseAllBalls();
			for (int i = 0; i < colours.length; i++) {
				// A negative colour leaves its slot empty, so the next ball stands two spacings on
				// and the chain has a gap there.
				if (colours[i] < 0)
					continue;
				Ball b = RollEngine.obtainBall(colours[i]);
				// Ball i stands at track index start + i * SPACING, so neighbours just touch. For
				// example, chain(600, 1, -1, 2) puts colour 1 at 600 and colour 2 at 600 + 2 *
				// SPACING.
				b.shift(start + i * Ball.SPACING);
				engine.placeBall(b);
				balls.add(b);
			}
		});
	}

	/** Loads a ball of this colour in front, then a touch down and up at x, y. */
	static void fire(int colour, float x, float y) throws Exception {
		gl(() -> {
			// Slot 0 of the loaded balls is the one the next release fires. refreshPositions
			// redraws the launcher with the new ball in place.
			ArrayList<Ball> loaded = field(frog, "loadedBalls");
			loaded.set(0, RollEngine.obtainBall(colour));
			frog.refreshPositions(false);
			touch(x, y, x, y);
			return null;
		});
	}

	static void touch(float x, float y, float x2, float y2) {
		InputProcessor in = Gdx.input.getInputProcessor();
		// Game coordinates have y pointing up on a 480-high board, while touch coordinates have y
		// pointing down. A game y of 40 (the bottom straight) is therefore sent as 440.
		in.touchDown((int) x, (int) (480 - y), 0, 0);
		in.touchUp((int) x2, (int) (480 - y2), 0, 0);
	}

	static String colours() throws Exception {
		return gl(() -> {
			StringBuilder s = new StringBuilder();
			for (Ball b : balls)
				s.append(b.getColorIndex());
			return s.toString();
		});
	}

	static float x(int i) throws Exception {
		return gl(() -> balls.get(i).getX());
	}

	/** Taps a widget once its entry has brought it to where it is shown. */
	static void tapShown(Object screen, String name) throws Exception {
		UiLayout layout = field(screen, "layout");
		UiWidget w = gl(() -> layout.findWidget(name));
		// Waits until the widget's entry animation has put it at its shown y and its layout has
		// the input, so that the tap both hits and is received.
		waitFor(() -> w.getBounds().y == w.getShownY() && Gdx.input.getInputProcessor() == layout, 10);
		tap(layout, name);
	}

	// Job 1, from the menu's taps: title run, roll-in, then balls come until the level's count.
	@Test
	public void ballsRollInAndComeUntilTheCount() throws Exception {
		// Starts from the menu event, so the level is reached through the same taps a player would
		// make.
		gl(() -> game.onEvent("re_menu"));
		tapShown(screen(), "start1");
		waitFor(() -> game.getScreen() instanceof ModeSelectScreen, 10);
		tapShown(screen(), "story");
		waitFor(() -> Gdx.input.getInputProcessor() instanceof LevelSelectScreen, 10);
		ItemGrid grid = field(gl(() -> Gdx.input.getInputProcessor()), "levelBoard");
		Rectangle r = gl(() -> grid.getItems().get(0).getHitBox());
		// The board's items have hit boxes before their entry ends, so the wait keeps the tap from
		// landing on a moving item.
		Thread.sleep(1000); // the board's entry
		tap(r.x + r.width / 2, r.y + r.height / 2);
		waitFor(() -> game.getScreen() instanceof GameScreen, 30);
		gs = (GameScreen) screen();
		em = field(gs, "engineManager");
		engine = EngineManager.getEngines().get(0);
		balls = field(engine, "balls");
		LevelProgress p = engine.getProgress();
		assertEquals(EngineState.TitleState, gl(() -> em.getState()));
		assertTrue(p.getStartCount() > 0);
		// During the title run the first ball of the list is still before the track start, at a
		// negative index.
		assertTrue(gl(() -> em.getState() == EngineState.TitleState && balls.getFirst().getIndex() < 0));
		waitFor(() -> em.getState() == EngineState.NormalState, 10);
		// Once in normal play, the last ball has rolled onto the track.
		assertTrue(gl(() -> balls.getLast().getIndex()) > 0);
		int before = gl(() -> balls.getLast().getIndex());
		// Twenty seconds of frames let new balls keep arriving: the last ball's index must grow,
		// and the level's count must reach its total of 30.
		run(20);
		assertTrue(gl(() -> balls.getLast().getIndex()) > before);
		assertEquals(30, p.getTotal());
		assertEquals(30, p.getCurrent());
		assertEquals(30, (int) gl(() -> balls.size()));
	}

	// Job 2: a touch aims, its release fires the front ball; a touch on the launcher swaps.
	@Test
	public void touchAimsReleaseFiresTouchOnLauncherSwaps() throws Exception {
		play();
		ArrayList<Ball> loaded = field(frog, "loadedBalls");
		gl(() -> {
			loaded.set(0, RollEngine.obtainBall(1));
			loaded.set(1, RollEngine.obtainBall(2));
			frog.refreshPositions(false);
			// A touch at screen (600, 240), which is game y 480 - 240 = 240, aims without firing.
			// The loaded ball swings towards it: its y is within 1 of 240 and its x is past 420.
			Gdx.input.getInputProcessor().touchDown(600, 240, 0, 0);
			return null;
		});
		assertEquals(0, gl(() -> loaded.get(0).getY()) - 240, 1);
		assertTrue(gl(() -> loaded.get(0).getX()) > 420);
		assertNull(frog.getFlyingBall());
		// The release fires the front ball (colour 1), and the back ball (colour 2) moves up to
		// the front.
		gl(() -> Gdx.input.getInputProcessor().touchUp(600, 240, 0, 0));
		assertEquals(1, gl(() -> frog.getFlyingBall().getColorIndex()).intValue());
		assertEquals(2, gl(() -> loaded.get(0).getColorIndex()).intValue());
		// One second of frames lets the shot clear and the launcher reload before the swap is
		// tested.
		run(1);
		gl(() -> loaded.set(1, RollEngine.obtainBall(3)));
		// A touch that goes down and up on the launcher, even moving 10 to the side, swaps the two
		// loaded balls instead of firing: 3 comes to the front and 2 goes back.
		gl(() -> touch(400, 240, 410, 250));
		assertEquals(3, gl(() -> loaded.get(0).getColorIndex()).intValue());
		assertEquals(2, gl(() -> loaded.get(1).getColorIndex()).intValue());
		assertNull(frog.getFlyingBall());
		// Balls of one colour stay as they are.
		assertTrue(gl(() -> {
			// With both loaded balls of colour 3 the touch changes nothing, and the same Ball
			// objects stay in their slots.
			Ball front = loaded.get(0), back = RollEngine.obtainBall(3);
			loaded.set(1, back);
			touch(400, 240, 400, 240);
			return loaded.get(0) == front && loaded.get(1) == back;
		}));
	}

	// Job 3: a shot into a pair makes three, which vanish; the pairs either side of the gap meet
	// and vanish too; the two 3s then meet and stay.
	@Test
	public void threeVanishAndTheGapClosesIntoAChain() throws Exception {
		play();
		// Starting at index 600 the chain reads 1 3 0 0 2 2 0 0 3 1. The shot goes between the two
		// 2s (balls 4 and 5) and makes three 2s.
		chain(600, 1, 3, 0, 0, 2, 2, 0, 0, 3, 1);
		fire(2, (x(4) + x(5)) / 2, 40);
		run(3);
		// The 2 2 2 group goes, then the 0 0 + 0 0 group that closes over the gap. The 3 3 group
		// only has two balls and stays, which leaves 1 3 3 1.
		assertEquals("1331", colours());
		// The gap has closed: the two 3s stand at most one spacing apart.
		assertTrue(gl(() -> balls.get(2).getIndex() - balls.get(1).getIndex()) <= Ball.SPACING);
		assertTrue(ScoreStats.getScore() > 0);
		// The second removal came from the gap closing, so the chain counter has reached at least
		// 2.
		assertTrue(ScoreStats.getChain() >= 2);
	}

	// Job 4: the leader past the end rolls the chain off and opens the game-over overlay.
	@Test
	public void aBallAtTheEndLosesTheLevel() throws Exception {
		play();
		int end = gl(() -> ((com.bratetra.marble.engine.Track) field(engine, "track")).getLength());
		// Four balls are laid from 100 short of the track's length, so the leader crosses the end
		// within the four seconds run.
		chain(end - 100, 0, 1, 2, 3);
		run(4);
		assertEquals(EngineState.GameOverState, em.getState());
		assertTrue(gl(() -> balls.getFirst().isPastEnd(end)));
		assertEquals("gameover", field(gs, "state").toString());
		// Once the level is lost, the launcher can no longer fire.
		assertFalse(field(frog, "canFire"));
	}

	// Job 4: the last balls vanish, the marker runs to the end and the pass overlay opens.
	@Test
	public void clearingEveryBallPassesTheLevel() throws Exception {
		play();
		// Two 2s at 640 with a third 2 fired at the second ball make three, which clears the only
		// balls on the track, since chain() also marked every ball as come.
		chain(640, 2, 2);
		fire(2, x(1), 40);
		int score = gl(() -> {
			// Frames are stepped only until the list is empty, at most 60, so the score is read
			// before the end-of-level run adds to it.
			for (int i = 0; i < 60 && !balls.isEmpty(); i++)
				gs.render(1 / 60f);
			return ScoreStats.getScore();
		});
		assertEquals("", colours());
		run(4);
		assertEquals(EngineState.GamePassState, em.getState());
		// Score goes on rising after the last ball is gone, while the marker runs to the end and
		// before the pass state is reached.
		assertTrue(ScoreStats.getScore() > score);
		assertEquals("pass", field(gs, "state").toString());
	}

	// Job 5: the HUD shows the level number, the balls come so far and the score.
	@Test
	public void hudFollowsTheGame() throws Exception {
		play();
		SpriteFont level = field(gs, "leftScoreFont"), score = field(gs, "rightScoreFont");
		ProgressBar bar = field(gs, "progressBar");
		assertEquals(1, (int) field(level, "value"));
		run(1);
		// After a second of play the bar shows the engine's current count. Its total is the
		// level's 30.
		assertEquals(engine.getProgress().getCurrent(), (int) field(bar, "value"));
		assertEquals(30, (int) field(bar, "total"));
		chain(600, 0, 1, 1, 0);
		// The shot between the two 1s of 0 1 1 0 makes three 1s, so there is a score for the HUD
		// to show.
		fire(1, (x(1) + x(2)) / 2, 40);
		run(2);
		assertTrue(ScoreStats.getScore() > 0);
		assertEquals(ScoreStats.getScore(), (int) field(score, "value"));
		// Digits with no icon: right-aligned in LEFT_RIGHT, centred in TOP_BOTTOM.
		SpriteFont plain = new SpriteFont(level);
		Sprite five = (Sprite) plain.getDigit(5);
		float w = ((Sprite) plain.getDigit(0)).getWidth();
		float[] drawnX = gl(() -> {
			SpriteBatch batch = field(gs, "hudBatch");
			plain.setValueAndFlag(5, false);
			plain.setPosition(100, 100);
			batch.begin();
			// With LEFT_RIGHT over a width of 40 from x 100, the only digit ends at the right
			// edge. Its x is therefore 140 - w, where w is a digit's width.
			plain.setLayout(40, SpriteFont.FontShowType.LEFT_RIGHT);
			plain.draw(batch);
			float right = five.getX();
			// With TOP_BOTTOM the same digit is centred on the x position: 100 - w / 2.
			plain.setShowType(SpriteFont.FontShowType.TOP_BOTTOM);
			plain.draw(batch);
			batch.end();
			return new float[] { right, five.getX() };
		});
		assertEquals(140 - w, drawnX[0], 0.01f);
		assertEquals(100 - w / 2, drawnX[1], 0.01f);
		// Level 4 has two tracks of 20 balls: the bar counts both.
		assertEquals(40, (int) field(field(openLevel(4), "progressBar"), "total"));
	}

	// Rule: the shot goes in on the side of the hit ball that it came nearer to.
	@Test
	public void aShotIsInsertedOnTheNearerSide() throws Exception {
		play();
		// The first pass aims 12 ahead of ball 1 and the second pass 12 behind it. The chain rolls
		// to the right, so a larger x is nearer the front.
		for (int side : new int[] { 1, -1 }) {
			// Paused, so the chain stands still while the shot flies and the side of the hit is
			// exact.
			gl(() -> em.setState(EngineState.PauseState));
			chain(630, 0, 1, 2, 0, 1, 2);
			fire(3, x(1) + 12 * side, 40);
			run(1);
			// From 0 1 2 0 1 2, a hit ahead of ball 1 puts the 3 after it, giving 0 1 3 2 0 1 2. A
			// hit behind it puts the 3 before it, giving 0 3 1 2 0 1 2.
			assertEquals(side > 0 ? "0132012" : "0312012", colours());
			// Once the chain rolls again, the shot has its room.
			gl(() -> em.setState(EngineState.NormalState));
			run(1);
			// Balls 1 and 2 are the hit ball and the shot (or the other way round). Once the chain
			// rolls, they stand exactly one spacing apart.
			assertEquals(Ball.SPACING, gl(() -> balls.get(2).getIndex() - balls.get(1).getIndex()).intValue());
		}
	}

	// Rule: a run ends at another colour and at a gap in the chain.
	@Test
	public void aRunEndsAtAnotherColourAndAtAGap() throws Exception {
		play();
		gl(() -> em.setState(EngineState.PauseState));
		// The two -1 slots leave a gap of two places between 1 0 0 and 0 2.
		chain(600, 1, 0, 0, -1, -1, 0, 2);
		// The shot lands ahead of the second 0, making three 0s before the gap. The 0 beyond the
		// gap does not join the run, so only three go and 1 0 2 is left.
		fire(0, x(2) + 12, 40);
		run(1);
		assertEquals("102", colours());
	}

	// Rule: across a gap of two colours the front part waits until the rear closes up.
	@Test
	public void aGapOfTwoColoursClosesFromBehind() throws Exception {
		play();
		chain(600, 3, 2, 1, 1, 0, 0);
		// The three 1s go, which leaves 3 2 behind and 0 0 in front. The colours at the gap (2 and
		// 0) differ, so nothing is drawn together from the front.
		fire(1, (x(2) + x(3)) / 2, 40);
		run(0.5f);
		assertEquals("3200", colours());
		// The list is ordered rear first, so ball 2 is the front part's rear ball and ball 1 is
		// the rear part's leader.
		int front = gl(() -> balls.get(2).getIndex()), rear = gl(() -> balls.get(1).getIndex());
		run(1);
		// For the next second the front part stays where it is, while the rear part rolls up
		// behind it.
		assertEquals(front, (int) gl(() -> balls.get(2).getIndex()));
		assertTrue(gl(() -> balls.get(1).getIndex()) > rear);
		run(4);
		// After four more seconds the rear has closed up, and the two parts touch at exactly one
		// spacing.
		assertEquals(Ball.SPACING, gl(() -> balls.get(2).getIndex() - balls.get(1).getIndex()).intValue());
	}

	// Rule: a ball in flight goes with its run, and a restart drops pending links and flights.
	@Test
	public void flightsAndLinksEndWithTheirBalls() throws Exception {
		play();
		LinkedList<Ball> flying = field(engine, "flyingBalls");
		LinkedList<?> links = field(engine, "links");
		chain(600, 1, 3, 0, 0, 2, 2, 0, 0, 3, 1);
		fire(2, (x(4) + x(5)) / 2, 40);
		assertTrue(gl(() -> {
			// Frames are stepped until a pending link appears (at most 120, or two seconds), so
			// the restart happens while the gap after the first removal is still closing.
			for (int i = 0; i < 120 && links.isEmpty(); i++)
				gs.render(1 / 60f);
			// A chain ball is also put among the flying balls, so the restart has a flight to drop
			// as well as a link.
			flying.add(balls.getFirst());
			boolean pending = !links.isEmpty();
			gs.restartGame();
			return pending;
		}));
		// Both lists must be emptied by the restart, or stale links or flights would act on the
		// new game's balls.
		assertTrue(links.isEmpty() && flying.isEmpty());
		waitFor(() -> em.getState() == EngineState.NormalState, 20);
		chain(640, 2, 2, 2);
		gl(() -> {
			// The first of three 2s is in flight when the group is removed through ball 1. The
			// level must still pass, which shows the flight ended with its removed ball.
			flying.add(balls.getFirst());
			balls.getFirst().startFlight();
			return engine.tryRemoveGroup(balls.get(1), 0, false);
		});
		run(4);
		assertEquals(EngineState.GamePassState, em.getState());
	}
}

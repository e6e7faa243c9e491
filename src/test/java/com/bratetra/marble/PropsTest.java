/*
 * Tests the ball props, scoring, sound effects and music on level 1, loaded afresh before each
 * test. A recording SoundManager is installed once for the class, and each test clears its list,
 * so every test starts with an empty record. The level's prop dispenser is set aside before each
 * test, so props come only from vanish, which marks balls near the launcher, fires a universal
 * ball into them and waits for exactly one to go. arrange rewrites part of the rolling chain with
 * chosen colours for match, combo and chain scoring, and settle waits out every shot and removal
 * between steps.
 */
package com.bratetra.marble;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.IntMap;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.ball.Ball.PROP_TYPE;
import com.bratetra.marble.engine.EngineManager;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.engine.RollEngine.EngineState;
import com.bratetra.marble.frog.Frog;
import com.bratetra.marble.prop.BallPhysics;
import com.bratetra.marble.screen.GameScreen;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.score.TextEffects;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.SoundManager;
import com.bratetra.marble.tool.SpriteLayer;
import com.bratetra.marble.tool.Target;
import com.bratetra.marble.tool.UiLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static com.bratetra.marble.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Props, score and sound on level 1, loaded anew for each test as the level select does. */
public class PropsTest {
	/**
	 * Indexes of the effects played, appended in the order the game asks for them.
	 */
	static List<Integer> played = new ArrayList<Integer>();
	GameScreen screen;
	EngineManager manager;
	RollEngine engine;
	LinkedList<Ball> balls;
	Frog frog;
	/**
	 * The level's own dispenser is kept here so the last test can put it back.
	 */
	BallPhysics dispenser;

	@BeforeClass
	public static void open() throws Exception {
		start(null);
		// Stops the music on the old SoundManager before it is replaced, since the replacement has
		// its own tracks.
		gl(() -> MarbleGame.audio.stopMusic(1));
		// Records each effect the game asks for, then plays it as usual.
		MarbleGame.audio = new SoundManager() {
			@Override
			public void playSound(int index) {
				played.add(index);
				super.playSound(index);
			}
		};
	}

	@AfterClass
	public static void close() throws Exception {
		stop();
	}

	@Before
	public void playLevel() throws Exception {
		screen = openLevel(1);
		manager = field(screen, "engineManager");
		frog = field(screen, "frog");
		waitFor(() -> manager.getState() == EngineState.NormalState, 30);
		engine = EngineManager.getEngines().get(0);
		balls = field(engine, "balls");
		// The record is cleared after the level has loaded, so the sounds of the menus and the
		// roll-in do not count.
		played.clear();
		// The tests put the props themselves: the level's dispenser gives to no one.
		dispenser = field(engine, "physics");
		set(engine, "physics", new BallPhysics());
	}

	/** The ball nearest to the launcher among those well on the track: its way is free. */
	int nearest() throws Exception {
		// Needs more than two balls past index 64 before choosing, so a nearby ball still rolling
		// in is never picked.
		waitFor(() -> balls.stream().filter(b -> b.getIndex() > 64).count() > 2, 10);
		return gl(() -> {
			// The last ball is the starting guess. The loop keeps the ball past index 64 with the
			// smallest x plus y distance to the launcher.
			int best = balls.size() - 1;
			for (int i = 0; i < balls.size(); i++)
				if (balls.get(i).getIndex() > 64 && dist(balls.get(i)) < dist(balls.get(best)))
					best = i;
			return best;
		});
	}

	float dist(Ball ball) {
		return Math.abs(ball.getX() - frog.getPosX()) + Math.abs(ball.getY() - frog.getPosY());
	}

	/** Touches the board at the ball (aim), lets go (shoot), and waits for the launcher. */
	void shootAt(Ball ball) throws Exception {
		// A null ball sends no tap and only waits for the launcher to settle.
		if (ball != null)
			tap(ball.getX(), ball.getY());
		settle();
	}

	/**
	 * Shoots at the ball and renders up to frames frames in one go, so that no frame passes
	 * unseen, until seen holds after a frame; returns its last value.
	 */
	boolean shootWatching(Ball ball, int frames, BooleanSupplier seen) throws Exception {
		return gl(() -> {
			// The touch and every frame after it run in one gl call, so the check sees each
			// frame's result before any real frame can change the lists.
			touch(ball.getX(), ball.getY());
			boolean done = false;
			for (int f = 0; f < frames && !done; f++) {
				screen.render(1 / 60f);
				done = seen.getAsBoolean();
			}
			return done;
		});
	}

	/** Waits until no shot flies and no removal or chain reaction is under way. */
	void settle() throws Exception {
		// Layer 2 is empty once every removal effect has finished, and links is empty once every
		// gap has closed. Only then can the next shot be fired.
		waitFor(() -> frog.getFlyingBall() == null && (boolean) get(frog, "canFire")
				&& !frog.isFiring() && SpriteLayer.getLayer(2).getSprites().isEmpty()
				&& ((List<?>) get(engine, "links")).isEmpty(), 5);
	}

	/** Shoots the prop's ball (and its neighbours, for a sure hit) with a refresh prop's ball. */
	void vanish(PROP_TYPE prop) throws Exception {
		settle();
		int i = nearest();
		Ball aimed = balls.get(i);
		// The aimed ball and its neighbours either side carry the prop, clamped to the list: with
		// i = 0 only balls 0 and 1 carry it.
		List<Ball> carriers = gl(() -> new ArrayList<Ball>(balls.subList(Math.max(0, i - 1),
				Math.min(balls.size(), i + 2))));
		gl(() -> {
			for (Ball ball : carriers)
				ball.activateProp(prop, true, 1);
			// Turns the loaded ball into the universal ball that removes exactly one ball, so the
			// prop goes off without any colour match.
			engine.applyRefreshProp(0, 1);
		});
		List<Ball> before = gl(() -> new ArrayList<Ball>(balls));
		// The universal ball takes the first ball it hits, and only that one. Watched frame by
		// frame: a freed ball may soon come back from its pool as a new ball of the chain.
		List<Ball> gone = new ArrayList<Ball>();
		shootWatching(aimed, 180, () -> {
			before.stream().filter(b -> !balls.contains(b)).forEach(gone::add);
			return !gone.isEmpty();
		});
		// Exactly one ball must go, and it must be one of the carriers, so the prop's effect is
		// known to come from that ball.
		assertEquals(1, gone.size());
		assertTrue(carriers.contains(gone.get(0)));
		// A settle only, so the prop's own shots and removals finish before the carriers are
		// cleared.
		shootAt(null);
		gl(() -> {
			// The remaining carriers lose the prop again, so it cannot go off a second time later
			// in the test.
			for (Ball ball : carriers)
				ball.activateProp(PROP_TYPE.NoProp, true, -1);
		});
	}

	/**
	 * Balls k.. of the frontmost row of touching balls well on the track become new balls of
	 * these colours where they stood; returns k.
	 */
	int arrange(int... colours) throws Exception {
		int[] at = { -1 };
		waitFor(() -> {
			// Searches from the front for the first k whose ball is past index 100 and whose run
			// of n balls spans exactly (n - 1) * SPACING. For the 8 colours of the match test,
			// that is 7 * SPACING with no gap.
			for (at[0] = balls.size() - colours.length; at[0] >= 0; at[0]--)
				if (balls.get(at[0]).getIndex() > 100 && balls.get(at[0] + colours.length - 1)
						.getIndex() - balls.get(at[0]).getIndex() == (colours.length - 1) * Ball.SPACING)
					return true;
			return false;
		}, 20);
		int k = at[0];
		gl(() -> {
			for (int j = 0; j < colours.length; j++) {
				Ball ball = RollEngine.obtainBall(colours[j]);
				// Each new ball takes the index of the ball it replaces, and placeBall puts it on
				// the track there, so the chain's spacing is unchanged.
				ball.shift(balls.get(k + j).getIndex());
				engine.placeBall(ball);
				balls.set(k + j, ball);
			}
		});
		return k;
	}

	void load(int colour) throws Exception {
		ArrayList<Ball> loaded = field(frog, "loadedBalls");
		gl(() -> {
			loaded.set(0, RollEngine.obtainBall(colour));
			frog.refreshPositions(false);
		});
	}

	static Object get(Object owner, String name) {
		// Wraps the checked exception so the helper can be used inside lambdas that cannot throw.
		try {
			return field(owner, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/**
	 * The rear ball's index. It falls while the chain rolls back and stays fixed while paused.
	 */
	int rear() throws Exception {
		return gl(() -> balls.getFirst().getIndex());
	}
	@Test
	public void backPauseAndSlowPropsActForAWhileWhenTheirBallVanishes() throws Exception {
		vanish(PROP_TYPE.BackProp);
		// The back prop sends the chain backwards: within half a second the rear index has
		// dropped. Within 3 the normal state returns.
		assertEquals(EngineState.BackState, manager.getState());
		int at = rear();
		Thread.sleep(500);
		assertTrue(rear() < at);
		waitFor(() -> manager.getState() == EngineState.NormalState, 3);

		vanish(PROP_TYPE.PauseProp);
		// While paused the rear ball does not move for half a second. Within 4 the normal state
		// returns.
		assertEquals(EngineState.PauseState, manager.getState());
		at = rear();
		Thread.sleep(500);
		assertEquals(at, rear());
		waitFor(() -> manager.getState() == EngineState.NormalState, 4);

		vanish(PROP_TYPE.SlowProp);
		assertEquals(EngineState.SlowState, manager.getState());
		waitFor(() -> manager.getState() == EngineState.NormalState, 6);
		// Special shot, wildcard removal, pop, then each state prop's own effect.
		assertTrue(played.containsAll(List.of(12, 7, 14, 6, 1, 0)));
	}

	@Test
	public void clearColourAndLightBombPropsArmTheLauncher() throws Exception {
		// Clear colour: a light ball that clears every ball of the colour it hits.
		vanish(PROP_TYPE.ClearAllColorProp);
		// The clear-colour prop puts a light ball in the launcher's front slot.
		assertTrue(((Ball) gl(() -> ((List<?>) field(frog, "loadedBalls")).get(0))).isLightBall());
		// Paused, so that no ball rolls in meanwhile.
		gl(() -> manager.setState(EngineState.PauseState));
		Ball hit = balls.get(nearest());
		List<Ball> before = gl(() -> new ArrayList<Ball>(balls));
		List<List<Ball>> matchable = new ArrayList<List<Ball>>();
		// Before the shot, lists the matchable balls of each of the four colours, so the removed
		// set can be compared with exactly one colour's list.
		for (int c = 0; c < 4; c++) {
			int colour = c;
			matchable.add(gl(() -> before.stream().filter(b -> b.getColorIndex() == colour
					&& b.isMatchable()).collect(Collectors.toList())));
		}
		tap(hit.getX(), hit.getY());
		waitFor(() -> !balls.containsAll(before), 3);
		List<Ball> gone = gl(() -> before.stream().filter(b -> !balls.contains(b))
				.collect(Collectors.toList()));
		// Everything that went is every matchable ball of the hit ball's colour, in chain order,
		// and nothing else.
		assertEquals(matchable.get(gone.get(0).getColorIndex()), gone);
		shootAt(null);

		// Light bomb: the launcher's lightning removes the balls it is aimed at.
		vanish(PROP_TYPE.LightBombProp);
		// The light bomb puts the launcher in its fire state. The aimed ball must be gone within
		// 120 frames.
		assertEquals("fireState", get(frog, "state").toString());
		Ball aimed = balls.get(nearest());
		assertTrue(shootWatching(aimed, 120, () -> !balls.contains(aimed)));
		waitFor(() -> !frog.isFiring(), 5);
		assertTrue(played.containsAll(List.of(3, 13)));
	}

	@Test
	public void aimAndArrowPropsArmTheLauncher() throws Exception {
		// Aim: the aim line shows for a while.
		vanish(PROP_TYPE.AimProp);
		// The aim prop sets the flash timer above 5, so the aim line stays up for that long.
		assertTrue((float) get(frog, "flashTimer") > 5);

		// Arrow: arrow shots fly on through the chain, removing each ball they touch.
		vanish(PROP_TYPE.ArrowProp);
		assertEquals("arrowState", get(frog, "state").toString());
		Ball first = balls.get(nearest());
		// The arrow must have removed the first ball and still be flying as an arrow ball in the
		// same frame, which shows it went on through the chain.
		boolean flewOn = shootWatching(first, 120, () -> !balls.contains(first)
				&& frog.getFlyingBall() != null && frog.getFlyingBall().isArrowBall());
		waitFor(() -> frog.getFlyingBall() == null, 3);
		assertTrue(flewOn);
		// The removals of props score their balls, but are no combo.
		assertTrue(ScoreStats.getScore() > 0 && ScoreStats.getCurrentCombo() == 0);
		assertTrue(played.contains(19));
	}

	@Test
	public void matchesCombosChainsAndBonusesCountAndThePassOverlayShowsThem() throws Exception {
		// The frontmost touching run is laid as 3 0 0 1 1 0 0 2, and a 1 is fired at the second 1
		// (k + 4).
		int k = arrange(3, 0, 0, 1, 1, 0, 0, 2);
		load(1);
		shootAt(balls.get(k + 4));
		// The text effect for the match has started and has not finished yet.
		assertFalse(TextEffects.getInstance().isFinished());
		// Three of colour 1 went; the two pairs of colour 0 close the gap and go as a chain.
		waitFor(() -> ScoreStats.getChain() == 2, 5);
		// 60 for the three 1s plus 160 for the four 0s that met over the gap.
		assertEquals(60 + 160, ScoreStats.getScore());
		assertEquals(1, ScoreStats.getCombo());

		// A 2 fired into 1 2 2 3 makes a second match in a row: the current combo reaches 2 and
		// the score grows by 90.
		k = arrange(1, 2, 2, 3);
		load(2);
		shootAt(balls.get(k + 2));
		waitFor(() -> ScoreStats.getCurrentCombo() == 2, 3);
		assertEquals(60 + 160 + 60 + 30, ScoreStats.getScore());
		// A shot that matches nothing ends the combo; the best stays.
		k = arrange(0, 1, 0);
		load(3);
		// A 3 fired at the middle of 0 1 0 matches nothing and resets the current combo. The best
		// combo of 2 is still shown on the pass overlay.
		shootAt(balls.get(k + 1));
		assertEquals(0, ScoreStats.getCurrentCombo());

		// A bonus target (EngineManager puts it on layer 1) is worth 100 and 10 coins.
		set(manager, "targetWait", 0f);
		waitFor(() -> !SpriteLayer.getLayer(1).getSprites().isEmpty(), 2);
		Target target = gl(() -> (Target) SpriteLayer.getLayer(1).getSprites().getFirst());
		// The target is placed 90 straight above the launcher, so the shot aimed at it reaches it.
		target.setPosition(frog.getPosX(), frog.getPosY() + 90);
		int score = ScoreStats.getScore();
		tap(target.getX(), target.getY());
		waitFor(() -> target.isTaken(), 2);
		assertEquals(score + 100, ScoreStats.getScore());
		assertEquals(10, ScoreStats.getCoins());

		int gold = ProgressStore.getInstance().getGold();
		gl(() -> manager.setState(EngineState.GamePassState));
		waitFor(() -> "pass".equals(get(screen, "state").toString()), 3);
		Object pass = field(screen, "passScreen");
		int[] shown = new int[4];
		int i = 0;
		for (String font : new String[] { "comboFont", "chainFont", "scoreFont", "coinFont" })
			shown[i++] = field(field(pass, font), "value");
		assertEquals(List.of(2, 2, ScoreStats.getScore(), 10),
				List.of(shown[0], shown[1], shown[2], shown[3]));
		// A pass adds the coins plus the score divided by 100 to the gold, in integer division.
		assertEquals(gold + 10 + ScoreStats.getScore() / 100, ProgressStore.getInstance().getGold());
		assertTrue(played.containsAll(List.of(2, 8, 10, 15, 19)));
	}

	@Test
	public void eventsPlayTheirEffectsAndMusicObeysTheSettings() throws Exception {
		// Swap (touch down and up on the launcher) when the loaded colours differ.
		ArrayList<Ball> loaded = field(frog, "loadedBalls");
		// The back ball gets the next colour round the four, (front + 1) % 4, so a swap actually
		// happens and plays its effect, which must be the only sound so far.
		gl(() -> loaded.set(1, RollEngine.obtainBall((loaded.get(0).getColorIndex() + 1) % 4)));
		tap(frog.getPosX(), frog.getPosY());
		assertEquals(List.of(5), played);

		// There is no sound device here: the game's track 0 is one that tells if it plays.
		boolean[] on = { false };
		IntMap<Music> tracks = field(MarbleGame.audio, "tracks");
		tracks.put(0, (Music) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Music.class }, (proxy, method, args) -> {
					// Any call to play turns the flag on. Any other call except isPlaying turns it
					// off, and isPlaying returns the flag, so the track looks as playing as it
					// really is.
					on[0] = method.getName().equals("isPlaying") ? on[0] : method.getName().equals("play");
					return method.getName().equals("isPlaying") ? on[0] : null;
				}));
		UiLayout pause = field(field(screen, "pauseScreen"), "uiStage");
		// Opens the pause overlay. Resuming there must start track 0.
		tap(753 + 10, 435 + 10);
		tap(pause, "resume");
		assertTrue(on[0]);

		// Music and sound off on the pause overlay: the music stops, effects stay silent.
		tap(753 + 10, 435 + 10);
		tap(pause, "music");
		tap(pause, "sound");
		// Music off has stopped the track, and both settings read off.
		assertFalse(on[0] || ProgressStore.getInstance().isMusicOn()
				|| ProgressStore.getInstance().isSoundOn());
		tap(pause, "resume");
		assertFalse(on[0]);
		IntMap<?> sounds = field(MarbleGame.audio, "sounds");
		// The effect map is cleared, so a sound that plays while sound is off would show up as a
		// new entry.
		gl(() -> sounds.clear());
		shootAt(balls.get(nearest()));
		// The effect is still asked for (it is recorded), but with sound off it adds no entry to
		// the map.
		assertTrue(played.contains(19) && sounds.size == 0);

		tap(753 + 10, 435 + 10);
		tap(pause, "music");
		tap(pause, "sound");
		tap(pause, "resume");
		assertTrue(on[0]);
		shootAt(balls.get(nearest()));
		// With sound on again, the same shot's effect is back in the map.
		assertTrue(sounds.containsKey(19));

		// The level's dispenser puts props on the balls, more often with the shop's upgrades.
		set(engine, "physics", dispenser);
		// Every upgrade level set to 5, with the dispenser restored, must soon give some ball on
		// the chain a prop.
		BallPhysics.applyLevels(new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5 });
		waitFor(() -> balls.stream().anyMatch(Ball::isEffectBall), 20);
	}
}

/*
 * Checks game rules that need no window. It covers how ScoreStats turns removals into points and
 * keeps its combo, chain, coin and gap counters, how EngineManager's timed states fall back to
 * normal, and how BallPhysics hands props to a PropListener. ScoreStats and
 * BallPhysics.applyLevels are used statically, so each test sets that shared state up first.
 */
package com.bratetra.marble;

import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.EngineManager;
import com.bratetra.marble.engine.RollEngine.EngineState;
import com.bratetra.marble.prop.BallPhysics;
import com.bratetra.marble.prop.PropListener;
import com.bratetra.marble.score.ScoreStats;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of score, props and timed states; no window needed. */
public class ScoreTest {

	@Test
	public void matchesRaiseTheComboChainsMultiplyAndPropsLeaveTheComboAlone() {
		// startLevel comes first so the running combo starts from nothing; a first match then
		// earns 20 a ball, 3 × 20 = 60.
		ScoreStats.startLevel();
		assertEquals(60, ScoreStats.addRemoval(3, 0, true));
		// The second match in a row adds 30 to its 4 × 20 = 80 and raises the running combo to 2.
		assertEquals(80 + 30, ScoreStats.addRemoval(4, 0, true));
		assertEquals(2, ScoreStats.getCurrentCombo());
		// A bomb's or lightning's removal scores its balls, nothing more.
		assertEquals(40, ScoreStats.addRemoval(2, 0, false));
		assertEquals(2, ScoreStats.getCurrentCombo());
		// Chain reactions: 20 a ball times the chain length, the combo untouched.
		assertEquals(4 * 20 * 2, ScoreStats.addRemoval(4, 1, true));
		assertEquals(3 * 20 * 3, ScoreStats.addRemoval(3, 2, true));
		assertEquals(2, ScoreStats.getCurrentCombo());
		// After breakCombo the next match counts as a first one again and earns 60 without the
		// extra 30.
		ScoreStats.breakCombo();
		assertEquals(60, ScoreStats.addRemoval(3, 0, true));
		ScoreStats.addBonus(100);
		ScoreStats.addGap();
		// The total is every returned value plus the bonus of 100; addGap counts a gap but adds no
		// points.
		assertEquals(60 + 110 + 40 + 160 + 180 + 60 + 100, ScoreStats.getScore());
		// Best combo 2 and longest chain 3 are kept apart from the running combo.
		assertEquals(Arrays.asList(2, 3, 10, 1), Arrays.asList(ScoreStats.getCombo(),
				ScoreStats.getChain(), ScoreStats.getCoins(), ScoreStats.getGap()));
		// resetScore clears only the points and the records survive; resetStats is what zeroes
		// them and the running combo.
		ScoreStats.resetScore();
		assertEquals(0, ScoreStats.getScore());
		assertEquals(2, ScoreStats.getCombo());
		ScoreStats.resetStats();
		assertEquals(Arrays.asList(0, 0, 0, 0, 0), Arrays.asList(ScoreStats.getCombo(),
				ScoreStats.getCurrentCombo(), ScoreStats.getChain(), ScoreStats.getCoins(),
				ScoreStats.getGap()));
	}

	@Test
	public void slowPauseAndBackLastTheirTimeThenTheChainRollsOnNormally() {
		// Each timed state is checked 0.1 seconds before and after its length: Slow 6, Pause 4 and
		// Back 3 seconds.
		EngineManager manager = new EngineManager();
		EngineState[] states = { EngineState.SlowState, EngineState.PauseState, EngineState.BackState };
		int[] times = { 6, 4, 3 };
		for (int i = 0; i < 3; i++) {
			manager.setState(states[i]);
			manager.update(times[i] - 0.1f);
			assertEquals(states[i], manager.getState());
			manager.update(0.2f);
			assertEquals(EngineState.NormalState, manager.getState());
		}
		// A new state ends the timer of the one before: no later fall back to normal.
		manager.setState(EngineState.SlowState);
		manager.setState(EngineState.OverState);
		// 10 seconds is well past Slow's 6, so a leftover Slow timer would have shown here.
		manager.update(10);
		assertEquals(EngineState.OverState, manager.getState());
	}

	/** The calls one dispenser makes in draws of 4 seconds each; freed: props forgotten at once. */
	private List<Object[]> dispense(int level, int draws, boolean freed) {
		int[] levels = new int[9];
		Arrays.fill(levels, level);
		BallPhysics.applyLevels(levels);
		BallPhysics physics = new BallPhysics();
		List<Object[]> calls = new ArrayList<Object[]>();
		Ball ball = new Ball(0, 0);
		// The active SlowProp stands for a prop waiting on the board; removeBodies on this ball
		// frees that slot.
		ball.activateProp(Ball.PROP_TYPE.SlowProp, true, -1);
		LinkedList<Ball> gone = new LinkedList<Ball>(Arrays.asList(ball));
		// The proxy records the method name and its first two arguments, which the checks read as
		// duration and id.
		physics.addListener((PropListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PropListener.class }, (proxy, method, args) -> {
					calls.add(new Object[] { method.getName(), args[0], args[1] });
					if (freed)
						physics.removeBodies(gone);
					return null;
				}));
		// 3.9 seconds is short of the first 4-second draw, so nothing may have come yet.
		physics.step(3.9f);
		assertTrue(calls.isEmpty());
		for (int i = 0; i < draws; i++)
			physics.step(4);
		return calls;
	}

	@Test
	public void propsComeWithTheirTimesAtMostThreeWaitingAndUpgradesRaiseTheirChance() {
		List<Object[]> calls = dispense(5, 400, true);
		List<String> kinds = new ArrayList<String>();
		List<Object> ids = new ArrayList<Object>();
		for (Object[] call : calls) {
			if (!kinds.contains(call[0]))
				kinds.add((String) call[0]);
			assertTrue(!ids.contains(call[2]));
			ids.add(call[2]);
			int duration = call[0].equals("applySlowProp") ? 6 : call[0].equals("applyPauseProp") ? 4
					: call[0].equals("applyBackProp") ? 3 : 0;
			assertEquals(duration, call[1]);
		}
		assertEquals(9, kinds.size());
		// Level 5 gives 80%, level 0 (or below) 30% (clear colour stays at 30%).
		assertTrue(calls.size() > 260);
		assertTrue(dispense(-1, 400, true).size() < 160);
		// While three props wait on balls only refresh (it goes to the launcher) is handed out,
		// until half a minute has passed since the first.
		calls = dispense(5, 7, false);
		int onBalls = 0;
		for (Object[] call : calls)
			onBalls += call[0].equals("applyRefreshProp") ? 0 : 1;
		assertTrue(onBalls <= 3);
		// Sixty draws run 240 seconds, past the half minute, so more than seven calls must arrive.
		assertTrue(dispense(5, 60, false).size() > 7);
	}
}

/*
 * Hands out props on a timer. step advances a private clock and drops handed-out entries older
 * than PROP_LIFE. Every DRAW_TIME seconds it draws one of nine kinds evenly and keeps it with that
 * kind's chance. It then calls every listener with the same id, so they can tell the copies apart.
 * handedOut holds only times, not balls, so both expiry and removeBodies free the oldest slot,
 * whichever prop actually went away. The chances table is static, so applyLevels changes it for
 * every dispenser at once.
 */
package com.bratetra.marble.prop;

import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.EngineManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Random;

/**
 * The prop dispenser of one engine. Every few seconds of play it draws a prop kind and, with that
 * kind's chance, has its listeners put the prop on a ball (refresh goes to the frog instead). The
 * shop's upgrades raise the chances. At most three props wait on the balls at once; one is
 * forgotten when a ball carrying it vanishes, or half a minute after it was handed out (its ball
 * may have gone another way, or the level restarted).
 */
public class BallPhysics {
	/* Prop kinds, in the order of the shop's upgrade rows (a ninth row, gold, is no prop). Clear
	 * colour has no row. */
	private static final int SLOW = 0, PAUSE = 1, BACK = 2, ARROW = 3, LIGHTNING = 4, BOMB = 5,
			UNIVERSAL = 6, AIM = 7, CLEAR_COLOR = 8;
	private static final int KINDS = 9;
	/**
	 * The shop rows that set a chance; CLEAR_COLOR, index 8, keeps BASE_CHANCE.
	 */
	private static final int UPGRADE_ROWS = 8;

	private static final float BASE_CHANCE = 0.3f;
	/* Each upgrade level adds 10% to its prop's chance. */
	private static final float LEVEL_CHANCE = 0.1f;
	/* Seconds between two draws. */
	private static final float DRAW_TIME = 4;
	private static final int MAX_PROPS = 3;
	private static final float PROP_LIFE = 30;

	/* The props that this dispenser puts on balls. */
	private static final EnumSet<Ball.PROP_TYPE> BALL_PROPS = EnumSet.of(Ball.PROP_TYPE.SlowProp,
			Ball.PROP_TYPE.PauseProp, Ball.PROP_TYPE.BackProp, Ball.PROP_TYPE.ArrowProp,
			Ball.PROP_TYPE.LightBombProp, Ball.PROP_TYPE.BombProp, Ball.PROP_TYPE.AimProp,
			Ball.PROP_TYPE.ClearAllColorProp);

	/**
	 * Shared by all instances and by every level until applyLevels changes it.
	 */
	private static float[] chances = new float[KINDS];

	static {
		Arrays.fill(chances, BASE_CHANCE);
	}

	private ArrayList<PropListener> listeners = new ArrayList<PropListener>();
	/* When each prop still waiting on a ball was handed out, oldest first. */
	private LinkedList<Float> handedOut = new LinkedList<Float>();
	private float clock = 0;
	private float drawTimer = 0;
	private int nextId = 0;
	private Random random = new Random();

	/**
	 * levels are the shop's upgrade levels, rows Slow, Pause, Back, Arrow, Lightning, Bomb,
	 * Universal, Aim, Gold; a negative level counts as 0.
	 */
	public static void applyLevels(int[] levels) {
		// levels needs at least eight entries. A Bomb upgrade of 2 gives 0.3 + 0.1 * 2 = 0.5, so a
		// draw that picks the bomb keeps it half the time.
		for (int i = 0; i < UPGRADE_ROWS; i++) {
			chances[i] = BASE_CHANCE + LEVEL_CHANCE * Math.max(0, levels[i]);
		}
	}

	public void addListener(PropListener listener) {
		listeners.add(listener);
	}

	/**
	 * Forgets the props of the balls that leave the track.
	 */
	public void removeBodies(LinkedList<Ball> balls) {
		for (Ball ball : balls) {
			// Each ball carrying one of the tracked props frees one slot, oldest first. A ball
			// with the refresh prop or no prop frees nothing, and the isEmpty test keeps more
			// removals than entries from throwing.
			if (!handedOut.isEmpty() && BALL_PROPS.contains(ball.getPropType())) {
				handedOut.removeFirst();
			}
		}
	}

	public void step(float delta) {
		clock += delta;
		// Entries were added in clock order, so once the head is young enough every later one is
		// too.
		while (!handedOut.isEmpty() && clock - handedOut.getFirst() > PROP_LIFE) {
			handedOut.removeFirst();
		}

		drawTimer += delta;
		if (drawTimer < DRAW_TIME) {
			return;
		}
		// Resetting to zero rather than subtracting DRAW_TIME drops any overshoot, so draws come a
		// little more than four seconds apart.
		drawTimer = 0;

		int kind = random.nextInt(KINDS);
		// Two random draws: first the kind, 0 to 8 evenly, then keep it when nextFloat falls below
		// its chance. A given prop's overall chance per draw is one ninth of its entry.
		if (random.nextFloat() >= chances[kind]) {
			return;
		}
		// The refresh prop does not sit on a ball, so it neither counts toward MAX_PROPS nor is
		// ever blocked by it.
		if (kind != UNIVERSAL) {
			if (handedOut.size() >= MAX_PROPS) {
				return;
			}
			handedOut.add(clock);
		}
		// The id advances only when a prop is actually given, so given props get consecutive ids.
		int id = nextId++;
		for (PropListener listener : listeners) {
			give(listener, kind, id);
		}
	}

	private void give(PropListener listener, int kind, int id) {
		switch (kind) {
		case SLOW:
			// Lasting props pass their time in seconds from EngineManager; the others pass 0.
			listener.applySlowProp(EngineManager.SLOW_TIME, id);
			break;
		case PAUSE:
			listener.applyPauseProp(EngineManager.PAUSE_TIME, id);
			break;
		case BACK:
			listener.applyBackProp(EngineManager.BACK_TIME, id);
			break;
		case ARROW:
			listener.applyArrowProp(0, id);
			break;
		case LIGHTNING:
			listener.applyLightBombProp(0, id);
			break;
		case BOMB:
			listener.applyBombProp(0, id);
			break;
		case UNIVERSAL:
			listener.applyRefreshProp(0, id);
			break;
		case AIM:
			listener.applyAimProp(0, id);
			break;
		case CLEAR_COLOR:
			listener.applyClearColorProp(0, id);
			break;
		}
	}
}

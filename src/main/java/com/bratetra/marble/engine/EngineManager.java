/*
 * Keeps the level's shared play state and the bonus-target clock. update must run every frame for
 * timed states to expire and for targets to appear. The engine list is static, so every
 * EngineManager sees the same engines, and clear empties it along with this instance's state.
 */
package com.bratetra.marble.engine;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.tool.SpriteLayer;
import com.bratetra.marble.tool.Target;

import java.util.ArrayList;

/**
 * Holds the engines of the level (one per track) and the state they share. Slow, pause and back
 * last a while and then give way to the normal state. While the level is played, a bonus target
 * appears now and then on SpriteLayer layer 1, where RollEngine looks for it; popping balls
 * brings the next one sooner.
 */
public class EngineManager {
	/* Seconds that the slow, pause and back states last. */
	public static final int SLOW_TIME = 6;
	public static final int PAUSE_TIME = 4;
	public static final int BACK_TIME = 3;

	/* Seconds of play before the next bonus target, less one for each popped ball. */
	private static final float TARGET_WAIT = 20;

	/**
	 * Static: shared by all instances and only emptied by clear.
	 */
	private static ArrayList<RollEngine> engines = new ArrayList<RollEngine>();

	private RollEngine.EngineState state = RollEngine.EngineState.TitleState;
	/* Time left in a timed state; 0 when the state is not timed. */
	private float stateTime = 0;
	private float targetWait = TARGET_WAIT;
	private Sprite targetSprite;

	public static ArrayList<RollEngine> getEngines() {
		return engines;
	}

	/**
	 * The image of the bonus targets; none appear until it is set.
	 */
	public void setTargetSprite(Sprite sprite) {
		targetSprite = sprite;
	}

	/**
	 * Drops the engines and targets of the previous level; the next level starts with its title
	 * run.
	 */
	public void clear() {
		engines.clear();
		state = RollEngine.EngineState.TitleState;
		stateTime = 0;
		targetWait = TARGET_WAIT;
		SpriteLayer.getLayer(1).clear();
	}

	public void add(RollEngine engine) {
		engines.add(engine);
	}

	public void update(float delta) {
		// PauseState sets 4 s; once the frame deltas have used it up, the state falls back to
		// NormalState. Untimed states hold 0 and skip this.
		if (stateTime > 0) {
			stateTime -= delta;
			if (stateTime <= 0) {
				stateTime = 0;
				state = RollEngine.EngineState.NormalState;
			}
		}

		if (isPlaying() && targetSprite != null) {
			// The wait only runs while playing, so the title run and roll-in do not count.
			targetWait -= delta;
			// One target at a time: the next waits until the last was taken or went away.
			if (targetWait <= 0 && SpriteLayer.getLayer(1).getSprites().isEmpty()) {
				// While a target is still up, the wait keeps falling below 0, so the next target
				// appears on the first frame the layer is empty.
				targetWait = TARGET_WAIT;
				// A copy per target, so targets do not share scale or colour. Each lands at least
				// 100 units inside the 800 x 480 world.
				SpriteLayer.getLayer(1).add(new Target(new Sprite(targetSprite),
						MathUtils.random(100f, 700f), MathUtils.random(100f, 380f)));
			}
		}
	}

	public RollEngine.EngineState getState() {
		return state;
	}

	/**
	 * Slow, pause and back start their timer; any other state ends a running one.
	 */
	public void setState(RollEngine.EngineState newState) {
		// Setting a timed state again restarts its full time: SlowState during slow gives another
		// 6 s.
		state = newState;
		switch (newState) {
		case SlowState:
			stateTime = SLOW_TIME;
			break;
		case PauseState:
			stateTime = PAUSE_TIME;
			break;
		case BackState:
			stateTime = BACK_TIME;
			break;
		default:
			stateTime = 0;
			break;
		}
	}

	/**
	 * The chain is on the track and in the player's hands: not in the title run or roll-in, and
	 * not once the level is lost or won.
	 */
	public boolean isPlaying() {
		switch (state) {
		case NormalState:
		case SlowState:
		case FastState:
		case PauseState:
		case BackState:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The frog may fire whenever the level is played.
	 */
	public boolean isReady() {
		return isPlaying();
	}

	/**
	 * New balls come only while the chain moves forward, not while it is paused or rolls back.
	 */
	public boolean canSpawn() {
		// Title and roll-in are already out through isPlaying; pause and back stop the spawning as
		// well.
		return isPlaying() && state != RollEngine.EngineState.PauseState
				&& state != RollEngine.EngineState.BackState;
	}

	/**
	 * A popped ball brings the next bonus target a second nearer.
	 */
	public void recordBall(Ball ball) {
		// Five balls popped at once bring 20 s down to 15. The wait may go below 0; the reset to
		// TARGET_WAIT drops the excess.
		targetWait -= 1;
	}
}

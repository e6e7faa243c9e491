/*
 * Holds one marble's colour, prop, position and motion state, with the small timers that pace its
 * moves. Three motions use it: placement on the track (shift, setPoint), a shot (launch, then move
 * and advance until isFinished or stopMotion), and a knock-back (startFlight, then advance(delta,
 * dir) with getMoveDistance until flight reaches 0). update both animates and tells rest by
 * comparing the position with the one seen on the previous call, so it is meant to run once a
 * frame. The sprites and marker are static and must be set before any ball is drawn.
 */
package com.bratetra.marble.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.engine.TrackSegment;
import com.bratetra.marble.event.FrogEventListener;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.Geometry;

/**
 * A marble of one colour. On a track its index is the number of its track point, and x, y and
 * angle are that point's; touching neighbours are SPACING indices apart. A ball shot by the
 * frog flies from its launch origin along its angle until it hits the chain or leaves the board.
 * A ball may carry one prop: the launcher's ArrowBall, LightBall and UniversalProp change how a
 * shot acts, the others act when their ball vanishes.
 */
public class Ball {
	/** Index distance between the centres of touching balls: the diameter, 32 world units. */
	public static final int SPACING = 32;
	/** Colours the level spawns, 4 to 6; colour indices run from 0 to colorCount - 1. */
	public static int colorCount = 6;
	/**
	 * Told of a bonus by onLinked; it may stay null, which onLinked checks.
	 */
	public static FrogEventListener eventListener;

	/* The aim line takes the colour of the next shot; the Ball1..Ball6 images are these colours. */
	private static final Color[] TINTS = { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE,
			Color.PURPLE, Color.WHITE };
	/* Frames a second of the animation run by update, and track indices per frame when rolling. */
	private static final float FRAME_RATE = 12;
	/**
	 * setPoint sets the frame to index / ROLL_STEP, so the image moves on one frame every 4 track
	 * points: index 37 shows frame 9.
	 */
	private static final int ROLL_STEP = 4;
	/* Seconds between the steps of a shot, a link's pull and a knock-back. */
	private static final float STEP_TIME = 0.015f;
	/* A shot moves this far for each advance(1), and is done beyond SHOT_RANGE. */
	private static final float SHOT_STEP = 8;
	/**
	 * With SHOT_STEP 8, 125 advance(1) calls reach exactly 1000, which isFinished does not yet
	 * count as done; the 126th ends the shot.
	 */
	private static final float SHOT_RANGE = 1000;
	/* A knock-back moves the ball back KNOCK_BACK indices, at most KNOCK_STEP a step. */
	private static final int KNOCK_BACK = 64;
	/**
	 * A knock-back of 64 at most 8 a step takes 8 moves.
	 */
	private static final int KNOCK_STEP = 8;

	/**
	 * Shared by every ball and indexed by colour; renderScaled sets origin, rotation and scale on
	 * each draw because all balls of a colour share these sprite objects.
	 */
	private static Sprite[][] sprites;
	private static Sprite marker;

	private int color;
	private PROP_TYPE propType = PROP_TYPE.NoProp;
	private int index = 0;
	/**
	 * prevX and prevY have two readers: update compares them to tell rest, and bounce moves the
	 * ball back to them.
	 */
	private float x, y, angle, prevX, prevY;
	private float originX, originY, distance;
	private boolean launched = false;
	/* Indices the knock-back still has to move, negative; 0 when there is none. */
	private int flight = 0;
	private float stepTimer = 0;
	private TrackSegment segment;
	private float segmentTimer = 0;
	/* True while the ball slides into the chain after a hit. */
	private boolean blocked = false;
	private RollEngine engine;
	/**
	 * 0 runs the frame animation, 1 holds the current frame.
	 */
	private int state = 0;
	private int startFrame;
	private int frame;
	private float stateTime = 0;

	/**
	 * startFrame is the frame the animation starts from.
	 */
	public Ball(int color, int startFrame) {
		this.color = color;
		this.startFrame = startFrame;
		init();
	}

	/**
	 * Images per colour, each an array of animation frames.
	 */
	public static void setSprites(Sprite[][] ballSprites) {
		sprites = ballSprites;
	}

	/**
	 * Takes the marker drawn on balls that carry a prop.
	 */
	public static void setAssets(AssetLoader assets) {
		// The marker is one static sprite for all balls, so renderScaled sets its place and scale
		// on every draw.
		marker = assets.getSprite("stage", "star2");
		marker.setSize(16, 16);
		marker.setOriginCenter();
		marker.setColor(Color.DARK_GRAY);
	}

	/**
	 * Restarts the frame animation from the start frame.
	 */
	public void init() {
		state = 0;
		stateTime = 0;
		frame = startFrame;
	}

	/**
	 * State 0 runs the frame animation, 1 holds the current frame.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Runs the frame animation; returns true when the ball has come to rest, that is, it did not
	 * move since the last update.
	 */
	public boolean update(float delta) {
		if (state == 0) {
			stateTime += delta;
			// The frame comes from elapsed time, not from counting calls: startFrame 2 after 0.5 s
			// gives 2 + 6 = 8. It grows without bound; renderScaled wraps it.
			frame = startFrame + (int) (stateTime * FRAME_RATE);
		}
		// Rest is exact equality with the position stored on the previous call. Since that
		// position is overwritten here, a second call in the same frame always reports rest.
		boolean resting = x == prevX && y == prevY;
		prevX = x;
		prevY = y;
		return resting;
	}

	/**
	 * A new ball of the same colour, prop, position and frame, outside any pool.
	 */
	public Ball copy() {
		// Index, timers, shot and slide state are not carried over; the init in the constructor
		// sets the frame, which is then overwritten.
		Ball ball = new Ball(color, startFrame);
		ball.propType = propType;
		ball.x = x;
		ball.y = y;
		ball.angle = angle;
		ball.frame = frame;
		return ball;
	}

	/**
	 * Clears the track and flight state (index, timers, shot, knock-back, slide); colour, prop
	 * and position stay.
	 */
	public void reset() {
		index = 0;
		launched = false;
		distance = 0;
		flight = 0;
		stepTimer = 0;
		segment = null;
		segmentTimer = 0;
		blocked = false;
		engine = null;
		// prev is set to the current position, so the next update reports rest unless the ball
		// moves first.
		prevX = x;
		prevY = y;
	}

	public int getColorIndex() {
		return color;
	}

	public Color getTint() {
		return TINTS[color];
	}

	public PROP_TYPE getPropType() {
		return propType;
	}

	/**
	 * Puts the prop on the ball. Without force a ball that already carries a prop keeps it, and
	 * false is returned.
	 */
	public boolean activateProp(PROP_TYPE type, boolean force, int id) {
		// force is how BallPool clears a prop: it writes NoProp over whatever the ball carries.
		if (!force && propType != PROP_TYPE.NoProp) {
			return false;
		}
		propType = type;
		return true;
	}

	/**
	 * A universal ball: it matches any colour, and a shot of it removes the first ball it hits.
	 */
	public boolean isSpecial() {
		return propType == PROP_TYPE.UniversalProp;
	}

	/**
	 * A light ball: a shot of it clears every ball of the colour it hits.
	 */
	public boolean isLightBall() {
		return propType == PROP_TYPE.LightBall;
	}

	/**
	 * An arrow: a shot of it flies on, removing every ball it touches.
	 */
	public boolean isArrowBall() {
		return propType == PROP_TYPE.ArrowBall;
	}

	/**
	 * Any prop ball, drawn with its marker.
	 */
	public boolean isEffectBall() {
		return propType != PROP_TYPE.NoProp;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getPrevX() {
		return prevX;
	}

	public float getPrevY() {
		return prevY;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Moves the ball to {x, y, angle}, remembering where it was.
	 */
	public void setPosition(float[] pose) {
		prevX = x;
		prevY = y;
		x = pose[0];
		y = pose[1];
		angle = pose[2];
	}

	/**
	 * Places the ball on its track point {x, y, angle}; this ends a slide into the chain, and the
	 * frame follows the index so that the ball rolls.
	 */
	public void setPoint(float[] point) {
		setPosition(point);
		blocked = false;
		// The frame follows the track position, not time: index 40 gives frame 10, and negative
		// indices give negative frames, which renderScaled wraps.
		frame = index / ROLL_STEP;
	}

	/**
	 * Starts the slide into the chain from {x, y, rotation}; the ball holds the chain in front of
	 * it until the slide ends with setPoint.
	 */
	public void setPath(float[] path) {
		x = path[0];
		y = path[1];
		angle = path[2];
		// While blocked, isMatchable is false, so a sliding ball takes no part in a match.
		blocked = true;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setEngine(RollEngine engine) {
		this.engine = engine;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Moves the ball along the track by steps indices.
	 */
	public void shift(int steps) {
		index += steps;
	}

	/**
	 * Free indices between other, which lies behind, and this ball; negative when they overlap.
	 */
	public int gapTo(Ball other) {
		// index 100 and other at 60 give 100 - 60 - 32 = 8 free indices; 80 and 60 give -12.
		return index - other.index - SPACING;
	}

	/**
	 * Touching or overlapping on the track.
	 */
	public boolean isContiguousWith(Ball other) {
		// Symmetric, and a gap of exactly 32 (just touching) counts.
		return Math.abs(index - other.index) <= SPACING;
	}

	/**
	 * This ball follows other with a gap between them: the two are the ends of a gap in the
	 * chain.
	 */
	public boolean isNeighborOf(Ball other) {
		// Directional and strict: 100 against 60 is true (40 > 32), 60 against 100 false, and
		// exactly 32 apart is false.
		return index - other.index > SPACING;
	}

	/**
	 * The ball has rolled onto the track, so its removal pops and counts.
	 */
	public boolean hasEffect() {
		// Negative indices lie before the first track point, where Track.getPointAt clamps them.
		return index >= 0;
	}

	/**
	 * On the track and not sliding in.
	 */
	public boolean isMatchable() {
		return index >= 0 && !blocked;
	}

	public boolean isPastEnd(int length) {
		return index > length;
	}

	/**
	 * Within a diameter of the other ball.
	 */
	public boolean overlaps(Ball other) {
		// Strict: centres exactly 32 apart do not overlap.
		return Vector2.dst(x, y, other.x, other.y) < SPACING;
	}

	public boolean overlapsShape(Circle shape) {
		// SPACING / 2 is integer division, 16, the ball's radius.
		return Vector2.dst(x, y, shape.x, shape.y) < shape.radius + SPACING / 2;
	}

	public float distanceTo(float[] point) {
		return Vector2.dst(x, y, point[0], point[1]);
	}

	public float distanceToBall(Ball other) {
		return Vector2.dst(x, y, other.x, other.y);
	}

	public void setSegment(TrackSegment segment) {
		this.segment = segment;
	}

	/**
	 * True every segment time, when the chain is to move by getOffset.
	 */
	public boolean updateTimer(float delta) {
		segmentTimer += delta;
		// The timer must pass the segment time, and what it passes by is dropped. A segment must
		// be set first, since reset leaves it null.
		if (segmentTimer <= segment.getTime()) {
			return false;
		}
		segmentTimer = 0;
		return true;
	}

	public int getOffset() {
		// Needs a segment set, like updateTimer.
		return segment.getSteps();
	}

	/**
	 * Starts a shot from where the ball is.
	 */
	public void launch() {
		// The shot starts from wherever the ball stands at launch; distance counts from this
		// point.
		originX = x;
		originY = y;
		distance = 0;
		stepTimer = 0;
		launched = true;
	}

	public float getOriginX() {
		return originX;
	}

	public float getOriginY() {
		return originY;
	}

	/**
	 * How far the shot has flown from its origin.
	 */
	public float getDistance() {
		return distance;
	}

	private boolean step(float delta) {
		stepTimer += delta;
		// At most one step per call, and the overshoot is dropped: at 60 frames a second (0.0167 s
		// a frame) every call takes one step. Shots and knock-backs share this timer.
		if (stepTimer < STEP_TIME) {
			return false;
		}
		stepTimer = 0;
		return true;
	}

	/**
	 * True when the shot is due to take its next steps.
	 */
	public boolean move(float delta) {
		return step(delta);
	}

	/**
	 * Takes steps forward along the shot.
	 */
	public void advance(int steps) {
		// Only distance grows; x and y are left to whoever moves the ball.
		distance += steps * SHOT_STEP;
	}

	/**
	 * True when the ball is due to move by dir on the track; a knock-back counts dir off what it
	 * still has to move.
	 */
	public boolean advance(float delta, int dir) {
		if (!step(delta)) {
			return false;
		}
		// dir must be negative to use up the knock-back: flight -64 and dir -8 leave -56. min
		// stops at 0 on an overshoot: flight -4 and dir -8 give 4, clamped to 0.
		if (flight < 0) {
			flight = Math.min(0, flight - dir);
		}
		return true;
	}

	/**
	 * A shot is finished once out of range, a ball on the track once its knock-back is done.
	 */
	public boolean isFinished() {
		// A launched ball is judged by range alone; a track ball that was never knocked back has
		// flight 0 and counts as finished.
		if (launched) {
			return distance > SHOT_RANGE;
		}
		return flight == 0;
	}

	/**
	 * Ends the shot: the ball has reached the chain.
	 */
	public void stopMotion() {
		launched = false;
		distance = 0;
	}

	/**
	 * Starts a knock-back, which moves the ball back along the track.
	 */
	public void startFlight() {
		// The step timer restarts, so the first move waits a full STEP_TIME.
		flight = -KNOCK_BACK;
		stepTimer = 0;
	}

	/**
	 * The knock-back's next move, negative; 0 when there is none.
	 */
	public int getMoveDistance() {
		// flight -64 gives -8, -5 gives -5, and 0 gives 0.
		return Math.max(flight, -KNOCK_STEP);
	}

	/**
	 * The shot crossed the track; it goes back to where it was before.
	 */
	public void bounce() {
		// Only x and y go back; angle stays. prev is not updated, so a second bounce in a row
		// stays on the same point.
		x = prevX;
		y = prevY;
	}

	/**
	 * The shot passed through a gap in the chain.
	 */
	public void onLinked() {
		// The gap counts in ScoreStats even when no listener is set.
		ScoreStats.addGap();
		if (eventListener != null) {
			eventListener.onBonus();
		}
	}

	public void render(SpriteBatch batch, float delta) {
		renderScaled(batch, delta, 1);
	}

	public void renderScaled(SpriteBatch batch, float delta, float scale) {
		Sprite[] frames = sprites[color];
		// floorMod keeps negative frames in range: frame -2 with 10 frames shows frame 8.
		Sprite sprite = frames[Math.floorMod(frame, frames.length)];
		Geometry.place(sprite, x, y);
		sprite.setOriginCenter();
		sprite.setRotation(angle);
		sprite.setScale(scale);
		sprite.draw(batch);
		if (isEffectBall()) {
			Geometry.place(marker, x, y);
			// The marker takes the ball's scale but not its rotation.
			marker.setScale(scale);
			marker.draw(batch);
		}
	}

	public static enum PROP_TYPE {
		NoProp, ArrowBall, LightBall, UniversalProp, BackProp, PauseProp, SlowProp, ArrowProp,
		ClearAllColorProp, AimProp, LightBombProp, BombProp
	}
}

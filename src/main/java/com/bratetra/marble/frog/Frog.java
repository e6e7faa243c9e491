/*
 * Runs a marble launcher that holds two loaded balls, turns to face a touch point or preset
 * targets, fires a copy of the front ball, steps that flying ball each frame and draws the
 * launcher, the balls and the fire effect. Aiming sets the angle, and refreshPositions places both
 * loaded balls along it, then syncPosition snaps the launcher back to its home point. A private
 * TweenManager, advanced in update, drives position (type 6) and recoil radius (type 5) tweens
 * through FrogAccessor. The state field decides the ball offsets, what shoot does and which render
 * path runs. loadAssets must run before anything that calls refreshPositions, and setPosition,
 * setCamera, setListener and setEngineManager before touching bounds, rendering or shooting.
 */
package com.bratetra.marble.frog;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.EngineManager;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.event.FrogEventListener;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.Geometry;

import java.util.ArrayList;
import java.util.Random;

public class Frog {
	private FrogEventListener listener;
	private Sprite weaponBg, weaponBgAlt, weapon1, weapon2, currentWeapon, aimSprite;
	private Animation<Sprite> lightingAnimation, chargeAnimation;
	private Circle bounds;
	/**
	 * posX/posY is the current launcher point and homeX/homeY the rest point that syncPosition
	 * restores; rangeMin/rangeMax bound the horizontal slide in long aim.
	 */
	private float posX, posY, homeX, homeY, angle = 0, weaponBgX = 0, weaponBgY = 0, weaponBgAltX = 0, weaponBgAltY = 0,
			rangeMin, rangeMax;
	private boolean inLongAim, hasAimPoints;
	private ArrayList<Ball> loadedBalls = new ArrayList<Ball>(2), flyingBalls = new ArrayList<Ball>(1);
	/**
	 * Scratch triples of x, y and angle, reused so no arrays are made per frame; ballAimPos[2]
	 * also keeps the last shot angle that isAimedAt and renderEffects read.
	 */
	private float[] shotPos = new float[3], fireCirclePos = new float[3], scratchPos = new float[3],
			ballAimPos = new float[3], dragPos = new float[3];
	/**
	 * tiltAngle is reset to 0 by every refreshPositions call and set to 90 only in the default
	 * state.
	 */
	private float tiltAngle = 90, arrowTilt = tiltAngle;
	private FrogState state = FrogState.normalState;
	private int arrowShots = 0;
	private float flashTimer = 0;
	private TweenManager tweenManager;
	private SpriteBatch batch;
	private Random random = new Random();
	private EngineManager engineManager;
	private Circle activeTarget;
	private ArrayList<Circle> targets = new ArrayList<Circle>();
	private boolean animating = false;
	private Camera camera;
	/**
	 * stateTime is the clock for both effect animations, and idle stays true until a fire-state
	 * shot starts the lightning effect.
	 */
	float stateTime = 0;
	float radius = 0;
	boolean idle = true;
	ShapeRenderer shapeRenderer = new ShapeRenderer();

	/**
	 * @return the radius
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * @param r
	 *            the radius to set
	 */
	public void setRadius(float r) {
		// Shifts the launcher by r along the aim angle before the balls are placed;
		// refreshPositions then snaps it home, so only the ball placement keeps the offset. With
		// angle 90 and r = -6, cosDeg(0) = 1 moves posX 6 units left.
		radius = r;
		computeAnglePoint(posX, posY, angle, r, dragPos);
		posX = dragPos[0];
		posY = dragPos[1];
		Geometry.place(currentWeapon, dragPos[0], dragPos[1]);
		refreshPositions(false);
	}

	/**
	 * @return the posX
	 */
	public float getPosX() {
		return posX;
	}

	/**
	 * @return the posY
	 */
	public float getPosY() {
		return posY;
	}

	/**
	 * Values over 100 switch to long aim, facing 180 and sliding between the current x and the
	 * given value.
	 */
	public void setCharge(float value) {
		if (value > 100) {
			inLongAim = true;
			angle = 180;
			rangeMax = value;
			rangeMin = posX;
		} else
			inLongAim = false;
	}

	int targetStep = 0;

	/**
	 * After the first call targetStep stays at 1, so each later call overwrites weaponBgAlt's
	 * position with the newest point. weaponBg's keeps the launcher position from the first call.
	 */
	public void addTarget(float x, float y) {
		hasAimPoints = true;
		if (targetStep == 0) {
			weaponBgX = posX;
			weaponBgY = posY;
		} else if (targetStep == 1) {
			weaponBgAltX = x;
			weaponBgAltY = y;
			targetStep = 0;
		}
		// Each target is a 40-unit circle that aimAt hit-tests, and the first target added stays
		// the active one.
		targets.add(new Circle(x, y, 40));
		if(targets.size()>1)
			inLongAim = false;
		activeTarget = targets.get(0);
		targetStep++;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void loadAssets(AssetLoader assets) {
		weaponBg = assets.getSprite("effort", "weaponbg");
		weaponBgAlt = assets.getSprite("effort", "weaponbg");

		weapon1 = assets.getSprite("effort", "weapon1");
		weapon2 = assets.getSprite("effort", "weapon2");
		currentWeapon = weapon1;
		aimSprite = assets.getSprite("effort", "frog_aim");
		lightingAnimation = assets.getAnimation("LightingAnimation");
		chargeAnimation = assets.getAnimation("LightingAnimation");
		// A background with an x or y of 0 counts as unset, so it is neither placed here nor drawn
		// later.
		if (weaponBgX != 0 && weaponBgY != 0) {
			Geometry.place(weaponBg, weaponBgX, weaponBgY);

		}
		if (weaponBgAltX != 0 && weaponBgAltY != 0) {
			Geometry.place(weaponBgAlt, weaponBgAltX, weaponBgAltY);

		}
		Geometry.place(currentWeapon, posX, posY);
		aimSprite.setPosition(posX, posY - aimSprite.getHeight() / 2);
		refreshPositions(false);
	}

	enum FrogState {
		normalState, longAimState, lightingState, fireState, arrowState, clearState
	}

	public void setListener(FrogEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Two type-0 balls fill both slots at once because update, render and refreshPositions always
	 * index slots 0 and 1.
	 */
	public Frog() {
		loadedBalls.add(RollEngine.obtainBall(0));
		loadedBalls.add(RollEngine.obtainBall(0));
		tweenManager = new TweenManager();
		Tween.registerAccessor(Frog.class, new FrogAccessor());
		batch = new SpriteBatch(100);
	}

	public void dispose() {
		batch.dispose();
		shapeRenderer.dispose();
	}

	/**
	 * Point at the given distance from (posX, posY) along the current aim angle.
	 */
	private void computeAimPoint(float posX, float posY, float radius, float[] res) {
		// The angle is offset by 90 degrees: angle 90 points along +x and 180 along +y, which
		// undoes the +90 that aimAt adds to atan2.
		res[0] = MathUtils.cosDeg(angle - 90) * radius + posX;
		res[1] = MathUtils.sinDeg(angle - 90) * radius + posY;
		res[2] = angle;
	}

	/**
	 * Same math as computeAimPoint, but with the angle passed in instead of the aim angle.
	 */
	private void computeAnglePoint(float posX, float posY, float angle, float radius, float[] res) {
		res[0] = MathUtils.cosDeg(angle - 90) * radius + posX;
		res[1] = MathUtils.sinDeg(angle - 90) * radius + posY;
		res[2] = angle;
	}

	/**
	 * animating makes shoot do nothing until the sequence completes. With three targets, each of
	 * the 3 rounds visits targets 1 and 2 and then target 0, which gives 9 tweens of 1/3 s, 3 s in
	 * all.
	 */
	public void animateAim() {
		if (targets.size() > 1) {
			animating = true;
			Timeline timeline = Timeline.createSequence();
			activeTarget = targets.get(0);
			for (int i = 0; i < 3; i++) {
				for (int j = 1; j < targets.size(); j++) {
					timeline.push(Tween.to(this, 6, 1f / 3f).ease(Back.OUT).target(
							targets.get(j).x, targets.get(j).y));
				}
				timeline.push(Tween.to(this, 6, 1f / 3f).ease(Back.OUT)
						.target(targets.get(0).x, targets.get(0).y));
			}
			timeline.start(tweenManager).setCallback(new TweenCallback() {
				public void onEvent(int type, BaseTween<?> source) {
					if (type == COMPLETE)
						animating = false;
				}
			});
		} else if (inLongAim) {
			animating = true;
			Timeline timeline = Timeline.createSequence();
			// Two sweeps out to rangeMax and back to rangeMin at 0.5 s each take 2 s; each step
			// goes through setPosition, which also moves home.
			for (int i = 0; i < 2; i++) {
				timeline.push(Tween.to(this, 6, 0.5f).ease(Back.OUT).target(rangeMax, posY));
				timeline.push(Tween.to(this, 6, 0.5f).ease(Back.OUT).target(rangeMin, posY));
			}
			timeline.start(tweenManager).setCallback(new TweenCallback() {
				public void onEvent(int type, BaseTween<?> source) {
					if (type == COMPLETE)
						animating = false;
				}
			});
		}
	}

	/**
	 * Tweens are advanced first so that ball updates see the positions they set. While the fire
	 * effect plays, engines drop overlapping balls. Otherwise, when stepFlight reports true, up to
	 * two passes move the flying ball and ask the engines to fire, and update stops at the first
	 * engine that returns true.
	 */
	public void update(float delta) {
		tweenManager.update(delta);
		loadedBalls.get(0).update(delta);
		loadedBalls.get(1).update(delta);
		if (isFiring()) {
			for (RollEngine engine : EngineManager.getEngines()) {
				engine.removeOverlapping();
			}
		} else if (stepFlight(delta)) {
			for (int i = 0; i < 2; i++) {
				updateWaitingBalls();
				for (RollEngine engine : EngineManager.getEngines()) {
					if (engine.tryFireAtTarget(delta))
						return;
				}
			}
		}
	}

	public boolean stepFlight(float delta) {
		// Only the first flying ball is moved; with none in flight the result is false.
		if (!flyingBalls.isEmpty())
			return flyingBalls.get(0).move(delta);
		return false;
	}

	public void updateWaitingBalls() {
		for (Ball waiting : flyingBalls) {
			waiting.advance(1);
			if (waiting.isFinished()) {
				// The break is needed because continuing the for-each loop over a list just
				// cleared would throw ConcurrentModificationException.
				flyingBalls.clear();
				break;
			}
			// The ball is placed at its travelled distance from its origin along its own angle.
			computeAnglePoint(waiting.getOriginX(), waiting.getOriginY(), waiting.getAngle(),
					waiting.getDistance(), ballAimPos);
			waiting.setPosition(ballAimPos);
		}
	}

	/**
	 * Both ends are inclusive.
	 */
	public boolean inRange(float x) {
		return (x >= rangeMin && x <= rangeMax);
	}

	/**
	 * Swap the two loaded balls
	 */
	public void swapBalls() {
		Ball ball1 = loadedBalls.get(0), ball2 = loadedBalls.get(1);
		// A swap happens only when the colours differ and the front ball has no prop. weapon2 is
		// shown until the slower, 0.15 s tween of the old rear ball ends.
		if (ball1.getColorIndex() != ball2.getColorIndex()) {
			if (ball1.getPropType() == Ball.PROP_TYPE.NoProp) {
				listener.onSwap();
				loadedBalls.set(0, ball2);
				loadedBalls.set(1, ball1);
				weapon2.setPosition(currentWeapon.getX(), currentWeapon.getY());
				weapon2.setRotation(currentWeapon.getRotation());
				currentWeapon = weapon2;
				Tween.to(ball1, 34, 0.08f).ease(Quad.IN).target(ball2.getX(), ball2.getY())
						.start(tweenManager);
				Tween.to(ball2, 34, 0.15f).ease(Quad.IN).target(ball1.getX(), ball1.getY())
						.setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								currentWeapon = weapon1;
								refreshPositions(false);
							}
						}).start(tweenManager);
			}
		}
	}

	/**
	 * Computes the angle to aim at, based on event coordinates.
	 * 
	 * @param point
	 *            aimed position
	 */
	public void aimAt(Vector3 point) {
		// In long aim the angle stays at 180 and only x follows the touch, within range.
		if (inLongAim) {
			angle = 180;
			if (inRange(point.x))
				posX = point.x;
		} else if (targets.size() > 1) {
			for (int i = 0; i < targets.size(); i++) {
				// A touch inside a target circle other than the active one tweens the launcher
				// there and returns without changing the angle.
				if (activeTarget != targets.get(i)) {
					float dx = targets.get(i).x - point.x;
					float dy = targets.get(i).y - point.y;
					float dist = (float) Math.sqrt((dy * dy) + (dx * dx));
					if (dist <= targets.get(i).radius) {
						activeTarget = targets.get(i);
						animating = true;
						Tween.to(this, 6, 1f / 3f).ease(Back.OUT)
								.target(targets.get(i).x, targets.get(i).y).setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										if (type == COMPLETE)
											animating = false;
									}
								}).start(tweenManager);
						return;
					}
				}

			}
			// atan2 gives radians, which are turned into degrees and shifted by 90. A point
			// straight to the right gives atan2 = 0, so angle = 90.
			angle = MathUtils.atan2(point.y - posY, point.x - posX) * 180 / (float) Math.PI + 90;
		} else {
			angle = MathUtils.atan2(point.y - posY, point.x - posX) * 180 / (float) Math.PI + 90;
		}
		refreshPositions(false);
	}

	public void refreshPositions(boolean centered) {
		// Offsets along the aim are 65 for the front ball in arrow state, 8 in lightning or fire
		// state and 30 otherwise. The rear ball sits 20 units behind the launcher, and
		// fireCirclePos sits 200 ahead.
		tiltAngle = 0;
		if (state == FrogState.arrowState) {
			computeAimPoint(posX, posY, 65, shotPos);
			arrowTilt = 90;
		} else if (state == FrogState.lightingState) {
			computeAimPoint(posX, posY, 8, shotPos);
		} else if (state == FrogState.fireState) {
			computeAimPoint(posX, posY, 8, shotPos);
		} else {
			computeAimPoint(posX, posY, 30, shotPos);
			tiltAngle = 90;
		}
		
		computeAimPoint(posX, posY, 200, fireCirclePos);
		shotPos[2] += tiltAngle;
		loadedBalls.get(0).setPosition(shotPos);
		computeAimPoint(posX, posY, -20, shotPos);
		if (state == FrogState.arrowState)
			shotPos[2] += arrowTilt;
		else
			shotPos[2] += tiltAngle;
		loadedBalls.get(1).setPosition(shotPos);

		// A background turns with the weapon only when it sits at exactly the weapon's
		// coordinates.
		if (weaponBg.getX() == currentWeapon.getX() && weaponBg.getY() == currentWeapon.getY()) {
			weaponBg.setRotation(angle);
		} else if (weaponBgAlt.getX() == currentWeapon.getX() && weaponBgAlt.getY() == currentWeapon.getY()) {
			weaponBgAlt.setRotation(angle);
		}
		currentWeapon.setRotation(angle);
		aimSprite.setRotation(angle - 90);
		if (inLongAim || targets.size() > 1) {
			aimSprite.setPosition(posX, posY - aimSprite.getHeight() / 2);
		}

		// Every call shown passes false, so the launcher is snapped back home after each
		// placement.
		if (!centered)
			syncPosition();
	}

	/**
	 * Attempt to fire a ball. Does nothing while a ball is still in flight.
	 * 
	 */
	public void shoot() {
		if (!animating)
			if (engineManager.isReady()) {
				if (!flyingBalls.isEmpty()) {
					return;
				}
				if (!canFire) {
					return;
				}
				if (state == FrogState.fireState) {
					// A fire-state shot only starts the effect. It resets stateTime so the
					// lightning plays from its first frame and records the aim angle that the
					// effect is drawn along.
					if (idle) {
						computeAimPoint(posX, posY, 200, fireCirclePos);
						ballAimPos[2] = fireCirclePos[2];
						stateTime = 0;
						idle = false;
						listener.onFire();
					}
				} else {
					if (state == FrogState.arrowState) {
						// After activateArrow sets 5, shots five and below keep arrow state; the
						// sixth takes arrowShots to -1 and falls back to normal.
						arrowShots--;
						if (arrowShots < 0)
							state = FrogState.normalState;
					}
					// A copy is launched so the loaded slot keeps its own ball; the copy is placed
					// at its origin and distance with the tilt taken back off its angle.
					Ball shot = loadedBalls.get(0).copy();
					shot.reset();
					shot.launch();
					computeAnglePoint(shot.getOriginX(), shot.getOriginY(), shot.getAngle(),
							shot.getDistance(), ballAimPos);
					ballAimPos[2] -= tiltAngle;
					shot.setPosition(ballAimPos);
					flyingBalls.add(shot);
					// The recoil tween runs radius from -6 to 0 over 0.12 s, and each step calls
					// setRadius to offset the balls.
					radius = -6;
					weapon2.setPosition(currentWeapon.getX(), currentWeapon.getY());
					weapon2.setRotation(currentWeapon.getRotation());
					currentWeapon = weapon2;
					Tween.to(this, 5, 0.12f).ease(Quad.IN).target(0f)
							.setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									if (type == COMPLETE) {
										currentWeapon = weapon1;
										refreshPositions(false);
									}
								}
							}).start(tweenManager);
					// Special shots are reported first, whatever the state; arrowState is checked
					// after the decrement, so the sixth arrow shot is reported as normal.
					if (shot.isSpecial()) {
						listener.onSpecialShoot();
					} else if (state == FrogState.arrowState)
						listener.onShoot();
					else if (state == FrogState.fireState) {
						listener.onFire();
					} else
						listener.onShoot();
					if (state == FrogState.arrowState) {
						// In arrow mode only the front slot gets a new type-0 arrow ball;
						// otherwise the rear ball moves to the front and a random colour fills the
						// rear.
						loadedBalls.set(0, RollEngine.obtainBall(0));
						loadedBalls.get(0).activateProp(Ball.PROP_TYPE.ArrowBall, false, -1);
					} else {
						loadedBalls.set(0, loadedBalls.get(1));
						loadedBalls.set(1, RollEngine.obtainBall(pickRandomRoll()));
						Ball ball0 = loadedBalls.get(0);
						computeAnglePoint(ball0.getOriginX(), ball0.getOriginY(), ball0.getAngle(),
								ball0.getDistance(), ballAimPos);

						aimSprite.setColor(loadedBalls.get(0).getTint());

					}
					refreshPositions(false);
				}
			}
	}

	private void syncPosition() {
		// In long aim x keeps the slid position, while y always returns home.
		if (!inLongAim)
			posX = homeX;
		posY = homeY;
		if (weaponBgX != 0 && weaponBgY != 0) {
			Geometry.place(weaponBg, weaponBgX, weaponBgY);

		}
		if (weaponBgAltX != 0 && weaponBgAltY != 0) {
			Geometry.place(weaponBgAlt, weaponBgAltX, weaponBgAltY);

		}
		Geometry.place(currentWeapon, posX, posY);
	}

	public void renderEffects(SpriteBatch spriteBatch, float delta) {
		// While not idle, the lightning plays once from the launcher along the recorded shot
		// angle, then the state goes back to arrow if shots remain or to normal. Launcher sprites
		// go into the frog's own batch, not the one passed in.
		stateTime += delta;
		if (!idle) {
			if (!lightingAnimation.isAnimationFinished(stateTime)) {
				Sprite currentFrame = lightingAnimation.getKeyFrame(stateTime, false);
				currentFrame.setOrigin(0, currentFrame.getHeight() / 2);
				
				
				currentFrame.setPosition(posX, posY - currentFrame.getHeight() / 2);
				currentFrame.setRotation(ballAimPos[2] - 90);
				currentFrame.draw(spriteBatch);
			} else {
				state = FrogState.normalState;
				if (arrowShots > 0)
					state = FrogState.arrowState;
				refreshPositions(false);
			}
			if (!inLongAim) {
				if (weaponBgX != 0 && weaponBgY != 0) {
					weaponBg.draw(batch);
				}
				if (weaponBgAltX != 0 && weaponBgAltY != 0) {
					weaponBgAlt.draw(batch);
				}
			}
			currentWeapon.draw(batch);
		} else {
			if (!inLongAim) {
				if (weaponBgX != 0 && weaponBgY != 0) {
					weaponBg.draw(batch);
				}
				if (weaponBgAltX != 0 && weaponBgAltY != 0) {
					weaponBgAlt.draw(batch);
				}
			}
			currentWeapon.draw(batch);
			// While idle the charge animation loops as a 64-by-64 frame centred on the launcher.
			Sprite chargeFrame = chargeAnimation.getKeyFrame(stateTime, idle);
			chargeFrame.setSize(64, 64);
			chargeFrame.setOrigin(32, 32);
			chargeFrame.setPosition(posX - 32, posY - 32);
			chargeFrame.setRotation(angle - 90);
			chargeFrame.draw(spriteBatch);
		}
	}

	public void renderAim(SpriteBatch spriteBatch) {
		// The batch is begun and ended here, so the caller must not have begun it.
		spriteBatch.begin();
		aimSprite.setOrigin(0, aimSprite.getHeight() / 2);
		aimSprite.draw(spriteBatch);
		spriteBatch.end();
	}

	/**
	 * Render launcher sprite
	 */
	public void renderWeapons() {
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		if (!inLongAim) {
			if (weaponBgX != 0 && weaponBgY != 0) {
				weaponBg.draw(batch);
			}
			if (weaponBgAltX != 0 && weaponBgAltY != 0) {
				weaponBgAlt.draw(batch);
			}

		}
		// The rear ball is drawn between the backgrounds and the weapon so the weapon covers it.
		loadedBalls.get(1).render(batch, 0f);
		currentWeapon.draw(batch);
		batch.end();
	}

	public void render(SpriteBatch[] batches, float delta) {
		// batches is indexed by colour index, so it needs an entry for every colour a loaded or
		// flying ball can have.
		batch.setProjectionMatrix(camera.combined);


		// startFlash sets 10 s, and the aim is drawn each frame until delta has used that up.
		if (flashTimer > 0) {
			flashTimer -= delta;
			renderAim(batch);
		}
		switch (state) {
		case fireState: {
			batches[loadedBalls.get(1).getColorIndex()].begin();
			loadedBalls.get(1).renderScaled(batches[loadedBalls.get(1).getColorIndex()], 0, 0.75f);
			batches[loadedBalls.get(1).getColorIndex()].end();
			batch.begin();
			
			renderEffects(batch, delta);
			batch.end();
		}
			break;
		default: {

			batches[loadedBalls.get(1).getColorIndex()].begin();
			loadedBalls.get(1).renderScaled(batches[loadedBalls.get(1).getColorIndex()], 0,
					0.75f);
			batches[loadedBalls.get(1).getColorIndex()].end();
			renderWeapons();
			Ball loaded = loadedBalls.get(0);
			// Effect balls are drawn with the frog's own batch instead of a per-color batch.
			if (loaded.isEffectBall()) {
				batch.begin();
				loadedBalls.get(0).render(batch, delta);
				batch.end();
			} else {
				batches[loaded.getColorIndex()].begin();
				loadedBalls.get(0).render(batches[loaded.getColorIndex()], delta);
				batches[loaded.getColorIndex()].end();
			}
			if (!flyingBalls.isEmpty()) {
				Ball flight = flyingBalls.get(0);

				batches[flight.getColorIndex()].begin();
				flight.render(batches[flight.getColorIndex()],
						0);
				batches[flight.getColorIndex()].end();
			}
		}
		}
	}

	/**
	 * Returns null when no ball is in flight.
	 */
	public Ball getFlyingBall() {
		if (flyingBalls.isEmpty())
			return null;
		else
			return flyingBalls.get(0);
	}

	/**
	 * True only while a fire-state shot's effect is playing.
	 */
	public boolean isFiring() {
		return (state == FrogState.fireState && !idle);
	}

	private boolean canFire = true;

	public void disableFire() {
		flyingBalls.clear();
		canFire = false;
	}

	public boolean isAimedAt(Ball ball) {
		// A ball straight above the launcher gives atan2 = 90 degrees, so desired = 180; a stored
		// shot angle of 170 gives d = -10, within the 12-degree window.
		float desired = MathUtils.atan2(ball.getY() - posY, ball.getX()
				- posX)
				* 180 / (float) Math.PI + 90;
		float d = ballAimPos[2] - desired;
		if (d <= 12 && d >= -12)
			return true;
		return false;
	}

	public void enableFire() {
		flyingBalls.clear();
		canFire = true;

	}

	boolean stopped = false;

	/**
	 * @param posX
	 *            the posX to set
	 */
	public void setPosition(float posX, float posY) {
		// Home and bounds move too, and tween type 6 calls this, so an animated move also changes
		// where syncPosition returns.
		this.posX = posX;
		this.posY = posY;
		homeX = this.posX;
		homeY = this.posY;
		bounds = new Circle(this.posX, this.posY, 50);
	}

	public void setEngineManager(EngineManager mEngineManager) {
		this.engineManager = mEngineManager;
	}

	private boolean containsColor(int color) {
		for (RollEngine engine : EngineManager.getEngines()) {
			if (engine.containsType(color))
				return true;
		}
		return false;
	}

	public boolean containsPoint(float x, float y) {
		// bounds is created in setPosition, which therefore has to run first.
		bounds.x = this.getPosX();
		bounds.y = this.getPosY();
		return bounds.contains(x, y);
	}

	private int pickRandomRoll() {
		// One random ball's type is taken from each engine that is not empty, and then one of
		// those is chosen, so each engine is equally likely whatever its size: engines with 10 and
		// 2 balls each give the result half the time. With no balls anywhere it returns 0.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (RollEngine engine : EngineManager.getEngines()) {
			int n = engine.getBallCount();
			if (n > 0) {
				int next = random.nextInt(n);
				colors.add(engine.getBallTypeAt(next));
			}
		}
		if (colors.size() > 0)
			return colors.get(random.nextInt(colors.size()));
		return 0;
	}

	public void refillBalls() {
		// Only in normal state is a loaded ball replaced, and only when no engine still holds its
		// colour.
		if (state == FrogState.normalState) {
			if (!containsColor((loadedBalls.get(0)).getColorIndex())) {
				Ball ball = RollEngine
						.obtainBall(pickRandomRoll());
				ball.setX(posX);
				ball.setY(posY);
				loadedBalls.set(0, ball);
			}
			if (!containsColor((loadedBalls.get(1)).getColorIndex())) {
				Ball ball = RollEngine
						.obtainBall(pickRandomRoll());
				ball.setX(posX);
				ball.setY(posY);
				loadedBalls.set(1, ball);
			}
			refreshPositions(false);
		}
	}

	public void activateLightBall() {
		if (canChangeState()) {
			state = FrogState.clearState;
			loadedBalls.get(0).activateProp(Ball.PROP_TYPE.LightBall, true, -1);
			refreshPositions(false);
		}
	}

	/**
	 * Only fire state blocks a switch to another power-up.
	 */
	public boolean canChangeState() {
		return (state != FrogState.fireState);
	}

	public void activateFire() {
		if (canChangeState()) {
			state = FrogState.fireState;

			refreshPositions(false);
			// idle is set after the switch so the next shoot starts the effect.
			idle = true;
		}
	}

	public void activateArrow() {
		if (canChangeState()) {
			state = FrogState.arrowState;
			loadedBalls.get(0).activateProp(Ball.PROP_TYPE.ArrowBall, true, -1);
			// Arrow mode lasts for 5 more shots after this one is counted (see shoot).
			arrowShots = 5;
			refreshPositions(false);
		}
	}

	public void activateUniversal() {
		// This one is not gated by canChangeState, so it also applies during fire state.
		loadedBalls.get(0).activateProp(Ball.PROP_TYPE.UniversalProp, true, -1);
		refreshPositions(false);
	}

	public void startFlash() {
		flashTimer = 10f;
		refreshPositions(false);
	}

	public void stop() {
		disableFire();
		canFire = false;
		stopped = true;
	}
}

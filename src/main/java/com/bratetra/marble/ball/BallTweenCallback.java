/*
 * Only COMPLETE is handled. The tween must carry its RollEngine as user data and target a Ball, or
 * the casts fail. The engine calls run in this order: placement, push, frog notice, match.
 */
package com.bratetra.marble.ball;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.bratetra.marble.engine.RollEngine;

/**
 * Ends a shot ball's slide into the chain (the tween's user data is its RollEngine): the ball
 * takes its track point, the ball ahead makes room, the frog may fire again, and a run of three
 * or more is removed; otherwise the combo ends and the chain's gaps are relinked.
 */
public class BallTweenCallback implements TweenCallback {
	@Override
	public void onEvent(int type, BaseTween<?> source) {
		if (type == COMPLETE) {
			RollEngine engine = (RollEngine) source.getUserData();
			Ball ball = (Ball) ((Tween) source).getTarget();
			engine.placeBall(ball);
			engine.pushNeighbor(ball);
			engine.notifyFrogUpdate();
			engine.tryRemoveGroup(ball, 0, true);
		}
	}
}

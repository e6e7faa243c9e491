/*
 * Holds an immutable pair, a period in seconds and a signed step count, that together give one
 * speed of the chain.
 */
package com.bratetra.marble.engine;

/**
 * One speed of the chain: every time seconds it moves by steps track indices (negative steps
 * move it back toward the start).
 */
public class TrackSegment {
	private final float time;
	private final int steps;

	public TrackSegment(float time, int steps) {
		this.time = time;
		this.steps = steps;
	}

	public float getTime() {
		return time;
	}

	public int getSteps() {
		return steps;
	}
}

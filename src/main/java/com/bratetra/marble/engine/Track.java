/*
 * Resamples a polyline into points one unit apart and answers the engines' questions by index:
 * where a point lies, whether it is in a zone, and how fast the chain moves there. Zones are kept
 * as given, not checked against the track's length, and the speeds are shared constants.
 */
package com.bratetra.marble.engine;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

/**
 * A track: points one unit apart along a polyline, each {x, y, angle}, the angle in degrees
 * being the direction of travel. A ball's index is the number of its point. Zones are index
 * ranges {start, end}, ends included: in a zone the balls pass under the scene's middle layer,
 * and nothing is inserted into a special zone.
 */
public class Track {
	/* Speeds (see TrackSegment); at 60 frames a second a time of 0.03 s moves every second frame. */
	private static final TrackSegment FAST = new TrackSegment(0.03f, 2);
	/**
	 * With updateTimer needing strictly more than the segment time, at 60 frames a second: FAST
	 * moves 2 points every 2 frames (60 a second), NORMAL 30, NEAR_END one every 3 frames (20),
	 * SLOW one every 6 (10), BACK -60 a second, and ROLL 18 points every frame.
	 */
	private static final TrackSegment NORMAL = new TrackSegment(0.03f, 1);
	private static final TrackSegment NEAR_END = new TrackSegment(0.045f, 1);
	private static final TrackSegment SLOW = new TrackSegment(0.09f, 1);
	private static final TrackSegment BACK = new TrackSegment(0.03f, -2);
	private static final TrackSegment ROLL = new TrackSegment(0.015f, 18);

	private ArrayList<float[]> points = new ArrayList<float[]>();
	private ArrayList<int[]> zones = new ArrayList<int[]>();
	private ArrayList<int[]> specialZones = new ArrayList<int[]>();

	/**
	 * controlXY holds the polyline's corners as x0, y0, x1, y1...; zones and specialZones hold
	 * {start, end} index pairs of the resampled track.
	 */
	public Track(float[] controlXY, int[][] zones, int[][] specialZones) {
		// Distance along the current piece at which the next point lies.
		float carry = 0;
		// Each pair of neighbouring corners is one piece; with fewer than two corners no points
		// are made.
		for (int i = 0; i + 3 < controlXY.length; i += 2) {
			float x = controlXY[i];
			float y = controlXY[i + 1];
			float dx = controlXY[i + 2] - x;
			float dy = controlXY[i + 3] - y;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			// A zero-length piece is skipped and leaves carry as it was.
			if (length == 0) {
				continue;
			}
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
			// <= takes the end point when it falls exactly on it: a piece of length 2 gives points
			// at 0, 1 and 2, and carry 3 - 2 = 1 makes the next piece start 1 unit in, so the
			// corner is not repeated.
			while (carry <= length) {
				float t = carry / length;
				points.add(new float[] { x + dx * t, y + dy * t, angle });
				carry += 1;
			}
			// Pieces of 2.5 and 3 give points at 0, 1 and 2 on the first, then carry 0.5 puts the
			// next points at 0.5, 1.5 and 2.5 on the second, keeping the one-unit spacing across
			// the corner.
			carry -= length;
		}
		for (int[] zone : zones) {
			this.zones.add(zone);
		}
		for (int[] zone : specialZones) {
			this.specialZones.add(zone);
		}
	}

	/**
	 * The last index; a ball beyond it has passed the end.
	 */
	public int getLength() {
		return points.size() - 1;
	}

	public ArrayList<float[]> getPoints() {
		return points;
	}

	/**
	 * Indices before the start give the first point and indices past the end the last one.
	 */
	public float[] getPointAt(int index) {
		// Clamping lets balls before the start or past the end be drawn at the track's ends.
		return points.get(MathUtils.clamp(index, 0, points.size() - 1));
	}

	public ArrayList<int[]> getSpecialZones() {
		return specialZones;
	}

	public boolean isInZone(int index) {
		for (int[] zone : zones) {
			if (index >= zone[0] && index <= zone[1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * kind 0 is the normal speed, which depends on where the index lies: fast over the first
	 * quarter of the track, slower over the last fifth. 1 is slow, 2 rolls back, and 4 rolls the
	 * chain in at the start and off the end when the game is lost.
	 */
	public TrackSegment getSegment(int index, int kind) {
		switch (kind) {
		case 1:
			return SLOW;
		case 2:
			return BACK;
		case 4:
			return ROLL;
		default:
			// Integer arithmetic: length 1000 is FAST below 250 and NEAR_END above 800, with both
			// bounds themselves NORMAL.
			if (index < getLength() / 4) {
				return FAST;
			}
			if (index > getLength() * 4 / 5) {
				return NEAR_END;
			}
			return NORMAL;
		}
	}

	/**
	 * The track keeps no state of a run: its points, zones and speeds stay as built.
	 */
	public void reset() {
	}
}

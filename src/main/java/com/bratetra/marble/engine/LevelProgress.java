/*
 * Counts one track's balls against its total: the caller adds one per ball with countSpawned or
 * sets the count outright, and isDone turns true once the count reaches the total. The copy
 * constructor carries the count along with the fixed numbers.
 */
package com.bratetra.marble.engine;

/**
 * How many balls one track sends in a level, how many of them are on the track at the start, and
 * how many have come so far.
 */
public class LevelProgress {
	private final int total;
	private final int startCount;
	private final int trackCount;
	private int count = 0;

	/**
	 * total is the number of balls this track sends, startCount those that roll in at the start,
	 * and trackCount the number of tracks in the level.
	 */
	public LevelProgress(int total, int startCount, int trackCount) {
		this.total = total;
		this.startCount = startCount;
		this.trackCount = trackCount;
	}

	public LevelProgress(LevelProgress other) {
		this(other.total, other.startCount, other.trackCount);
		// The count is copied after this(...), which starts it at 0.
		this.count = other.count;
	}

	public int getStartCount() {
		return startCount;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void countSpawned() {
		count++;
	}

	/**
	 * True once every ball of the track has come.
	 */
	public boolean isDone() {
		// >= so that a count set past the total still counts as done.
		return count >= total;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public int getTotal() {
		return total;
	}

	public int getCurrent() {
		return count;
	}
}

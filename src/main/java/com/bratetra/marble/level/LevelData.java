/*
 * Turns the two level text files into game objects for one level. Both files are parsed on the
 * first getLine call into static tables that every LevelData shares, so the tracks map is filled
 * only once getLine has run; getTracks and getDifficulty call it themselves. A level's line is
 * split on single spaces into fields 0 to 5, with track names separated by commas. Each track line
 * is keyed by its name, so several levels can reuse one shape. getFrog, getTracks and
 * getEngineConfig build new objects on every call.
 */
package com.bratetra.marble.level;

import com.badlogic.gdx.Gdx;
import com.bratetra.marble.engine.LevelProgress;
import com.bratetra.marble.engine.Track;
import com.bratetra.marble.frog.Frog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One level of the 99, read from data/level/levels.txt (one line per level: track names, scene,
 * frog x y, balls per track, difficulty) and data/level/tracks.txt (one line per track shape:
 * name;cover zones;special zones;control points). Lines starting with # are comments.
 */
public class LevelData {
	/**
	 * The split level lines, index 0 holding level 1.
	 */
	private static ArrayList<String[]> levels;
	private static HashMap<String, String[]> tracks;

	private int levelIndex;
	/**
	 * This level's fields, fetched once by the constructor.
	 */
	private String[] line;

	public LevelData(int levelIndex) {
		this.levelIndex = levelIndex;
		line = getLine(levelIndex);
	}

	/**
	 * Both files are read once and kept for every later level.
	 */
	private static String[] getLine(int level) {
		// Null until the first call, which fills both tables.
		if (levels == null) {
			levels = new ArrayList<String[]>();
			for (String text : readLines("data/level/levels.txt")) {
				levels.add(text.split(" "));
			}
			tracks = new HashMap<String, String[]>();
			for (String text : readLines("data/level/tracks.txt")) {
				// The limit of -1 keeps trailing empty fields, so a track with no special zones or
				// no points still has four fields and index 3 exists.
				String[] fields = text.split(";", -1);
				tracks.put(fields[0], fields);
			}
		}
		// Levels are numbered from 1; level 0, or one past the last line, throws
		// IndexOutOfBoundsException.
		return levels.get(level - 1);
	}

	private static ArrayList<String> readLines(String path) {
		ArrayList<String> lines = new ArrayList<String>();
		// Splitting on newline and then trimming also strips a carriage return left by Windows
		// line ends.
		for (String text : Gdx.files.internal(path).readString().split("\n")) {
			text = text.trim();
			if (!text.isEmpty() && !text.startsWith("#")) {
				lines.add(text);
			}
		}
		return lines;
	}

	public static int getDifficulty(int level) {
		return Integer.parseInt(getLine(level)[5]);
	}

	public int getLevel() {
		return levelIndex;
	}

	/**
	 * The frog sits at the level's frog position, which is also its one target.
	 */
	public Frog getFrog() {
		float x = Float.parseFloat(line[2]);
		float y = Float.parseFloat(line[3]);
		Frog frog = new Frog();
		frog.setPosition(x, y);
		frog.addTarget(x, y);
		return frog;
	}

	/**
	 * Uses the level argument, not this instance's levelIndex. Field 3 is a flat x y list, so "10
	 * 20 30 40" gives control points (10,20) and (30,40). An unknown track name gives a null entry
	 * and fails on fields[3].
	 */
	public ArrayList<Track> getTracks(int level) {
		ArrayList<Track> list = new ArrayList<Track>();
		for (String name : getLine(level)[0].split(",")) {
			String[] fields = tracks.get(name);
			int[] values = toInts(fields[3]);
			float[] controlXY = new float[values.length];
			for (int i = 0; i < values.length; i++) {
				controlXY[i] = values[i];
			}
			list.add(new Track(controlXY, toRanges(fields[1]), toRanges(fields[2])));
		}
		return list;
	}

	/**
	 * The name of the scene, a region of the "scene" atlas drawn as the background.
	 */
	public String getSceneData() {
		return line[1];
	}

	/**
	 * The level's balls per track; the chain starts with a share of the track that grows with the
	 * difficulty, from 28% to 43% of the balls the track holds.
	 */
	public LevelProgress getEngineConfig(int level, int trackCount, int capacity) {
		int total = Integer.parseInt(getLine(level)[4]);
		// Integer arithmetic: capacity 120 at difficulty 2 gives 120 * 31 / 100 = 37, and a level
		// of only 30 balls starts with all 30.
		int startCount = Math.min(total, capacity * (25 + 3 * getDifficulty(level)) / 100);
		return new LevelProgress(total, startCount, trackCount);
	}

	private static int[] toInts(String text) {
		text = text.trim();
		if (text.isEmpty()) {
			return new int[0];
		}
		// Splitting on one or more spaces lets numbers be separated by runs of spaces.
		String[] parts = text.split(" +");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	private static int[][] toRanges(String text) {
		int[] values = toInts(text);
		// Values pair up as start and end; an odd trailing value is dropped, so "5 9 20" gives the
		// one range {5, 9}.
		int[][] ranges = new int[values.length / 2][];
		for (int i = 0; i < ranges.length; i++) {
			ranges[i] = new int[] { values[2 * i], values[2 * i + 1] };
		}
		return ranges;
	}
}

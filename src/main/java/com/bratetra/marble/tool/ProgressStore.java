/*
 * Keeps settings and progress in one libGDX Preferences store and flushes after every write, so no
 * later save is needed. Plain values sit under their own keys. Per-level scores and upgrade levels
 * are int arrays saved as comma-separated text; each is parsed once and cached in arrays. Every
 * caller therefore gets the same array, and the setters change that array and write it back whole.
 * getInstance builds the single store lazily, so Gdx.app must exist by the first call.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectMap;
import com.bratetra.marble.MarbleGame;

import java.util.Arrays;

/**
 * Settings and progress kept in the libGDX preferences "marble", written at every change: music
 * and sound, each mode's best score per level (-1 while locked, level 1 open from the start), the
 * shop's upgrade levels, gold and props.
 */
public class ProgressStore {
	/**
	 * Created on first getInstance and then reused; the store opens its preferences only in the
	 * constructor.
	 */
	private static ProgressStore instance;
	private Preferences prefs;
	/** Arrays read from the preferences, kept so every caller shares one array per key. */
	private ObjectMap<String, int[]> arrays = new ObjectMap<String, int[]>();

	public static ProgressStore getInstance() {
		if (instance == null) {
			instance = new ProgressStore();
		}
		return instance;
	}

	private ProgressStore() {
		prefs = Gdx.app.getPreferences("marble");
	}

	public boolean isMusicOn() {
		return prefs.getBoolean("music", true);
	}

	/**
	 * Turning music off also stops the menu music (the game music is stopped by the pause screen).
	 */
	public void setMusicOn(boolean on) {
		prefs.putBoolean("music", on);
		prefs.flush();
		if (!on && MarbleGame.audio != null)
			MarbleGame.audio.stopMusic(1);
	}

	public boolean isSoundOn() {
		return prefs.getBoolean("sound", true);
	}

	public void setSoundOn(boolean on) {
		prefs.putBoolean("sound", on);
		prefs.flush();
	}

	/**
	 * Best score per level of the mode (index = level - 1), -1 while the level is locked.
	 */
	public int[] getScores(String key) {
		// 99 entries, all -1 except index 0, which starts at 0, so only level 1 is open in a fresh
		// store.
		return getArray("scores_" + key, 99, -1, 0);
	}

	public void setScore(String key, int index, int value) {
		int[] scores = getScores(key);
		// Changes the cached array in place, so an array a caller got from getScores shows the new
		// score at once. The whole array is then written back.
		scores[index] = value;
		putArray("scores_" + key, scores);
	}

	/** Upgrade levels (0 to 5) of the nine upgrade items. */
	public int[] getLevels(String key) {
		// Nine entries, all starting at 0.
		return getArray("levels_" + key, 9, 0, 0);
	}

	public void setLevel(String key, int index, int level) {
		int[] levels = getLevels(key);
		levels[index] = level;
		putArray("levels_" + key, levels);
	}

	public int getGold() {
		return prefs.getInteger("gold", 0);
	}

	/**
	 * Spends price when the gold covers it; returns whether it did.
	 */
	public boolean spendGold(int price) {
		// An exact match succeeds: with gold 300, a price of 300 leaves 0, while a price of 301
		// returns false and writes nothing.
		int gold = getGold();
		if (gold < price)
			return false;
		prefs.putInteger("gold", gold - price);
		prefs.flush();
		return true;
	}

	/** Adds coins to the gold. */
	public void updateCoins(int coins) {
		prefs.putInteger("gold", getGold() + coins);
		prefs.flush();
	}

	public void addProp(String name, int count) {
		// Each prop keeps its own count under "prop_" plus its name, starting from 0.
		prefs.putInteger("prop_" + name, prefs.getInteger("prop_" + name, 0) + count);
		prefs.flush();
	}

	/** Reads the arrays from the preferences again on their next use. */
	public void load() {
		// Arrays handed out before this call keep their old values; setters change and save only
		// the fresh array read on the next use.
		arrays.clear();
	}

	/**
	 * Starts from the defaults, then overlays whatever the stored text holds. Stored "0,1200" with
	 * size 99 gives [0, 1200, -1, -1, ...]. Stored entries beyond size are ignored, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	private int[] getArray(String name, int size, int fill, int first) {
		int[] values = arrays.get(name);
		if (values == null) {
			values = new int[size];
			Arrays.fill(values, fill);
			values[0] = first;
			// An empty result means the key was never written, so the defaults stand.
			String stored = prefs.getString(name, "");
			if (!stored.isEmpty()) {
				String[] parts = stored.split(",");
				// A shorter stored list leaves the defaults in the remaining slots.
				for (int i = 0; i < parts.length && i < size; i++)
					values[i] = Integer.parseInt(parts[i]);
			}
			arrays.put(name, values);
		}
		return values;
	}

	/**
	 * Joins the values with commas, e.g. [0, 1200, -1] becomes "0,1200,-1", the form getArray
	 * reads back.
	 */
	private void putArray(String name, int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				text.append(',');
			text.append(values[i]);
		}
		prefs.putString(name, text.toString());
		prefs.flush();
	}
}

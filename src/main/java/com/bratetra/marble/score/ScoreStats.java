package com.bratetra.marble.score;

/**
 * Score and counts of the level being played. combo is the run of shots in a row that removed
 * balls, chain the removals in a row of one chain reaction (the shot's own removal counts as 1);
 * getCombo and getChain give the best of each in the level. Gap shots are not counted: no caller
 * reports a shot through a gap, so getGap stays 0.
 */
public class ScoreStats {
	private static int score = 0;
	private static int coins = 0;
	private static int combo = 0;
	private static int bestCombo = 0;
	private static int bestChain = 0;
	private static int gap = 0;

	public static void startLevel() {
		resetScore();
		resetStats();
	}

	public static int getScore() {
		return score;
	}

	public static void resetScore() {
		score = 0;
	}

	public static void resetStats() {
		coins = 0;
		combo = 0;
		bestCombo = 0;
		bestChain = 0;
		gap = 0;
	}

	public static int getCoins() {
		return coins;
	}

	public static int getCombo() {
		return bestCombo;
	}

	public static int getChain() {
		return bestChain;
	}

	public static int getGap() {
		return gap;
	}

	/**
	 * The current run of scoring shots.
	 */
	public static int getCurrentCombo() {
		return combo;
	}

	/**
	 * Counts a removal of count balls and returns its points: 20 a ball, times the chain length,
	 * plus 30 for each earlier shot of the current combo. chainLevel 0 is a shot's own removal,
	 * which raises the combo; higher levels are the chain reactions that follow it.
	 */
	public static int addRemoval(int count, int chainLevel) {
		int points = count * 20 * (chainLevel + 1);
		if (chainLevel == 0) {
			combo++;
			bestCombo = Math.max(bestCombo, combo);
			points += (combo - 1) * 30;
		}
		bestChain = Math.max(bestChain, chainLevel + 1);
		score += points;
		return points;
	}

	/**
	 * A shot that removed nothing ends the combo.
	 */
	public static void breakCombo() {
		combo = 0;
	}

	public static void addScore(int value) {
		score += value;
	}

	/**
	 * A bonus target is worth its value in score and a tenth of it in coins.
	 */
	public static void addBonus(int value) {
		score += value;
		coins += value / 10;
	}
}

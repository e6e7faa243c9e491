/*
 * Keeps all score state in static fields, so every screen reads and changes the same counts
 * without passing an object around. startLevel clears everything, and resetScore and resetStats
 * clear the score and the other counts separately. addRemoval and breakCombo maintain the combo
 * run that feeds the bonus, while the best values only ever grow until reset.
 */
package com.bratetra.marble.score;

/**
 * Score and counts of the level being played. combo is the run of shots in a row that removed
 * balls, chain the removals in a row of one chain reaction (the shot's own removal counts as 1);
 * getCombo and getChain give the best of each in the level; gap counts the shots that passed
 * through a gap in the chain.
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
	 * which raises the combo when it is a match; higher levels are the chain reactions that follow
	 * it. The removals of props (bomb, lightning, light and universal balls) are no match: they
	 * score their balls but leave the combo as it is.
	 */
	public static int addRemoval(int count, int chainLevel, boolean match) {
		// Three balls from a shot that makes the third match in a row score 3 * 20 * 1 = 60 plus
		// (3 - 1) * 30 = 60, 120 in all. Four balls in the first chain reaction score 4 * 20 * 2 =
		// 160.
		int points = count * 20 * (chainLevel + 1);
		if (chainLevel == 0 && match) {
			combo++;
			bestCombo = Math.max(bestCombo, combo);
			points += (combo - 1) * 30;
		}
		// Records the removal's place in the reaction, so a reaction reaching chainLevel 2 records
		// a chain of 3 even without a match.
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

	/**
	 * A shot passed through a gap in the chain.
	 */
	public static void addGap() {
		gap++;
	}

	public static void addScore(int value) {
		score += value;
	}

	/**
	 * A bonus target is worth its value in score and a tenth of it in coins.
	 */
	public static void addBonus(int value) {
		score += value;
		// Integer division: a bonus of 95 adds 9 coins, and one of 5 adds none.
		coins += value / 10;
	}
}

/*
 * Declares the services the game reaches through MarbleGame.platform; MarbleGame's event handler
 * maps the share, leaderboard, more and shop_buy events onto them.
 */
package com.bratetra.marble;

/**
 * The phone's services: ads, analytics, leaderboard and billing. The desktop launcher hands in a
 * stand-in.
 */
public interface Platform {
	/** Gets the service ready for the screen about to show (an ad, say). */
	public void prepare();

	public void logEvent(String event);

	public void submitScore(int score);

	public void share();

	public void showLeaderboard();

	public void showMore();

	/**
	 * Buys gold pack item (1 to 6); returns whether it was paid.
	 */
	public boolean purchase(int item);
}

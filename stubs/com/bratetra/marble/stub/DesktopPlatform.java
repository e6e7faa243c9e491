// Stand-in for the phone's ad, analytics, leaderboard and billing service, which does not exist
// on the desktop: every call is only logged, and a purchase is never paid.
package com.bratetra.marble.stub;

import com.badlogic.gdx.Gdx;
import com.bratetra.marble.Platform;

/**
 * Logs each call; purchase always answers unpaid.
 */
public class DesktopPlatform implements Platform {

	private void log(String message) {
		Gdx.app.log("Platform", message);
	}

	@Override public void prepare() {
		log("prepare");
	}

	@Override public void logEvent(String event) {
		log("logEvent " + event);
	}

	@Override public void submitScore(int score) {
		log("submitScore " + score);
	}

	@Override public void share() {
		log("share");
	}

	@Override public void showLeaderboard() {
		log("showLeaderboard");
	}

	@Override public void showMore() {
		log("showMore");
	}

	@Override public boolean purchase(int item) {
		log("purchase " + item + ": not paid");
		return false;
	}
}

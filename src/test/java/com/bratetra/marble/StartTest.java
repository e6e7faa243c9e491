/*
 * Starts the game without a preferences folder and checks that the splash hands over to the main
 * menu; the harness stops once after the class.
 */
package com.bratetra.marble;

import com.bratetra.marble.screen.MainMenuScreen;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest {
	@AfterClass
	public static void close() throws Exception {
		GameHarness.stop();
	}

	@Test
	public void splashHandsOverToTheMainMenu() throws Exception {
		GameHarness.start(null);
		assertTrue(GameHarness.screen() instanceof MainMenuScreen);
	}
}

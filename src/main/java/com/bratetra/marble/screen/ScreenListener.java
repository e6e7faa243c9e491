/*
 * Callbacks a screen uses to report named events and values, and to ask to go back or switch to
 * another screen.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Screen;

public interface ScreenListener 
{
	
	public void onEvent(String event);

	public void goBack();

	public void switchTo(Screen screen);

	public void onEventWithValue(String event, int value);

	public void onValueChanged(String valueName, int value);

}

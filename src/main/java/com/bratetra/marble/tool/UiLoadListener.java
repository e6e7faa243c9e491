/*
 * Lets a screen adjust widgets right after UiLayout.load builds them.
 */
package com.bratetra.marble.tool;

/**
 * Told at the end of UiLayout.load, once every widget exists.
 */
public interface UiLoadListener {
	void onLoaded();
}

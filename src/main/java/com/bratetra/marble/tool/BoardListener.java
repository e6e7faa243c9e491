/*
 * Lets the screen that owns an ItemGrid act on item taps and the back panel.
 */
package com.bratetra.marble.tool;

/**
 * Told by an ItemGrid when an open item is tapped and when its back panel is tapped.
 */
public interface BoardListener {
	public void onItemClick(BoardItem item);

	public void onBack();
}

/*
 * A single callback through which a UiLayout reports a completed click.
 */
package com.bratetra.marble.tool;

/**
 * Told when a widget of a UiLayout is clicked (pressed and released on the same widget).
 */
public interface ButtonListener {
	void onClick(UiWidget widget);
}

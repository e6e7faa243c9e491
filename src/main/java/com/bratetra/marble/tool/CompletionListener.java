/*
 * Called with a sprite's tag once a layer removes that finished sprite.
 */
package com.bratetra.marble.tool;

public interface CompletionListener {
	void onComplete(int tag);
}

/*
 * Contract for a view taking text, a number, visibility and lifecycle calls.
 */
package com.bratetra.marble.tool;

public interface ViewListener {
	public void setText(String s);
	public void setVisible(boolean visible);
	public void setValue(int i);
	void show();
	void hide();
	void pause();
	void resume();
	void dispose();
}

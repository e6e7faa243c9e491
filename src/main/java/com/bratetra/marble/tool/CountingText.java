/*
 * Keeps an integer shown after a fixed prefix as text, rebuilt on each change, and can step it
 * gradually toward a target.
 */
package com.bratetra.marble.tool;

public class CountingText  {
	private int value = 0; 
	private int step = 1;
	private StringBuffer stringBuffer;
	private String text;
	private StepListener listener;
	private boolean enabled = true;
	private boolean zeroPadded = false;
	private String prefix;
	
    public interface StepListener {
		void onStep();
	};
	
	public CountingText(String prefix) {
		stringBuffer = new StringBuffer();
		this.prefix = prefix;
		text = "";
		rebuildText();
	}

	public String getText() {
		return text;
	}
	
	public void setValue(int newValue) {
		value = newValue;
		rebuildText();
	}
	
	// counts up by an eighth of the remaining distance per call, jumps straight down
	public void countTo(int target) {
		if (value != target) {
			if (value < target) {
				// Example: value 0 and target 100 give step 12 and value 12, then (100 - 12) / 8 =
				// 11 and value 23; once the gap is under 8 the division gives 0, so step becomes
				// 1.
				step = (target - value) / 8;
				if (step <= 0) {
					step = 1;
				}
				// Only intermediate steps call onStep; reaching target does not.
				if (value + step < target) {
					value += step;
					if (listener != null) {
						listener.onStep();
					}
				}
				else {
					value = target;
				}
			}
			else {
				value = target;
			}
			rebuildText();
		}
	}
	
	private void rebuildText() {
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(prefix);
		if (zeroPadded) {
			if (value < 10) {
				stringBuffer.append("0");
			}
		}
		stringBuffer.append(value);
		text = stringBuffer.toString();
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}
	
}

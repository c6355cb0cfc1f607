// Stand-in for the text engine: a whole-number setting kept within a range. Kept in memory only.
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerRangeOption {
	private volatile int myValue;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
		// group and name are ignored; the value is only defaultValue clamped into the range, with
		// no saved value looked up.
		myValue = Math.max(minValue, Math.min(maxValue, defaultValue));
	}

	public int getValue() {
		return myValue;
	}
}

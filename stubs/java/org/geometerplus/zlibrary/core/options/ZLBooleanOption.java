// Stand-in for the text engine: a yes/no setting. Settings are kept in memory only.
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption {
	private volatile boolean myValue;

	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		// group and name are ignored, so getValue always gives defaultValue; the library's option
		// reads a saved value stored under them.
		myValue = defaultValue;
	}

	public boolean getValue() {
		return myValue;
	}
}

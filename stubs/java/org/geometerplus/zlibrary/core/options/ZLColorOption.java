// Stand-in for the text engine: a colour setting. Kept in memory only.
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption {
	private volatile ZLColor myValue;

	public ZLColorOption(String group, String name, ZLColor defaultValue) {
		// group and name are ignored, so getValue always gives defaultValue, with no saved value
		// looked up.
		myValue = defaultValue;
	}

	public ZLColor getValue() {
		return myValue;
	}
}

// Stand-in for the text engine: the platform library; the one created last is the instance.
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	public abstract int getDisplayDPI();
}

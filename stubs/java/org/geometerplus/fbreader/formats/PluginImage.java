// Stand-in for the text engine: an image a format plugin read from a book file (the cover); its
// bytes are read at once, so it is always synchronized.
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary.core.image.ZLImageProxy;

public final class PluginImage extends ZLImageProxy {
	private final byte[] myData;

	PluginImage(byte[] data) {
		myData = data;
	}

	@Override
	public boolean isSynchronized() {
		return true;
	}

	public byte[] getData() {
		return myData;
	}
}

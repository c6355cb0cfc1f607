// Stand-in for the text engine: an image whose data may have to be fetched before use.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageProxy implements ZLImage {
	public abstract boolean isSynchronized();
}

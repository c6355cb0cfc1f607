// Stand-in for the text engine: the description of a style kind (this engine defines none).
package org.geometerplus.zlibrary.text.view.style;

public final class ZLTextNGStyleDescription {
	private ZLTextNGStyleDescription() {
	}
}

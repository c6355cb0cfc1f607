// Stand-in for the text engine: an explicit style decoration carried by a style element (none are
// produced by this engine's readers).
package org.geometerplus.zlibrary.text.model;

public final class ZLTextStyleEntry {
	private ZLTextStyleEntry() {
	}
}

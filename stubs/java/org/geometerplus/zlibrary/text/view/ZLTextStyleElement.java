// Stand-in for the text engine: an element that decorates the current style with an explicit entry.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextStyleEntry;

public final class ZLTextStyleElement extends ZLTextElement {
	public final ZLTextStyleEntry Entry;

	public ZLTextStyleElement(ZLTextStyleEntry entry) {
		Entry = entry;
	}
}

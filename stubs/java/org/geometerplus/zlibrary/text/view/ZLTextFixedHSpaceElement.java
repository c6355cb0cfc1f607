// Stand-in for the text engine: a run of fixed spaces, Length space widths wide.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextFixedHSpaceElement extends ZLTextElement {
	public final short Length;

	public ZLTextFixedHSpaceElement(short length) {
		Length = length;
	}
}

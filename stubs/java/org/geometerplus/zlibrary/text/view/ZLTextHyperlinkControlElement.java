// Stand-in for the text engine: a control element that opens a hyperlink.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextHyperlinkControlElement extends ZLTextControlElement {
	public final ZLTextHyperlink Hyperlink;

	public ZLTextHyperlinkControlElement(byte kind, ZLTextHyperlink hyperlink) {
		super(kind, true);
		Hyperlink = hyperlink;
	}
}

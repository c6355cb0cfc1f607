// Stand-in for the text engine: a link target; this engine keeps no links, only the "no link" value.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextHyperlink {
	public static final ZLTextHyperlink NO_LINK = new ZLTextHyperlink();

	private ZLTextHyperlink() {
	}
}

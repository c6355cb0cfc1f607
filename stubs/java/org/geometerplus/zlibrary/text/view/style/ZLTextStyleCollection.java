// Stand-in for the text engine: the style descriptions by kind. This engine draws all text in the
// app's one base style, so it holds no descriptions.
package org.geometerplus.zlibrary.text.view.style;

public final class ZLTextStyleCollection {
	/** Always null: no kind has a description, so control elements leave the style as it is. */
	public ZLTextNGStyleDescription getDescription(byte kind) {
		return null;
	}
}

// Stand-in for the text engine: one word, a slice of its paragraph's characters.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public final class ZLTextWord extends ZLTextElement {
	public final char[] Data;
	public final int Offset;
	public final int Length;

	public ZLTextWord(char[] data, int offset, int length) {
		Data = data;
		Offset = offset;
		Length = length;
	}

	/** The whole word's width in the context's current font. */
	public int getWidth(ZLPaintContext context) {
		// Measured again on every call, unlike the engine's word, which keeps the width it
		// measured for later calls.
		return context.getStringWidth(Data, Offset, Length);
	}

	@Override
	public String toString() {
		return new String(Data, Offset, Length);
	}
}

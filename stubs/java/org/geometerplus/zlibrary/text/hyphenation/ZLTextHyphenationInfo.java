// Stand-in for the text engine: where a word may be broken across lines.
package org.geometerplus.zlibrary.text.hyphenation;

public final class ZLTextHyphenationInfo {
	private final boolean[] myMask;

	ZLTextHyphenationInfo(boolean[] mask) {
		myMask = mask;
	}

	/** True when the word may end a line before its character at position. */
	public boolean isHyphenationPossible(int position) {
		return position > 0 && position < myMask.length && myMask[position];
	}
}

// Stand-in for the text engine: the hyphenator. It has no language patterns, so a word may only be
// broken right after a hyphen it already contains.
package org.geometerplus.zlibrary.text.hyphenation;

import org.geometerplus.zlibrary.text.view.ZLTextWord;

public final class ZLTextHyphenator {
	private static final ZLTextHyphenator ourInstance = new ZLTextHyphenator();

	public static ZLTextHyphenator Instance() {
		return ourInstance;
	}

	private ZLTextHyphenator() {
	}

	/** There are no pattern tables to load for any language; hyphens in the text still count. */
	public void load(String language) {
	}

	public ZLTextHyphenationInfo getInfo(ZLTextWord word) {
		boolean[] mask = new boolean[word.Length];
		for (int i = 1; i < word.Length - 1; i++) {
			mask[i + 1] = word.Data[word.Offset + i] == '-';
		}
		return new ZLTextHyphenationInfo(mask);
	}
}

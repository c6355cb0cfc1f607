// Stand-in for the text engine: the soul of a region that is a word.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWordRegionSoul extends ZLTextRegion.Soul {
	public final ZLTextWord Word;

	ZLTextWordRegionSoul(int paragraphIndex, int elementIndex, ZLTextWord word) {
		super(paragraphIndex, elementIndex, elementIndex);
		Word = word;
	}
}

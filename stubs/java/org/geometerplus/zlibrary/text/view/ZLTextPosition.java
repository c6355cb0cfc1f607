// Stand-in for the text engine: a place in the text as paragraph, element and character index.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();
}

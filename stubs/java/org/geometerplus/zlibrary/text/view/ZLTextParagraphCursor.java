// Stand-in for the text engine: gives access to one paragraph's elements and to the next paragraph.
package org.geometerplus.zlibrary.text.view;

import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

public final class ZLTextParagraphCursor {
	public final int Index;
	private final CursorManager myManager;
	private final ZLTextModel myModel;
	private final ZLTextParagraph myParagraph;
	private final List<ZLTextElement> myElements;

	ZLTextParagraphCursor(CursorManager manager, ZLTextModel model, int index) {
		Index = index;
		myManager = manager;
		myModel = model;
		myParagraph = model.getParagraph(index);
		myElements = myParagraph.getElements();
	}

	/** The element at index, or null past either end. */
	public ZLTextElement getElement(int index) {
		return index >= 0 && index < myElements.size() ? myElements.get(index) : null;
	}

	public int getParagraphLength() {
		return myElements.size();
	}

	public boolean isLast() {
		return Index + 1 >= myModel.getParagraphsNumber();
	}

	/** True for the empty paragraph that starts a new section. */
	public boolean isEndOfSection() {
		return myParagraph.getKind() == ZLTextParagraph.END_OF_SECTION_PARAGRAPH;
	}

	/** The following paragraph, or null after the last one. */
	public ZLTextParagraphCursor next() {
		return myManager.get(Index + 1);
	}
}

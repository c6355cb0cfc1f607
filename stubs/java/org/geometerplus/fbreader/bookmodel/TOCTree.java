// Stand-in for the text engine: a table-of-contents entry: its text, the paragraph it points to and
// its sub-entries. The root has neither text nor reference.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.List;

public final class TOCTree {
	public static final class Reference {
		public final int ParagraphIndex;

		Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}

	private final String myText;
	private final Reference myReference;
	private final List<TOCTree> mySubtrees = new ArrayList<TOCTree>();

	TOCTree() {
		myText = null;
		myReference = null;
	}

	/** A new last entry under parent. */
	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		myText = text;
		myReference = new Reference(paragraphIndex);
		parent.mySubtrees.add(this);
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	public List<TOCTree> subtrees() {
		return mySubtrees;
	}
}

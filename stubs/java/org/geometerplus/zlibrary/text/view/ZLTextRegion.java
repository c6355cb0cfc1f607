// Stand-in for the text engine: the element found at a point of a page, described by its soul.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextRegion {
	public static class Soul {
		public final int ParagraphIndex;
		public final int StartElementIndex;
		public final int EndElementIndex;

		Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
			ParagraphIndex = paragraphIndex;
			StartElementIndex = startElementIndex;
			EndElementIndex = endElementIndex;
		}
	}

	public interface Filter {
		boolean accepts(Soul soul);
	}

	public static final Filter AnyRegionFilter = new Filter() {
		public boolean accepts(Soul soul) {
			return true;
		}
	};

	public final Soul soul;

	ZLTextRegion(Soul soul) {
		this.soul = soul;
	}
}

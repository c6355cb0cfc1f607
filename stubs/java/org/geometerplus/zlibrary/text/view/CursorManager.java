// Stand-in for the text engine: hands out paragraph cursors for a text model.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class CursorManager {
	private final ZLTextModel myModel;

	/** This engine has no extension elements, so extensionManager is not used. */
	public CursorManager(ZLTextModel model, ExtensionElementManager extensionManager) {
		myModel = model;
	}

	/** The cursor of paragraph index, or null when the model has no such paragraph. */
	public ZLTextParagraphCursor get(int index) {
		if (index < 0 || index >= myModel.getParagraphsNumber()) {
			return null;
		}
		// A new cursor is built on every call, with none kept, unlike the library's cursor
		// manager, which caches recent cursors.
		return new ZLTextParagraphCursor(this, myModel, index);
	}
}

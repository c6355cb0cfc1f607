/*
 * Turns a text selection into plain text by converting its start and end ZLTextPosition into the
 * app's Position type and passing them, with the selection's cursor manager, to
 * PageRenderUtils.instance.extractText. A single shared INSTANCE is used, since the constructor is
 * private.
 */
package org.geometerplus.zlibrary.text.view;

import com.miretix.app.reader.ebook.cover.PageRenderUtils;
import com.miretix.app.reader.read.model.Position;

public final class ZlTextSelectionUtils {

    public static final ZlTextSelectionUtils INSTANCE = new ZlTextSelectionUtils();

    private ZlTextSelectionUtils() {
        super();
    }

    /**
     * Copies the paragraph, element and character indexes in that order.
     */
    private final Position fromZlPosition(ZLTextPosition position) {
        return new Position(
                position.getParagraphIndex(),
                position.getElementIndex(),
                position.getCharIndex()
        );
    }

    /**
     * Returns an empty string for an empty selection or one without a cursor manager.
     */
    public final String getSelectionText(ZLTextSelection selection) {
        if (selection.isEmpty()) {
            return "";
        }

        CursorManager cursorManager = selection.cursorManager;
        if (cursorManager != null) {
            ZLTextPosition startPosition = selection.getStartPosition();
            Position startPos = this.fromZlPosition(startPosition);
            ZLTextPosition endPosition = selection.getEndPosition();
            Position endPos = this.fromZlPosition(endPosition);
            return PageRenderUtils.instance.extractText(cursorManager, startPos, endPos);
        } else {
            return "";
        }
    }
}

/*
 * Callbacks a reader page sends upward: text selection, page-turn requests by numeric code, and
 * switching user input off or on.
 */
package com.miretix.app.reader.ebook;

import org.geometerplus.zlibrary.text.view.ZLTextSelection;

public interface PageEventListener {

    void onTextSelected(String selectionText);

    void onPageTurn(int type);

    void disableUserInput();

    void enableUserInput();

    default void onSelectionChanged(int startY, int endY, ZLTextSelection selection) {
    }
}

/*
 * Forwards every page event to one replaceable PageEventListener, so the object given to an event
 * source can stay fixed while the real receiver is swapped or cleared through setListener. Each
 * method reads the field once into a local and drops the event when no listener is set.
 */
package com.miretix.app.reader.ebook;

import org.geometerplus.zlibrary.text.view.ZLTextSelection;

public class ListenerDelegate implements PageEventListener {
    /**
     * Null until setListener is called with a value; while null, every event is discarded.
     */
    private PageEventListener listener;

    public final void setListener(PageEventListener value) {
        this.listener = value;
    }

    @Override
    public void onTextSelected(String selectionText) {
        PageEventListener current = listener;
        if (current != null) {
            current.onTextSelected(selectionText);
        }
    }

    @Override
    public void onPageTurn(int type) {
        PageEventListener current = listener;
        if (current != null) {
            current.onPageTurn(type);
        }
    }

    @Override
    public void disableUserInput() {
        PageEventListener current = listener;
        if (current != null) {
            current.disableUserInput();
        }
    }

    @Override
    public void enableUserInput() {
        PageEventListener current = listener;
        if (current != null) {
            current.enableUserInput();
        }
    }

    @Override
    public void onSelectionChanged(int startY, int endY, ZLTextSelection selection) {
        PageEventListener current = listener;
        if (current != null) {
            current.onSelectionChanged(startY, endY, selection);
        }
    }
}

/*
 * Declares what a file-list screen must offer: refresh, open or select-state calls for a
 * BookFileItem, and start and end hooks for selection. Two SingleEventLiveData<Unit> signals carry
 * the selection and cancel events.
 */
package com.miretix.app.litreader.main;

import app.util.SingleEventLiveData;
import app.reader.source.model.BookFileItem;

import kotlin.Unit;

public interface FileListView {

    void onRefresh();

    void setFileOpenListener(BookFileItem item);

    void setFileSelectState(BookFileItem item, boolean multi, boolean check);

    SingleEventLiveData<Unit> getSelectionSignal();

    void onSelectionStart();

    SingleEventLiveData<Unit> getCancelSignal();

    void onSelectionEnd();
}

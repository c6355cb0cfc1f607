/*
 * Receives each Outcome of one download and hands it to three listener objects that all read this
 * observer's fields. DownloadProgressListener moves the bar, DownloadCompletionListener shows
 * success and DownloadErrorListener reports failure. Fresh listeners are built on every change and
 * offered to ifProgressValue, ifSuccess and ifFailure in that order.
 */
package com.miretix.android.bookshop;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.miretix.android.bookshop.base.BookInfo;

import app.util.Outcome;

// Drives the download dialog from the task's progress, success and error callbacks
final class DownloadObserver<T> implements Observer<Outcome> {

    /**
     * The fields are package-private so the listeners in this package read them directly, and all
     * are set once in the constructor.
     */
    final BookDetailActivity activity;
    final String downloadUrl;
    final ProgressBar progressBar;
    final BookInfo bookInfo;
    final TextView messageView;
    final View doneButton;
    final AlertDialog dialog;
    final View cancelButton;

    /**
     * The observer holds the dialog and its views so that the three listeners can update them.
     * downloadUrl receives the ebook URL from showDownloadDialog.
     */
    DownloadObserver(BookDetailActivity activity,
            ProgressBar progressBar,
            BookInfo bookInfo,
            String downloadUrl,
            TextView messageView,
            View doneButton,
            View cancelButton,
            AlertDialog dialog) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.bookInfo = bookInfo;
        this.downloadUrl = downloadUrl;
        this.messageView = messageView;
        this.doneButton = doneButton;
        this.cancelButton = cancelButton;
        this.dialog = dialog;
    }

    @Override
    public final void onChanged(Outcome outcome) {
        // A null outcome skips all three calls, since the same test guards each one.
        if (outcome != null) {
            outcome.ifProgressValue(new DownloadProgressListener(this));
        }
        if (outcome != null) {
            outcome.ifSuccess(new DownloadCompletionListener(this));
        }
        if (outcome != null) {
            outcome.ifFailure(new DownloadErrorListener(this));
        }
    }
}

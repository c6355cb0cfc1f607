/*
 * The success callback for the book download dialog, handed to Outcome as a one-argument Kotlin
 * function. onSuccess logs the result and switches the views shared through DownloadObserver into
 * the finished state, with the bar full and only Done showing.
 */
package com.miretix.android.bookshop;

import android.view.View;

import com.miretix.reader.R;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DownloadCompletionListener
extends Lambda implements Function1 {

    final DownloadObserver observer;

    DownloadCompletionListener(
            DownloadObserver observer) {
        super(1);
        this.observer = observer;
    }

    @Override
    public Object invoke(Object file) {
        // Returning Unit fits the function shape Kotlin expects for a callback with no result.
        onSuccess(file);
        return Unit.INSTANCE;
    }

    public final void onSuccess(Object file) {
        observer.activity.logDebug("download success");
        // Logged with the same bookId and url keys as the click and cancel events.
        observer.activity.logEvent("store_download_success",
                TuplesKt.to("bookId", observer.bookInfo.getBookId()),
                TuplesKt.to("url", observer.downloadUrl));
        observer.messageView.setText(R.string.store_download_success);
        // The bar is forced to 100, since truncation can leave the last progress value short. For
        // example, 0.999 shows as 99.
        observer.progressBar.setProgress(100);
        // After success only Done remains. Done marks the book downloaded and closes the dialog.
        observer.doneButton.setVisibility(View.VISIBLE);
        observer.cancelButton.setVisibility(View.GONE);
    }
}

/*
 * The failure callback for the download dialog, handed to Outcome as a two-argument Kotlin
 * function. onError logs an error event, shows a failure toast and closes the dialog held by
 * DownloadObserver.
 */
package com.miretix.android.bookshop;

import com.miretix.reader.R;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DownloadErrorListener extends
Lambda implements Function2 {

    final DownloadObserver observer;

    DownloadErrorListener(
            DownloadObserver observer) {
        super(2);
        this.observer = observer;
    }

    @Override
    public Object invoke(Object code, Object error) {
        // The code arrives boxed, as any Number, and is narrowed to int; the error must be a
        // Throwable or the cast throws.
        onError(((Number) code).intValue(), (Throwable) error);
        return Unit.INSTANCE;
    }

    public final void onError(int code,
            Throwable error) {
        // Error events carry the same bookId and url keys as the success event.
        observer.activity.logEvent("store_download_error",
                TuplesKt.to("bookId", observer.bookInfo.getBookId()),
                TuplesKt.to("url", observer.downloadUrl));
        observer.activity.showToast(R.string.store_download_fail);
        // The dialog closes on error, leaving the toast as the only feedback.
        observer.dialog.dismiss();
    }
}

/*
 * The progress callback for the download dialog, handed to Outcome as a two-argument Kotlin
 * function. It unboxes the progress fraction, and onProgress logs it and sets the bar shared
 * through DownloadObserver.
 */
package com.miretix.android.bookshop;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DownloadProgressListener
extends Lambda implements Function2 {

    final DownloadObserver observer;

    DownloadProgressListener(
            DownloadObserver observer) {
        // super(2) records that this function takes two arguments.
        super(2);
        this.observer = observer;
    }

    @Override
    public Object invoke(Object progress, Object extra) {
        // The first argument is taken as a Number; the second is passed on untouched.
        onProgress(((Number) progress).floatValue(), extra);
        return Unit.INSTANCE;
    }

    public final void onProgress(float progress,
            Object extra) {
        // A debug line is written for every progress update.
        observer.activity.logDebug("download " + progress);
        // Scaled by 100 and truncated toward zero. For example, 0.456 becomes 45.
        observer.progressBar.setProgress((int) (progress * 100));
    }
}

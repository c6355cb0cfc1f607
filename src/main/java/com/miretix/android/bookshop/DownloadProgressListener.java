package com.miretix.android.bookshop;

import android.widget.ProgressBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DownloadProgressListener
extends Lambda implements Function2 {

    final DownloadObserver observer;

    DownloadProgressListener(
            DownloadObserver observer) {
        super(2);
        this.observer = observer;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        // The first argument is taken as a Number; the second is passed on untouched.
        onProgress(((Number) o).floatValue(), o1);
        return Unit.INSTANCE;
    }

    public final void onProgress(float progress,
            Object extra) {
        // A debug line is written for every progress update.
        observer.activity.logDebug("download " + progress);
        ProgressBar progressBar = observer.progressBar;
        // Scaled by 100 and truncated toward zero. For example, 0.456 becomes 45.
        progressBar.setProgress((int) (progress * 100));
    }
}

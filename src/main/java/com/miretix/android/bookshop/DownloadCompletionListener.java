package com.miretix.android.bookshop;

import android.view.View;
import android.widget.ProgressBar;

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
    public Object invoke(Object o) {
        onSuccess(o);
        return Unit.INSTANCE;
    }

    public final void onSuccess(Object file) {
        observer.activity.logDebug("download success");
        DownloadObserver current = observer;
        // Logged with the same bookId and url keys as the click and cancel events.
        current.activity.logEvent("store_download_success",
                TuplesKt.to("bookId", current.bookInfo.getBookId()),
                TuplesKt.to("url", observer.downloadUrl));
        observer.messageView.setText(R.string.store_download_success);
        ProgressBar progressBar = observer.progressBar;
        // The bar is forced to 100, since truncation can leave the last progress value short. For
        // example, 0.999 shows as 99.
        progressBar.setProgress(100);
        View doneButton = observer.doneButton;
        // After success only Done remains. Done marks the book downloaded and closes the dialog.
        doneButton.setVisibility(View.VISIBLE);
        View cancelButton = observer.cancelButton;
        cancelButton.setVisibility(View.GONE);
    }
}

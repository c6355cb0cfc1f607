/*
 * Supplies a book's detail text to observers through two LiveData streams: the text itself and a
 * TaskState. loadBookInfo prefers a local file, read synchronously on the calling thread.
 * Otherwise it starts a CachedRequest on a background executor, and the result is posted back to
 * the main thread. The field task holds the single request allowed to publish; each callback
 * compares its own request with task and drops its result once task has moved on. cancel, also run
 * from onCleared, clears task, empties the text and reports Canceled.
 */
package com.miretix.android.bookshop.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.CachedRequest;
import app.log.Loggable;
import app.thread.AppExecutors;
import app.util.TaskState;

import com.miretix.android.bookshop.base.BookInfo;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class DetailTextModel extends ViewModel implements Loggable {

    /**
     * The request allowed to publish, null before any remote load and after cancel. It is not
     * cleared when a load ends, so it also records the URL last requested.
     */
    private CachedRequest<String> task;

    private final MutableLiveData<String> textData = new MutableLiveData<>();
    private final MutableLiveData<TaskState> stateData = new MutableLiveData<>();
    public final LiveData<String> getText() {
        return textData;
    }
    public final LiveData<TaskState> getState() {
        return stateData;
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public final void loadBookInfo(BookInfo info) {
        File file = info.getDetailTxtFile();
        if(file.exists()) {
            // If reading fails, the empty string is published and the state is still Success.
            String result = "";
            try{
                result = FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
            }catch (Throwable ignored) {}

            textData.setValue(result);
            stateData.setValue(TaskState.Success);
            return;
        }
        String path = info.getDetailTxtUrl();
        // An empty URL does nothing, and so does the URL of the current task whether or not that
        // request has finished, so two calls with the same URL start one load; after cancel() the
        // same URL loads again.
        if(path.length() == 0 || Intrinsics.areEqual(task != null ? task.getRequestUrl() : null, path) ) return;

        // Cancelling before replacing means that a switch from URL a to URL b leaves only b able
        // to publish.
        if(task != null) task.cancel();
        task = null;

        stateData.setValue(TaskState.Running);

        // 8 is the default-argument mask of the request constructor
        final CachedRequest<String> request = task = new CachedRequest<String>(
                path,
                Identity.INSTANCE,
                true,
                0L,
                8,
                null
        );

        // The load blocks, so it runs on the executor. Failures are posted from this thread with
        // postValue, while success moves to the main thread so text and state are set together.
        AppExecutors.INSTANCE.post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                String value = "";
                try {
                    value = request.load();
                }catch (Throwable error) {
                    if(request != task) return Unit.INSTANCE; // replaced or cancelled meanwhile
                    // Canceled is kept apart from other errors so that a cancel is not logged as a
                    // failure.
                    if(error instanceof CachedRequest.Canceled) {
                        stateData.postValue(TaskState.Canceled);
                    }else {
                        logError("detail fail", error);
                        stateData.postValue(TaskState.Failure);
                    }
                    return Unit.INSTANCE;
                }
                final String s = value;
                AppExecutors.INSTANCE.postToMain(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if(request != task) return Unit.INSTANCE; // an older text must not replace a newer one
                        textData.setValue(s);
                        stateData.setValue(TaskState.Success);

                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    public final void cancel(){
        if(task != null) task.cancel();
        task = null;

        textData.setValue(null);
        stateData.setValue(TaskState.Canceled);
    }

    @Override
    protected void onCleared() {
        cancel();
    }

    /**
     * Passed to CachedRequest as its mapping function; it returns the loaded string unchanged and
     * throws if given null.
     */
    private static final class Identity extends Lambda<String> implements Function1<String, String> {
        public static final Identity INSTANCE = new Identity();

        Identity() {
            super(1);
        }

        public final String invoke(String it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return it;
        }
    }

    /**
     * The Loggable members below forward to Loggable.LoggableDefaults with this object; getTAG
     * returns this class's fixed tag.
     */
    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }
    @Override
    public String getTAG() {
        return "detail-text";
    }
    @Override
    public void error(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }
    @Override
    public void errorReport(@NotNull String tag, @NotNull String text, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }
    public void logError(@NotNull String text, @NotNull Throwable exception) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logThrowable(this, text, exception);
    }
    @Override
    public void info(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }
    @Override
    public void debug(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }
    @Override
    public void debugError(@NotNull String tag, @NotNull String text, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }
}

/*
 * Downloads one URL into one target file and reports progress and result through a LiveData of
 * Outcome. The model starts Idle; startDownload moves it to zero progress on the calling thread
 * and posts the transfer to a background executor, which reports through postValue. Bytes are
 * written to a uniquely named file in the cache directory and renamed onto resultFile only when
 * the transfer ends without cancellation. cancel only raises an AtomicBoolean that the worker
 * reads before the transfer, during it and after it. Nothing here resets the state to Idle or
 * clears the flag, so each instance performs at most one download.
 */
package com.miretix.android.bookshop.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.AppContext;
import app.cache.Downloader;
import app.util.FileUtils;
import app.log.Loggable;
import app.thread.AppExecutors;
import app.util.Outcome;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadFileViewModel extends ViewModel implements Loggable {

    @NotNull
    private final String downloadUrl;

    @NotNull
    private final MutableLiveData<Outcome> state = new MutableLiveData<Outcome>();

    @NotNull
    private final File resultFile;

    /**
     * Written by cancel from any thread and read by the worker and by the downloader's stop check;
     * it is never set back to false.
     */
    @NotNull
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Does not touch state itself; the worker posts Pending when it next reads the flag. Calling
     * it before startDownload makes the later worker stop at its first check.
     */
    public final void cancel() {
        logInfo("cancel");
        cancelled.set(true);
    }

    @NotNull
    public final String getDownloadUrl() {
        return downloadUrl;
    }

    @NotNull
    public final LiveData<Outcome> getState() {
        return state;
    }

    @NotNull
    public final File getResultFile() {
        return resultFile;
    }

    /**
     * Must be called on the main thread because it uses setValue.
     */
    public final void startDownload() {
        // Only an Idle model may start. Moving the state off Idle (to no progress yet) before
        // posting is what makes a second call return early.
        if(!Intrinsics.areEqual(state.getValue(), Outcome.OutcomeIdle.INSTANCE)) {
            logDebug("model has run!");
            return;
        }
        state.setValue(new Outcome.OutcomeProgress(0f, null, 2, null));

        AppExecutors.INSTANCE.post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // A cancel() that lands before the worker runs skips the download entirely and
                // reports Pending, as a later cancel does.
                if(cancelled.get()) {
                    state.postValue(Outcome.OutcomePending.INSTANCE);
                    return Unit.INSTANCE;
                }
                logInfo("start download: " + downloadUrl + ", " + resultFile.getAbsolutePath());
                // The bytes go to a part file first; only a finished download becomes resultFile,
                // so a cancelled or failed one never counts as downloaded. Each download has its own
                // part file, so a cancelled one still ending cannot delete a newer one's bytes.
                final File partFile = new File(AppContext.getContext().getCacheDir(), resultFile.getName() + "." + System.nanoTime() + ".part");

                try {

                    Downloader.INSTANCE.downloadToFile(
                            downloadUrl,
                            partFile,
                            new Function2<Long, Long, Unit>() {
                                @Override
                                public Unit invoke(Long loaded, Long total) {
                                    // Progress is loaded bytes over total as a fraction, e.g. 512
                                    // of 2048 bytes posts 0.25. Each call posts a new Outcome, and
                                    // LiveData keeps only the latest of posts that arrive before
                                    // the main thread handles them.
                                    state.postValue(new Outcome.OutcomeProgress((float)loaded / total, null, 2, null));
                                    return Unit.INSTANCE;
                                }
                            },
                            new Function0<Boolean>() {
                                @Override
                                public Boolean invoke() {
                                    // The downloader polls this to stop early. When a stop returns
                                    // normally, it is handled by the cancelled check below.
                                    return cancelled.get();
                                }
                            });

                } catch (Throwable outError) {
                    // Any throwable, including one the downloader throws after cancel(), ends as
                    // Failure with code -1 and the partial file removed.
                    logError("fail: " + downloadUrl, outError);
                    partFile.delete();
                    state.postValue(
                            new Outcome.OutcomeFailure(-1, outError)
                    );
                    return Unit.INSTANCE;
                }

                // Read again because the flag may have been raised while the transfer ran; a
                // cancelled result is deleted, not renamed.
                if(cancelled.get()) {
                    logInfo("download cancel");
                    partFile.delete();
                    state.postValue(
                            Outcome.OutcomePending.INSTANCE
                    );
                } else {
                    logInfo("download success");
                    // The target's directory is created and any older target deleted before the
                    // rename, so a finished download replaces the previous file.
                    FileUtils.INSTANCE.ensureDirExists(resultFile.getParentFile());
                    resultFile.delete();
                    partFile.renameTo(resultFile);
                    state.postValue(
                            new Outcome.OutcomeSuccess(null, 1, null)
                    );
                }

                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Starting Idle is what lets the first startDownload call pass its guard; resultFile's folder
     * need not exist yet.
     */
    public DownloadFileViewModel(@NotNull String downloadUrl, @NotNull File resultFile) {
        Intrinsics.checkParameterIsNotNull(downloadUrl, "downloadUrl");
        Intrinsics.checkParameterIsNotNull(resultFile, "resultFile");
        this.downloadUrl = downloadUrl;
        this.resultFile = resultFile;
        state.setValue(Outcome.OutcomeIdle.INSTANCE);
    }

    /**
     * The Loggable members forward to Loggable.LoggableDefaults with this object; logInfo and
     * logDebug trace each download step.
     */
    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }
    @Override
    public String getTAG() {
        return "download-file";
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
    public void logDebug(@NotNull String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }
    public void logInfo(@NotNull String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, text);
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

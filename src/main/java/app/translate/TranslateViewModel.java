/*
 * Runs text translations on a background executor and publishes the latest word entry and its task
 * state through LiveData. translate cancels any earlier task and marks the state Running. It then
 * builds a request URL and a TranslateTask whose parser turns the response into a WordEntry, and
 * hands the load to the executor. Results and failures come back through callbacks passed to
 * postToMain, and these apply only while their task is still currentTask. onCleared cancels the
 * last task.
 */
package app.translate;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.CachedRequest;
import app.lang.Language;
import app.lang.dict.WordEntry;
import app.json2.Explanation;
import app.json2.JsonWrapper;
import app.json2.Simple;
import app.common.base.lang.json2.TranslateUrl;
import app.log.Loggable;
import app.thread.AppExecutors;
import app.util.TaskState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TranslateViewModel extends ViewModel implements Loggable {

    private final MutableLiveData<WordEntry> result = new MutableLiveData<>();
    private final MutableLiveData<TaskState> status = new MutableLiveData<>();
    /**
     * The only task allowed to publish. Each new translate call replaces it, and the posted
     * callbacks compare against it by identity.
     */
    private TranslateTask currentTask;

    public final LiveData<WordEntry> getResult() {
        return result;
    }

    public final LiveData<TaskState> getStatus() {
        return status;
    }

    /**
     * forceNew falls back to false when bit 4 of the mask is set
     */
    public static void translate$default(TranslateViewModel viewModel, String text, Language toLang,
                                         boolean forceNew, int mask, Object marker) {
        // Mask 4 forces forceNew to false; a mask without that bit passes forceNew through
        // unchanged.
        viewModel.translate(text, toLang, (mask & 4) != 0 ? false : forceNew);
    }

    /**
     * @param forceNew false: check same text
     */
    @UiThread
    public final void translate(@NonNull String text, @NonNull Language toLang, boolean forceNew) {
        // Empty text returns at once and leaves status and result untouched.
        if (text.isEmpty()) return;

        if (!forceNew) {
            // With no current task the text check is false, so a first call always runs. The check
            // also matches a task that has already finished: translating "hello" to the same
            // language twice returns on the second call and keeps the old result and status.
            if (Intrinsics.areEqual(currentTask == null ? null : currentTask.getText(), text) &&
                    toLang == (currentTask == null ? null : currentTask.getToLang())) {
                logDebug("the same translate task, return");
                return;
            }
        }

        // Cancel before replacing the task. A replaced load, running or not yet started, then
        // posts nothing: only the current task reports (loadResult).
        if (currentTask != null) {
            currentTask.cancel();
        }
        currentTask = null;

        status.setValue(TaskState.Running);
        // Clearing the result makes observers see null while the new word loads, rather than the
        // previous entry.
        result.setValue(null);

        logDebug("start translate: " + text);

        // The source language is passed as UNKNOWN; only the target language comes from the
        // caller.
        String url = TranslateUrl.TranslateUrlBuilder.build(text, Language.UNKNOWN, toLang);
        logDebug("request url: " + url);

        // The parser runs inside task.load on the executor thread, using the toLang captured from
        // this call.
        final TranslateTask task = new TranslateTask(text, toLang, url, new Function1<String, WordEntry>() {
            @Override
            public WordEntry invoke(String it) {
                return parse(it, toLang);
            }
        });
        currentTask = task;
        AppExecutors.INSTANCE.execute(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loadResult();
                return Unit.INSTANCE;
            }

            private void loadResult() {
                WordEntry wordEntry;
                try {
                    // task is this call's final local, so the background work never reads
                    // currentTask and keeps loading its own task after currentTask has moved on.
                    wordEntry = task.load();
                } catch (Throwable t) {
                    // Cancellation is reported as its own state and is not logged as an error.
                    // The state is set on the main thread, and only while this task is still current.
                    if (t instanceof CachedRequest.Canceled) {
                        AppExecutors.INSTANCE.postToMain(() -> { if (task == currentTask) status.setValue(TaskState.Canceled); });
                    } else {
                        logThrowable(t);
                        AppExecutors.INSTANCE.postToMain(() -> { if (task == currentTask) status.setValue(TaskState.Failure); });
                    }
                    return;
                }
                final WordEntry runResult = wordEntry;

                AppExecutors.INSTANCE.postToMain(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        postResult();
                        return Unit.INSTANCE;
                    }

                    private void postResult() {
                        if (task != currentTask) return; // an older word must not replace a newer one
                        // The result is set before the status, so an observer reacting to Success
                        // can already read the new entry.
                        result.setValue(runResult);
                        status.setValue(TaskState.Success);
                    }
                });
            }
        });
    }

    //---runs on background thread
    private WordEntry parse(String resultText, Language toLang) {
        logDebug("start parser");

        // The raw response is parsed once into a JsonWrapper. Both the explanation and the simple
        // translation are read from it, and the two are combined into one WordEntry.
        JsonWrapper jsonWrapper = JsonWrapper.Factory.parse(resultText);
        Explanation explanation = Explanation.factory.create(jsonWrapper);
        Simple simple = Simple.parser.parse(toLang, jsonWrapper);

        logDebug("end parser");

        return WordEntry.factory.data(explanation, simple);
    }

    /**
     * A CachedRequest that also keeps the text and target language it was built for, so translate
     * can recognise a repeated request.
     */
    public static final class TranslateTask extends CachedRequest<WordEntry> {

        private final Language toLang;
        private final String text;

        public final Language getToLang() {
            return toLang;
        }

        public final String getText() {
            return text;
        }

        public TranslateTask(@NonNull String translateText, @NonNull Language toLang, @NonNull String url,
                             @NonNull Function1<? super String, WordEntry> parser) {
            super(url, parser, false, 0L, 12, null);

            this.toLang = toLang;
            this.text = translateText;
        }
    }

    /**
     * Cancels an unfinished load so it posts nothing instead of running on after the ViewModel
     * is gone.
     */
    @Override
    protected void onCleared() {
        logDebug("onCleared");
        if (currentTask != null) {
            currentTask.cancel();
        }
        // With the field null, any callback still queued by the cancelled load finds task !=
        // currentTask and sets nothing.
        currentTask = null;
    }

    /**
     * These logging methods forward to the Loggable defaults with this instance, which supplies
     * the fixed tag and the debug flag below.
     */
    public void logError(String tag, String text) {
        Loggable.LoggableDefaults.logError(this, tag, text);
    }

    public void logError(String tag, String text, Throwable e) {
        Loggable.LoggableDefaults.logError(this, tag, text, e);
    }

    public void logThrowable(Throwable e) {
        Loggable.LoggableDefaults.logThrowable(this, e);
    }

    public void logDebug(String text) {
        Loggable.LoggableDefaults.logDebug(this, text);
    }

    public void logDebug(String tag, String text) {
        Loggable.LoggableDefaults.logDebug(this, tag, text);
    }

    public void logDebug(String tag, String text, Throwable e) {
        Loggable.LoggableDefaults.logDebug(this, tag, text, e);
    }

    public void logInfo(String tag, String text) {
        Loggable.LoggableDefaults.logInfo(this, tag, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

    @Override
    public String getTAG() {
        return "translate-text";
    }
}

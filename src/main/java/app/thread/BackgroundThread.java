/*
 * Provides one app-wide looper thread named background, which LooperThread starts lazily on the
 * first post. Every posted task is wrapped so that a throwable is logged through this object's
 * Loggable defaults instead of propagating out of the looper. The remaining methods forward
 * logging calls to those defaults under the tag bg-thread.
 */
package app.thread;

import app.log.Loggable;
import kotlin.jvm.internal.Intrinsics;

public final class BackgroundThread extends LooperThread implements Loggable {

    @Override
    public boolean post(Runnable runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        // LooperThread.post(Function0) dispatches through this override, so lambda tasks are
        // wrapped as well.
        return super.post(new RunnableWrapper(runnable));
    }

    private BackgroundThread() {
        super("background");
    }

    /**
     * Runs the wrapped runnable and logs what it throws, so a failing task does not end the
     * thread.
     */
    static final class RunnableWrapper implements Runnable {
        private final Runnable runnable;

        RunnableWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                // Without this catch the throwable would leave Looper.loop and end the thread.
                // Catching it keeps the thread alive for the tasks posted after the failing one.
                BackgroundThread.INSTANCE.logError(t);
            }
        }
    }

    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        return "bg-thread";
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    public void logError(Throwable e) {
        Loggable.LoggableDefaults.logException(this, e);
    }

    public static final BackgroundThread INSTANCE;

    static {
        INSTANCE = new BackgroundThread();
    }
}

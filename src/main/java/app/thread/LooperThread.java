/*
 * Runs posted work one task at a time on a dedicated HandlerThread. Both the thread and its
 * Handler are created lazily. The first post or getHandler call creates the HandlerThread, starts
 * it and binds a Handler to its looper, so constructing a LooperThread starts no thread.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class LooperThread {

    /**
     * Returns the thread without starting it. Starting it here before getHandler is first called
     * would make the handler initializer's second start() throw IllegalThreadStateException.
     */
    public final HandlerThread getRealThread() {
        return (HandlerThread) this.realThreadLazy.getValue();
    }

    public final Handler getHandler() {
        return (Handler) this.handlerLazy.getValue();
    }

    public final boolean post(Function0<Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");
        return post(new RunnableCall(f));
    }

    /**
     * Returns the result of Handler.post, which is false when the looper is quitting; subclasses
     * may override this to wrap tasks.
     */
    public boolean post(Runnable runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        return getHandler().post(runnable);
    }

    public LooperThread(String threadName) {
        Intrinsics.checkParameterIsNotNull(threadName, "threadName");
        this.realThreadLazy = LazyKt.lazy(new ThreadCreator(threadName));
        // Starts the thread on first use and binds the handler to its looper.
        final class HandlerCreator extends Lambda implements Function0 {

            HandlerCreator() {
                super(0);
            }

            final public Handler invoke() {
                getRealThread().start();
                // getLooper blocks until the newly started thread has prepared its looper, so the
                // handler is never bound to a null looper.
                return new Handler(getRealThread().getLooper());
            }
        }
        this.handlerLazy = LazyKt.lazy(new HandlerCreator());
    }

    private final Lazy realThreadLazy;
    static final /* synthetic */ KProperty[] delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LooperThread.class), "realThread", "getRealThread()Landroid/os/HandlerThread;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LooperThread.class), "handler", "getHandler()Landroid/os/Handler;"))};
    private final Lazy handlerLazy;

    static final class ThreadCreator extends Lambda implements Function0 {

        final public HandlerThread invoke() {
            return new HandlerThread(this.threadName);
        }

        ThreadCreator(String threadName) {
            super(0);
            this.threadName = threadName;
        }

        final String threadName;
    }

    static final class RunnableCall implements Runnable {

        final public void run() {
            this.function.invoke();
        }

        RunnableCall(Function0 function) {
            this.function = function;
        }

        final Function0 function;
    }

}

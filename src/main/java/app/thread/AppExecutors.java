/*
 * Gives the app one shared place to schedule work. Background tasks go to a lazily built
 * BoundedThreadPool, either raw through execute or wrapped through post so that failures reach
 * CrashLogger. Main-thread work, immediate or delayed, is posted through MainHandler. Kotlin
 * lambdas are adapted to Runnable by small wrapper classes that invoke them.
 */
package app.thread;

import app.log.CrashLogger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class AppExecutors {

    /**
     * The first call builds the pool through PoolFactory. Kotlin's lazy in its default mode
     * synchronizes that step, so later calls on any thread get the same instance.
     */
    public final ExecutorService getDefaultExecutor() {
        return (ExecutorService) defaultExecutor.getValue();
    }

    public final void execute(Runnable runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        execute(runnable, getDefaultExecutor());
    }

    /**
     * Runs f on the pool. Unlike post, exceptions from f are not caught.
     */
    public final void execute(Function0<Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");
        execute(new PostRunnable(f));
    }

    public final void execute(Runnable runnable, Executor executor) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        Intrinsics.checkParameterIsNotNull(executor, "executor");
        executor.execute(runnable);
    }

    public final void post(Function0<Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");
        execute(new SafeRunnable(f));
    }

    /**
     * The runnable runs on the main thread after delay milliseconds, not on the pool.
     */
    public final void postDelayed(Runnable runnable, long delay) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        MainHandler.INSTANCE.postDelayed(runnable, delay);
    }

    public final void postDelayed(long delay, Function0<Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");
        postDelayed(new DelayedRunnable(f), delay);
    }

    public final void postToMain(Runnable runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        MainHandler.INSTANCE.post(runnable);
    }

    public final void postToMain(Function0<Unit> f) {
        Intrinsics.checkParameterIsNotNull(f, "f");
        postToMain(new PostRunnable(f));
    }

    static final class PoolFactory extends Lambda implements Function0 {

        PoolFactory() {
            super(0);
        }

        final public BoundedThreadPool invoke() {
            // Four core threads, up to eight threads and a queue of eight: once eight threads are
            // busy and eight tasks wait, further tasks go to the pool's reject handler.
            return new BoundedThreadPool(4, 8, 8);
        }

        public static final PoolFactory INSTANCE;

        static {
            PoolFactory poolFactory = new PoolFactory();
            INSTANCE = poolFactory;
        }
    }

    static final class PostRunnable implements Runnable {

        final public void run() {
            this.function.invoke();
        }

        PostRunnable(Function0 function) {
            this.function = function;
        }

        final Function0 function;
    }

    // Reports any failure of the block instead of letting it reach the pool thread.
    static final class SafeRunnable implements Runnable {

        final public void run() {
            try {
                this.function.invoke();
            } catch (Throwable t) {
                // The throwable is swallowed after reporting, so the pool's worker thread keeps
                // running and later tasks are unaffected.
                CrashLogger.instance.report(t);
            }
        }

        SafeRunnable(Function0 function) {
            this.function = function;
        }

        final Function0 function;
    }

    static final class DelayedRunnable implements Runnable {

        final public void run() {
            this.function.invoke();
        }

        DelayedRunnable(Function0 function) {
            this.function = function;
        }

        final Function0 function;
    }

    static final /* synthetic */ KProperty[] delegates;
    public static final AppExecutors INSTANCE;

    static {
        KProperty[] delegateArray = new KProperty[1];
        PropertyReference1Impl property1 = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppExecutors.class), "defaultExecutor", "getDefaultExecutor()Ljava/util/concurrent/ExecutorService;");
        Reflection.property1(property1);
        delegateArray[0] = property1;
        delegates = delegateArray;
        AppExecutors appExecutors = new AppExecutors();
        INSTANCE = appExecutors;
        // This only wraps the factory; no pool threads exist until getDefaultExecutor is first
        // called.
        defaultExecutor = LazyKt.lazy(PoolFactory.INSTANCE);
    }

    private AppExecutors() {
    }

    private static final Lazy defaultExecutor;
}

/*
 * Builds a ThreadPoolExecutor with a bounded LinkedBlockingQueue. Tasks that overflow the queue
 * are handed to a single looper thread instead of failing.
 */
package app.thread;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BoundedThreadPool extends ThreadPoolExecutor {


    public BoundedThreadPool(int corePoolSize, int maximumPoolSize, int queueSize) {
        // Threads beyond corePoolSize stop after one idle minute, and extra threads start only
        // once the queue of queueSize is full.
        super(corePoolSize, maximumPoolSize, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(queueSize), new RejectHandler());
    }

    // Runs tasks the pool rejects on a dedicated looper thread instead.
    public static final class RejectHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Intrinsics.checkParameterIsNotNull(r, "r");
            Intrinsics.checkParameterIsNotNull(executor, "executor");
            // Rejected tasks, including any submitted after shutdown, run one at a time on this
            // thread, so they can wait behind each other.
            RejectedExecuteThread.INSTANCE.post(r);
        }

        public static final class RejectedExecuteThread extends LooperThread {

            public static final RejectedExecuteThread INSTANCE;

            static {
                INSTANCE = new RejectedExecuteThread();
            }

            private RejectedExecuteThread() {
                super("REJECTED_EXECUTE_THREAD");
            }
        }
    }

}

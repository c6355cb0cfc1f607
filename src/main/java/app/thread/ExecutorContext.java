/*
 * Lets an implementer schedule a block on the main thread, after a delay or at once, with the
 * helper class forwarding to AppExecutors.
 */
package app.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public interface ExecutorContext {

    default void runDelayed(long delayMillis, Function0<Unit> block) {
        ExecutorContextHelper.postDelayed(this, delayMillis, block);
    }

    final class ExecutorContextHelper {
        public static void postDelayed(ExecutorContext executorContext, long delayMillis, Function0<Unit> block) {
            Intrinsics.checkParameterIsNotNull(block, "block");
            AppExecutors.INSTANCE.postDelayed(delayMillis, block);
        }

        /**
         * Runs the block on the main thread as soon as possible, and the block's exceptions are
         * not caught.
         */
        public static void post(ExecutorContext executorContext, Function0<Unit> block) {
            Intrinsics.checkParameterIsNotNull(block, "block");
            AppExecutors.INSTANCE.postToMain(block);
        }
    }
}

/*
 * Declares the five tagged logging calls and, in LoggerDefaults, their standard bodies. Those
 * bodies write to android.util.Log and mirror most messages to CrashLogger.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;

/**
 * Интерфейс для вывода отладочных сообщений.
 */

public interface Logger {
    /**
     * Simple error
     * @param tag tag
     * @param text text
     */
    void error(String tag, String text);

    /** Error with exception. */
    void errorReport(String tag, String text, Throwable e);

    /** Info. */
    void info(String tag, String text);

    /** Debug. */
    void debug(String tag, String text);

    /** Debug error. */
    void debugError(String tag, String text, Throwable e);

    /**
     * Every method checks tag and text for null first. debug goes to Log.d only, while error,
     * debugError and info also queue the text with CrashLogger.log.
     */
    public final class LoggerDefaults {
        /**
         * Simple error
         * @param tag tag
         * @param text text
         */
        public static void error(Logger logger, String tag, String text) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");

            android.util.Log.e(tag, text);
            CrashLogger.instance.log(tag, text);
        }

        /** Error with exception. */
        public static void errorReport(Logger logger, String tag, String text, Throwable e) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");
            Intrinsics.checkParameterIsNotNull(e,"e");

            android.util.Log.e(tag, text,e);
            // The only default that sends the throwable itself to CrashLogger.report.
            CrashLogger.instance.report(e);
        }

        public static void debug(Logger logger, String tag, String text) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");

            android.util.Log.d(tag, text);
        }

        public static void debugError(Logger logger, String tag, String text, Throwable e) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");
            Intrinsics.checkParameterIsNotNull(e,"e");

            android.util.Log.e(tag, text,e);
            // The throwable goes to Log.e, but only the tag and text reach CrashLogger.
            CrashLogger.instance.log(tag, text);
        }

        /** Info. */
        public static void info(Logger logger, String tag, String text) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");

            // Info messages are mirrored to CrashLogger as well as printed.
            android.util.Log.i(tag, text);
            CrashLogger.instance.log(tag, text);
        }
    }
}

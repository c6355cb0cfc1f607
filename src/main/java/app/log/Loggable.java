/*
 * Gives any tagged object a full set of logging calls whose bodies are written once as static
 * helpers in LoggableDefaults. The helpers that take no tag use getTAG() and route back through
 * the object's own debug, info, error, errorReport and debugError, so an implementer that
 * overrides those changes every such helper at once. The default versions of those five, like the
 * tag-taking helpers, end in Logger.LoggerDefaults, which writes to android.util.Log and
 * CrashLogger.
 */
package app.log;

import app.host.TagHost;

import kotlin.jvm.internal.Intrinsics;

/**
 * Объект - логгер с тегом.
 */

public interface Loggable extends TagHost, Logger{
    /**
     * Если установлен, то logError выводит сообщение как ошибку.
     */
    default boolean getLOG_DEBUG() {
        // isDebugEnabled returns false, so unless an implementer overrides this,
        // logError(loggable, text) prints nothing.
        return LoggableDefaults.isDebugEnabled(this);
    }

    // The Logger methods, written once for every implementer that keeps the defaults.
    default void error(String tag, String text) {
        LoggableDefaults.error(this, tag, text);
    }

    default void errorReport(String tag, String text, Throwable e) {
        LoggableDefaults.errorReport(this, tag, text, e);
    }

    default void info(String tag, String text) {
        LoggableDefaults.info(this, tag, text);
    }

    default void debug(String tag, String text) {
        LoggableDefaults.debug(this, tag, text);
    }

    default void debugError(String tag, String text, Throwable e) {
        LoggableDefaults.debugError(this, tag, text, e);
    }

    /**
     * Goes through loggable.debug with getTAG(); by default that ends in Log.d only, with no
     * CrashLogger copy.
     */
    default void logDebug(String text) {
        LoggableDefaults.logDebug(this, text);
    }

    default void logInfo(String text) {
        LoggableDefaults.logInfo(this, text);
    }

    /**
     * Passes a null throwable, which errorThrowable replaces with Exception("null exception"). A
     * warning therefore goes out through debugError: by default Log.e plus a CrashLogger.log
     * entry.
     */
    default void logWarning(String text) {
        LoggableDefaults.logWarning(this, text, (Throwable) null);
    }

    /**
     * Same route as logDebug, so verbose and debug text are not told apart.
     */
    default void logVerbose(String text) {
        LoggableDefaults.logDebug(this, text);
    }

    default void logException(Throwable e) {
        LoggableDefaults.logException(this, e);
    }

    // функции по умолчанию.
    final class LoggableDefaults {
        /**
         * Returns false for every loggable it is given.
         */
        public static boolean isDebugEnabled(Loggable loggable) {
            return false;
        }

        public static void logDebug(Loggable loggable, String text) {
            Intrinsics.checkParameterIsNotNull(text,"text");
            loggable.debug(loggable.getTAG(),text);
        }

        public static void logError(Loggable loggable, String text) {
            Intrinsics.checkParameterIsNotNull(text,"text");
            // Guarded by getLOG_DEBUG, so the message is dropped when debugging is off, which is
            // the default.
            if (loggable.getLOG_DEBUG()) {
                loggable.error(loggable.getTAG(), text);
            }
        }

        public static void errorReport(Loggable loggable, String tag, String text, Throwable e) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");
            Intrinsics.checkParameterIsNotNull(e,"e");
            Logger.LoggerDefaults.errorReport(loggable, tag, text, e);
        }

        public static void reportError(Loggable loggable, String text, Throwable exception) {
            Intrinsics.checkParameterIsNotNull(text,"text");
            Intrinsics.checkParameterIsNotNull(exception,"exception");
            // Routed through the loggable's errorReport, so by default the exception reaches
            // CrashLogger.report.
            loggable.errorReport(loggable.getTAG(), text, exception);
        }

        public static void errorThrowable(Loggable loggable, String text,  Throwable exception) {
            Intrinsics.checkParameterIsNotNull(text,"text");
            // A null exception is swapped for a placeholder because debugError rejects a null e.
            loggable.debugError(loggable.getTAG(), text, exception != null?exception:new Exception("null exception") );
        }

        /** Info. */
        public static void info(Loggable loggable, String tag, String text) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");
            Logger.LoggerDefaults.info(loggable, tag, text);
        }

        /**
         * Выводим в лог сообщение.
         * @param text текст.
         */
        public static void logInfo(Loggable loggable, String text) {
            Intrinsics.checkParameterIsNotNull(text,"text");
            loggable.info(loggable.getTAG(),text);
        }

        /**
         * Simple error
         * @param tag tag
         * @param text text
         */
        public static void error(Loggable loggable, String tag, String text) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");

            Logger.LoggerDefaults.error( loggable,tag, text);
        }

        /**
         * Both null cases are filled in before debugError, which rejects nulls. A null e becomes
         * Exception("null exception"), and a null message becomes the empty string; for example,
         * new RuntimeException() is logged with text "".
         */
        public static void logException(Loggable loggable, Throwable e) {
            String tag = loggable.getTAG();
            String message = e != null?e.getMessage():null;
            if (message == null) {
                message = "";
            }

            Throwable throwable = e != null?e:new Exception("null exception");
            loggable.debugError(tag, message, throwable);
        }

        /**
         * Отладочное сообщение.
         * @param tag тег
         * @param text текст
         */
        public static void debug(Loggable loggable, String tag, String text) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");
            Logger.LoggerDefaults.debug(loggable, tag, text);
        }

        public static void debugError(Loggable loggable, String tag, String text, Throwable e) {
            Intrinsics.checkParameterIsNotNull(tag,"tag");
            Intrinsics.checkParameterIsNotNull(text,"text");
            Intrinsics.checkParameterIsNotNull(e,"e");
            Logger.LoggerDefaults.debugError(loggable, tag, text, e);
        }

        // The same helpers under the other names their callers use.
        public static boolean getLOG_DEBUG(Loggable loggable) {
            // From here on, each method forwards to one of the helpers above, and any argument the
            // target does not take is dropped.
            return isDebugEnabled(loggable);
        }

        public static void logDebug(Loggable loggable, String tag, String text) {
            debug(loggable, tag, text);
        }

        public static void logDebug(Loggable loggable, String tag, String text, Throwable e) {
            debugError(loggable, tag, text, e);
        }

        public static void debug(Loggable loggable, String tag, String text, Throwable e) {
            debugError(loggable, tag, text, e);
        }

        public static void logDebugMessage(Loggable loggable, String text) {
            logDebug(loggable, text);
        }

        public static void logMessage(Loggable loggable, String text) {
            logDebug(loggable, text);
        }

        public static void logVerbose(Loggable loggable, String text) {
            logDebug(loggable, text);
        }

        public static void logInfo(Loggable loggable, String tag, String text) {
            info(loggable, tag, text);
        }

        public static void info(Loggable loggable, String tag, String text, Throwable e) {
            // The throwable is dropped; only tag and text are logged.
            info(loggable, tag, text);
        }

        public static void logError(Loggable loggable, Throwable e) {
            logException(loggable, e);
        }

        public static void logError(Loggable loggable, String tag, String text) {
            error(loggable, tag, text);
        }

        public static void logError(Loggable loggable, String tag, String text, Throwable e) {
            // Unlike the two-argument logError, this one ignores getLOG_DEBUG and sends e on to
            // CrashLogger.report.
            errorReport(loggable, tag, text, e);
        }

        public static void error(Loggable loggable, String tag, String text, Throwable e) {
            errorReport(loggable, tag, text, e);
        }

        public static void logErrorWithException(Loggable loggable, String text, Throwable e) {
            reportError(loggable, text, e);
        }

        public static void logThrowable(Loggable loggable, Throwable e) {
            logException(loggable, e);
        }

        public static void logThrowable(Loggable loggable, String text, Throwable e) {
            reportError(loggable, text, e);
        }

        public static void logWarning(Loggable loggable, String text, Throwable e) {
            // Reaches debugError, so by default this goes to Log.e and CrashLogger.log.
            errorThrowable(loggable, text, e);
        }

        public static void logWarning(Loggable loggable, String tag, String text) {
            // Routed to debug, so by default only Log.d receives it.
            debug(loggable, tag, text);
        }

        public static void logWarning(Loggable loggable, String tag, String text, Throwable e) {
            debugError(loggable, tag, text, e);
        }

        public static void warn(Loggable loggable, String tag, String text) {
            // Same route as the three-argument logWarning: Log.d only by default.
            debug(loggable, tag, text);
        }
    }
}

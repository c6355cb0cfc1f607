/*
 * Passes crash-reporting work to Crashlytics through a LooperThread named CrashLogThread. report
 * and log wrap their arguments in small Function0 tasks and pass them to the inherited post. Each
 * task, when invoked, makes one Crashlytics call and ignores any Exception that call throws.
 */
package app.log;

import app.thread.LooperThread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Посылает отладочные сообщения в обертку отладки (для Fabric)
 */

public final class CrashLogger extends LooperThread {
    /**
     * Single shared instance; Logger.LoggerDefaults sends its messages here.
     */
    public static final CrashLogger instance = new CrashLogger();

    /**
     * Запостить задание - послать исключение в crashlytics
     *
     * @param e исключение.
     */
    public final void report(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e,"e");
        post(new ReportException(e));
    }

    /**
     * Запостить задание - залогировать сообщение в crashlytics
     *
     * @param tag       тег
     * @param text текст
     */
    public final void log(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag,"tag");
        Intrinsics.checkParameterIsNotNull(text,"text");
        post(new LogMessageTask(tag, text));
    }


    /**
     * Task carrying one throwable for Crashlytics.logException.
     */
    private static final class ReportException extends Lambda implements Function0 {
        private final Throwable exception;

        @Override
        public Object invoke() {
            sendException();
            return Unit.INSTANCE;
        }

        /**
         * Послать исключение.
         */
        public final void sendException() {
            // Only Exception is caught, so an Error from the call still escapes the task.
            try {
                com.crashlytics.android.Crashlytics.logException(this.exception);
            } catch (Exception ee) {
                // при неудаче игнорируем.
            }
        }

        ReportException(Throwable e) {
            // Arity 0 matches Function0.
            super(0);
            this.exception = e;
        }
    }

    private static final class LogMessageTask extends Lambda implements Function0 {
        private final String tag;

        private final String text;

        @Override
        public Object invoke() {
            sendLog();
            return Unit.INSTANCE;
        }

        /**
         * Послать в лог.
         */
        public final void sendLog() {
            try {
                // The level argument is passed on unchanged, along with the stored tag and text.
                com.crashlytics.android.Crashlytics.log(1, this.tag,this.text);
            } catch (Exception ee) {
                // при неудаче игнорируем.
            }
        }

        LogMessageTask(String tag, String text) {
            super(0);
            this.tag = tag;
            this.text = text;
        }
    }

    private CrashLogger() {
        super("CrashLogThread");

    }
}

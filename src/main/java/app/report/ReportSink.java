/*
 * Mix-in interface that gives any implementer trackEvent, which forwards an event name and its
 * pairs to the shared ReportLogger. The pairs array is copied first, so the queued task does not
 * share the caller's array.
 */
package app.report;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public interface ReportSink {

    default void trackEvent(String name, Pair<String, String>... params) {
        ReportSinkHelper.logTable(this, name, params);
    }

    final class ReportSinkHelper {
        public static void logTable(ReportSink $this, String str, Pair<String, String>... pairArr) {
            Intrinsics.checkParameterIsNotNull(str, "table");
            Intrinsics.checkParameterIsNotNull(pairArr, "params");
            ReportLogger.INSTANCE.postEvent(str, (Pair[]) Arrays.copyOf(pairArr, pairArr.length));
        }
    }
}

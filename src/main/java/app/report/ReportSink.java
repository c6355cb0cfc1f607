package app.report;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public interface ReportSink {

    final class ReportSinkHelper {
        public static void logTable(ReportSink $this, String str, Pair<String, String>... pairArr) {
            Intrinsics.b(str, "table");
            Intrinsics.b(pairArr, "params");
            // Copies the varargs array, so later changes to the caller's array don't reach the
            // queued event.
            ReportLogger.INSTANCE.postEvent(str, (Pair[]) Arrays.copyOf(pairArr, pairArr.length));
        }
    }
}

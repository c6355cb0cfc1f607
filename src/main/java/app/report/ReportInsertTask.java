/*
 * Work item for ReportLogger's thread: when invoked, it logs one event, with its table name and
 * key-value pairs, through ReportLogger. Any Throwable raised while logging goes to the logger's
 * error log instead of propagating.
 */
package app.report;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ReportInsertTask extends Lambda implements Function0 {
    final Pair[] params;
    final String table;

    ReportInsertTask(String table, Pair[] params) {
        super(0);
        this.table = table;
        this.params = params;
    }

    @Override
    public Object invoke() {
        runTask();
        return Unit.INSTANCE;
    }

    /**
     * Runs on whichever thread invokes it, which is the report thread when the task was handed to
     * post.
     */
    public final void runTask() {
        try {
            ReportLogger.accessLogFirebaseEvent(ReportLogger.INSTANCE, this.table, (Pair[]) Arrays.copyOf(this.params, this.params.length));
        } catch (Throwable e) {
            ReportLogger.INSTANCE.logError(e);
        }
    }
}

/*
 * Zero-argument function that the lazy analytics field in ReportLogger runs on first use. It
 * builds the FirebaseAnalytics instance from the application context of the default FirebaseApp.
 */
package app.report;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ReportAnalyticsHolder extends Lambda<FirebaseAnalytics> implements Function0<FirebaseAnalytics> {
    public static final ReportAnalyticsHolder INSTANCE = new ReportAnalyticsHolder();

    ReportAnalyticsHolder() {
        super(0);
    }

    @Override
    public final FirebaseAnalytics invoke() {
        return FirebaseAnalytics.getInstance(ReportLogger.accessContext(ReportLogger.INSTANCE));
    }
}

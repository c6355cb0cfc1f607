/*
 * Checks that an event tracked through a ReportSink with no overrides reaches FirebaseAnalytics'
 * logged events. The event must keep its name, and each Pair must arrive as a string parameter.
 * AppCore is initialised with the Robolectric application before anything is tracked.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.common.AppCore;
import app.report.ReportSink;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void trackedEventReachesAnalyticsWithItsParameters() throws Exception {
        AppCore.INSTANCE.initApplication(RuntimeEnvironment.getApplication());
        ReportSink sink = new ReportSink() {
        };
        sink.trackEvent("font_change_success", new Pair<>("font", "serif"), new Pair<>("size", "20"));

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        // Delivery may happen on another thread, so this polls up to 3000 times at 20 ms each,
        // about one minute. It stops at the first logged event, and the test then insists there is
        // exactly one.
        for (int i = 0; i < 3000 && events.isEmpty(); i++) {
            Thread.sleep(20);
            events = FirebaseAnalytics.getLoggedEvents();
        }
        assertEquals(1, events.size());
        assertEquals("font_change_success", events.get(0).name);
        assertEquals("serif", events.get(0).params.getString("font"));
        assertEquals("20", events.get(0).params.getString("size"));
    }
}

/*
 * Checks that AudioPlayer recovers after a source that cannot be opened. ShadowMediaPlayer is
 * primed with an exception for one URL and with media info for another, and the listener appends
 * each callback's name to a shared list. waitFor polls that list while draining the main looper,
 * because the callbacks are posted there. The test fails unless the failed source yields only
 * "error" and the next play then yields "start" and "end".
 */
package com.miretix.android.translate.page.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /** A source that cannot be opened reports an error and frees the player for the next tap. */
    @Test
    public void aFailedSourceReportsAnErrorAndTheNextPlayStarts() throws Exception {
        // Neither URL is contacted: ShadowMediaPlayer answers each data source from the exception
        // and media-info tables registered below, keyed by DataSource.
        String broken = "http://127.0.0.1:9/tts?q=a", good = "http://127.0.0.1:9/tts?q=b";
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("no stream"));
        // MediaInfo(1000, 0) gives the good source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // CopyOnWriteArrayList, because callbacks may append while the test thread reads size()
        // and later compares the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        AudioPlayer.PlaybackListener listener = new AudioPlayer.PlaybackListener() {
            public void onPrepareStart() { heard.add("start"); }
            public void onPrepareEnd() { heard.add("end"); }
            public void onError() { heard.add("error"); }
            public void onComplete() { heard.add("complete"); }
        };
        AudioPlayer player = new AudioPlayer();
        player.play(broken, listener);
        // Waiting for the single "error" entry keeps the second play from overlapping the failed
        // first one.
        waitFor(heard, 1);
        player.play(good, listener);
        // Three entries are "error" plus "start" and "end"; completion is not awaited, so the
        // exact-list assertion holds only while "complete" has not yet arrived.
        waitFor(heard, 3);
        assertEquals(Arrays.asList("error", "start", "end"), heard);
        player.release();
    }

    /**
     * Polls every 20 ms for up to 60 s, idling the main looper on each turn so posted callbacks
     * can run; on timeout it fails and shows the entries heard so far.
     */
    private static void waitFor(List<String> heard, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (heard.size() < count) {
            assertFalse("timed out: " + heard, System.currentTimeMillis() > end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

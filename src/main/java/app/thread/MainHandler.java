/*
 * Offers one shared Handler bound to the main looper, so tasks posted through it run on the UI
 * thread.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {


    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static final MainHandler INSTANCE;

    static {
        INSTANCE = new MainHandler();
    }
}

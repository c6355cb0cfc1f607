/*
 * Keeps one Context for the whole process in a static field. setContext stores the application
 * context of whatever it is given, so an activity passed in is never held, and getContext returns
 * null until that first call.
 */
package app;

import android.content.Context;

import com.miretix.reader.R;

/**
 * Holds the application context for code that has none of its own. AppCore.initApplication sets
 * it at start, before anything reads preferences or resources through it.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * The app's own folder under external storage.
     */
    public static String getAppFolderName() {
        return context.getString(R.string.app_name);
    }
}

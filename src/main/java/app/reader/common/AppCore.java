/*
 * A singleton with two start hooks. initApplication binds AppContext and then initializes
 * FirebaseApp, while initActivity binds AppContext only when nothing has bound it yet, so it never
 * replaces an earlier binding.
 */
package app.reader.common;

import android.app.Activity;
import android.app.Application;

import app.AppContext;

import com.google.firebase.FirebaseApp;

/**
 * Start-up hooks: the application binds the process-wide context and the analytics app before
 * anything else runs.
 */
public final class AppCore {
    public static final AppCore INSTANCE = new AppCore();

    private AppCore() {
    }

    public void initApplication(Application application) {
        AppContext.setContext(application);
        FirebaseApp.initializeApp(application);
    }

    /**
     * The first activity binds the context too, in case the process started without running the
     * application's own start.
     */
    public void initActivity(Activity activity) {
        if (AppContext.getContext() == null) {
            // setContext keeps the activity's application context, not the activity itself.
            AppContext.setContext(activity);
        }
    }
}

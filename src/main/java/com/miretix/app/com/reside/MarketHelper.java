/*
 * A static helper with no instances that tries a store-scheme URI first and then the web URI for
 * the same package.
 */
package com.miretix.app.com.reside;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page: the store app first, the store's web page when no store app takes it.
 */
public final class MarketHelper {
    private MarketHelper() {
    }

    /**
     * Returns false when nothing on the device can show the page.
     */
    public static boolean openGooglePlay(Activity activity, String packageName) {
        if (open(activity, "market://details?id=" + packageName)) {
            return true;
        }
        // Reached only when no installed app handles the store scheme.
        return open(activity, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Success is judged only by whether startActivity throws ActivityNotFoundException; any other
     * exception reaches the caller.
     */
    private static boolean open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

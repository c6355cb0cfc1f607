/*
 * Gives any host that supplies a Context short toasts and a few context helpers. The interface
 * defaults for showToast and isToastDisabled delegate to static methods in ToastHostHelper,
 * passing the host as $this. getColor, isNetworkAvailable and dpToPx have no default in the
 * interface and are called on the helper directly. Whether toasts are allowed is up to the
 * implementer's isToastEnabled, and showToast does not consult it.
 */
package app.util;

import android.content.res.Resources;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.host.ContextHost;

import kotlin.jvm.internal.Intrinsics;

public interface ToastHost extends ContextHost {

    final class ToastHostHelper {
        public static int getColor(ToastHost $this, int resourceId) {
            return ContextCompat.getColor($this.getHostContext(), resourceId);
        }

        /**
         * Toast.makeText needs a thread with a Looper, normally the main thread.
         */
        public static void showToast(ToastHost $this, String str) {
            Intrinsics.checkParameterIsNotNull(str, "message");
            Toast.makeText($this.getHostContext(), str, Toast.LENGTH_SHORT).show();
        }

        public static boolean isToastDisabled(ToastHost $this) {
            return !$this.isToastEnabled();
        }

        public static boolean isNetworkAvailable(ToastHost $this) {
            return NetworkUtils.isAvailable($this.getHostContext());
        }

        /**
         * Truncates like DimensionUtils.dpToPx: 5 dp at density 2.75 gives 13.75, returned as 13.
         */
        public static int dpToPx(ToastHost $this, int i) {
            Resources resources = $this.getHostContext().getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "basicContext().resources");
            return (int) (((float) i) * resources.getDisplayMetrics().density);
        }

        /**
         * resourceId must name a string resource, otherwise Resources.NotFoundException is thrown.
         */
        public static void showToast(ToastHost $this, int resourceId) {
            Toast.makeText($this.getHostContext(), resourceId, Toast.LENGTH_SHORT).show();
        }
    }

    boolean isToastEnabled();

    default void showToast(int resourceId) {
        ToastHostHelper.showToast(this, resourceId);
    }

    default void showToast(String message) {
        ToastHostHelper.showToast(this, message);
    }

    default boolean isToastDisabled() {
        return ToastHostHelper.isToastDisabled(this);
    }
}

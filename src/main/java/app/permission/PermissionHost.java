/*
 * Runs a block of code only once an Android runtime permission group is granted. PermissionHelper
 * holds the logic as static methods that take the host as $this. The host supplies the
 * pending-request map, the activity, the grant check and the retry hook. A request either runs the
 * block at once or stores a PendingRequest keyed by the group's request code and asks the system.
 * The host must then pass the system's reply to onRequestPermissionsResult, which runs the block
 * on a grant or calls retryRequest on a denial.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.host.FragmentHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public interface PermissionHost extends FragmentHost {

    final class PermissionHelper {
        /**
         * Retry is always enabled here. retryRequest is stored as the PendingRequest's request
         * code and is handed back to retryRequest on denial, so a retryRequest of 0 turns the
         * retry off.
         */
        public static void requestPermission(PermissionHost $this, Permissions.PermissionGroup permission, int resultCode, int retryRequest, Function0<Unit> block) {
            Intrinsics.checkParameterIsNotNull(permission, "permission");
            Intrinsics.checkParameterIsNotNull(block, "block");
            requestPermissionInternal($this, permission, block, true, resultCode, retryRequest);
        }

        private static void requestPermissionInternal(PermissionHost $this, Permissions.PermissionGroup permission, final Function0<Unit> block, boolean retryEnabled, int resultCode, int retryRequest) {
            // When isPermissionGranted returns true, block runs at once and no request is stored
            // or sent.
            if ($this.isPermissionGranted(permission)) {
                block.invoke();
                return;
            }
            // With no activity attached, nothing is stored or requested and block does not run.
            FragmentActivity fragment = $this.getFragmentActivity();
            if (fragment != null) {
                // The entry is keyed by the group's request code. A second request for the same
                // group before the reply arrives replaces the earlier PendingRequest and its
                // block.
                $this.pendingRequests().put(permission.getRequestCode(), new PendingRequest(retryEnabled, resultCode, retryRequest, block));
                // The system's reply carries this same request code, which is how
                // onRequestPermissionsResult finds the stored entry.
                ActivityCompat.requestPermissions(fragment, permission.getPermissions(), permission.getRequestCode());
            }
        }

        /**
         * Returns true when requestCode matches a stored request, meaning the result was handled
         * here. Unknown codes, and a key mapped to null, return false.
         */
        public static boolean onRequestPermissionsResult(PermissionHost $this, int requestCode, String[] permissions, int[] grantResults) {
            Intrinsics.checkParameterIsNotNull(permissions, "permissions");
            Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
            if ($this.pendingRequests().keySet().contains(requestCode)) {
                PendingRequest pendingRequest = $this.pendingRequests().get(requestCode);
                if (pendingRequest != null) {
                    // Only the first grant result is read. An empty result array counts as a denial.
                    if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pendingRequest.callback().invoke();
                        $this.pendingRequests().remove(requestCode);
                    } else if (pendingRequest.isRetryEnabled() && pendingRequest.getRequestCode() != 0) {
                        $this.retryRequest(pendingRequest.getResultCode(), pendingRequest.getRequestCode());
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Only the group's first permission string is checked, and a missing activity counts as
         * not granted.
         */
        public static boolean isPermissionGranted(PermissionHost $this, Permissions.PermissionGroup permission) {
            Intrinsics.checkParameterIsNotNull(permission, "permission");
            FragmentActivity fragment = $this.getFragmentActivity();
            return fragment != null && ContextCompat.checkSelfPermission(fragment, permission.getPermissions()[0]) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Host-owned map from a group's request code to its waiting request. The helper adds entries
     * and removes them on grant but never clears the map.
     */
    Map<Integer, PendingRequest> pendingRequests();

    /**
     * Called on denial with the stored result code and the retry code passed to requestPermission.
     */
    void retryRequest(int resultCode, int retryRequest);

    boolean isPermissionGranted(Permissions.PermissionGroup permission);


    /**
     * A waiting request: the block to run on grant, plus what retryRequest needs on denial. Its
     * requestCode holds the retry code given to requestPermission, not the group's request code.
     */
    final class PendingRequest {
        private final Function0<Unit> callback;
        private final int requestCode;
        private final int resultCode;
        private final boolean retryEnabled;

        public PendingRequest(boolean retryEnabled, int resultCode, int requestCode, Function0<Unit> block) {
            Intrinsics.checkParameterIsNotNull(block, "block");
            this.retryEnabled = retryEnabled;
            this.resultCode = resultCode;
            this.requestCode = requestCode;
            this.callback = block;
        }

        public final Function0<Unit> callback() {
            return this.callback;
        }

        public final int getResultCode() {
            return this.resultCode;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final boolean isRetryEnabled() {
            return this.retryEnabled;
        }
    }
}

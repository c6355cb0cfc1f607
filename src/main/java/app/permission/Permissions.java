/*
 * Defines the permission groups the app can request. Each PermissionGroup pairs a request code,
 * used to match the system's reply, with the Android permission strings sent together in one
 * request. The string arrays are static fields, and the static getters return those arrays
 * themselves.
 */
package app.permission;

public final class Permissions {
    public static final Permissions INSTANCE = new Permissions();
    private static final String[] externalStoragePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    private Permissions() {
    }

    public enum PermissionGroup {
        /**
         * Codes 1 and 2 must stay distinct, because they key the pending-request map and route
         * permission results back to the right block.
         */
        EXTERNAL_STORAGE(1, Permissions.getExternalStoragePermissions(Permissions.INSTANCE)),
        CAMERA(2, Permissions.getCameraPermissions(Permissions.INSTANCE));

        private final String[] permissions;
        private final int requestCode;

        PermissionGroup(int requestCode, String[] permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public final String[] getPermissions() {
            return this.permissions;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }
    }

    public static final String[] getCameraPermissions(Permissions $this) {
        return cameraPermissions;
    }

    public static final String[] getExternalStoragePermissions(Permissions $this) {
        return externalStoragePermissions;
    }
}

package app.search.storage;

import android.os.Environment;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Finds the storage roots that the file search scans.
 */
public final class StorageVolumes {
    private static String containerName = "container";

    private static String emulatedName = "emulated";

    public static final StorageVolumes INSTANCE = new StorageVolumes();

    private static String knoxEmulatedName = "knox-emulated";

    // Entries under /storage that are not listed as extra volumes
    private static final Set<String> knownVolumeNames;

    private static String sdcardName = "sdcard0";

    private static String selfName = "self";

    static {
        selfName = "self";
        emulatedName = "emulated";
        knoxEmulatedName = "knox-emulated";
        sdcardName = "sdcard0";
        containerName = "container";
        // Built from the field values at class init; reassigning a name field later does not
        // change the set.
        knownVolumeNames = SetsKt.setOf(new String[]{selfName, knoxEmulatedName, emulatedName, sdcardName, containerName});
    }

    private StorageVolumes() {
    }

    /**
     * Returns readable directories directly under /storage whose names are not in
     * knownVolumeNames; with writableOnly true they must also be writable. A check that throws excludes that
     * entry only. An unlistable root gives the fallback list.
     */
    public final List<File> listVolumes(boolean writableOnly) {
        boolean include;
        File[] listFiles = getStorageRoot().listFiles();
        List<File> list;
        if (listFiles != null) {
            list = new ArrayList();
            for (File file : listFiles) {
                try {
                    include = file.isDirectory() && file.canRead() && (!writableOnly || file.canWrite()) && !knownVolumeNames.contains(file.getName());
                } catch (Throwable unused) {
                    include = false;
                }
                if (include) {
                    list.add(file);
                }
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    public final File getStorageRoot() {
        // Fixed path, not queried from the platform.
        return new File("/storage");
    }

    public final File getExternalStorageDir() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        return externalStorageDirectory;
    }
}

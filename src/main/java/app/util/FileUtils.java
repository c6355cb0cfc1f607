/*
 * File and naming helpers on a singleton: app storage directories with a fallback to internal
 * storage, byte-count formatting, short file-safe names, creating and deleting file trees, and
 * path and age checks. encodeFileName builds on shortenName, and ensureFileExists builds on
 * ensureDirExists. The other helpers stand alone.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class FileUtils {
    public static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() {
    }

    /**
     * When external storage is unavailable, getExternalCacheDir returns null and the internal
     * cache directory is used instead.
     */
    public final File getExternalCacheDirOrDefault(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            return externalCacheDir;
        }
        File cacheDir = context.getCacheDir();
        Intrinsics.checkExpressionValueIsNotNull(cacheDir, "context.cacheDir");
        return cacheDir;
    }

    /**
     * Same fallback for the files directory: a null external directory gives the internal files
     * directory.
     */
    public final File getExternalFilesDirOrDefault(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            return externalFilesDir;
        }
        File filesDir = context.getFilesDir();
        Intrinsics.checkExpressionValueIsNotNull(filesDir, "context.filesDir");
        return filesDir;
    }

    /**
     * Under 1024 bytes the count is shown in bytes, up to 1000 KB in whole truncated kilobytes,
     * and above that in megabytes with one decimal. For example, 500 gives "500B" and 2048 gives
     * "2K". 1048576 is 1024 KB, which is over 1000, so it gives "1.0M". The default locale picks
     * the decimal separator.
     */
    @SuppressLint({"DefaultLocale"})
    public final String formatFileSize(long size) {
        long msize = size / 1024;
        if (msize < 1) {
            return String.valueOf(size) + "B";
        }
        if (0 > msize || 1000 < msize) {
            Double valueOf = Double.valueOf(((double) msize) / 1024.0d);
            String format = String.format("%.1fM", valueOf);
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(\"%.1fM\", msize)");
            return format;
        }
        return String.valueOf(msize) + "K";
    }

    /**
     * Returns name unchanged when it is empty, when size is not positive, or when it already fits.
     * Otherwise the result has exactly size characters.
     */
    public final String shortenName(String name, int size) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        if (name.length() == 0) {
            return name;
        }
        if (size <= 0) {
            return name;
        }
        if (name.length() <= size) {
            return name;
        }
        // Picks characters with a growing stride, wrapping around the name
        StringBuilder sb = new StringBuilder();
        int i = 1;
        int pos = 0;
        // Strides (i + 1) / 2 are 1, 1, 2, 2, 3, 3 ..., so indexes 0, 1, 2, 4, 6, 9, 12 ... are
        // taken modulo the length. For example, "abcdefghij" with size 7 gives "abcegjc", with
        // index 12 wrapping to 2. Characters can repeat, and different names can give the same
        // result.
        if (1 <= size) {
            while (true) {
                sb.append(name.charAt(pos % name.length()));
                pos += (i + 1) / 2;
                if (i == size) {
                    break;
                }
                i++;
            }
        }
        String stringBuilder = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder, "builder.toString()");
        return stringBuilder;
    }

    /**
     * URL-safe Base64 on one line, so the result holds no '/' or newline and names a file.
     * It is shortened to maxLength, so distinct names can end up with the same result.
     */
    public final String encodeFileName(String name, int maxLength) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        byte[] encoded = name.getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(encoded, "(this as java.lang.String).getBytes(charset)");
        String enc = Base64.encodeToString(encoded, Base64.URL_SAFE | Base64.NO_WRAP);
        Intrinsics.checkExpressionValueIsNotNull(enc, "base");
        return shortenName(enc, maxLength);
    }

    /**
     * Deletes children before their directory. The first failure stops the walk and returns false,
     * leaving children already deleted gone.
     */
    public final boolean deleteRecursively(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            for (String childName : file.list()) {
                if (!deleteRecursively(new File(file, childName))) {
                    return false;
                }
            }
        }
        // A missing file counted as deleted above; here the delete's own result is returned.
        return file.delete();
    }

    /**
     * Missing ancestors are created first by recursion, then this directory. Nothing is returned,
     * so success shows only by checking the directory afterwards.
     */
    public final void ensureDirExists(File dir) {
        Intrinsics.checkParameterIsNotNull(dir, "dir");
        if (!dir.exists()) {
            if (!dir.getParentFile().exists()) {
                INSTANCE.ensureDirExists(dir.getParentFile());
            }
            dir.mkdir();
        }
    }

    /**
     * Creates missing parent directories, then an empty file, and leaves an existing file
     * untouched. createNewFile can throw IOException, for example when the parent could not be
     * made.
     */
    public final void ensureFileExists(File file) throws IOException {
        Intrinsics.checkParameterIsNotNull(file, "file");
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                INSTANCE.ensureDirExists(file.getParentFile());
            }
            file.createNewFile();
        }
    }

    /**
     * On Android, hidden means the name starts with a dot, so such files count as not visible.
     */
    public final boolean isReadableVisible(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        return file.exists() && file.canRead() && !file.isHidden();
    }

    /**
     * Walks up child's parents using File.equals, which compares path strings without resolving
     * them. Both files therefore need the same form to match, and a file counts as a child of
     * itself.
     */
    public final boolean isChildOf(File root, File child) {
        Intrinsics.checkParameterIsNotNull(root, "root");
        Intrinsics.checkParameterIsNotNull(child, "child");
        File currentFile = child;
        while (currentFile != null) {
            if (Intrinsics.areEqual(root, currentFile)) {
                return true;
            }
            currentFile = currentFile.getParentFile();
        }
        return false;
    }

    /**
     * True when the file exists and was last modified at least time milliseconds ago. A time of 0
     * is true for any existing file, and a missing file always gives false.
     */
    public final boolean isFileOlderThan(File file, long time) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        return file.exists() && System.currentTimeMillis() - file.lastModified() >= time;
    }

    /**
     * Splits at the last dot. "a.tar.gz" gives ("a.tar", "gz"), "name." gives ("name", ""),
     * ".profile" gives ("", "profile") and "README" gives ("README", "").
     */
    public final Pair<String, String> splitFileName(String fileName) {
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        if (fileName.length() == 0) {
            return new Pair<>("", "");
        }
        if (!fileName.contains(".")) {
            return new Pair<>(fileName, "");
        }
        int dotPos = fileName.lastIndexOf('.');
        String baseName;
        if (dotPos == -1) {
            baseName = fileName;
        } else {
            baseName = fileName.substring(0, dotPos);
            Intrinsics.checkExpressionValueIsNotNull(baseName, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        }
        return new Pair<>(baseName, (dotPos == -1 || dotPos + 1 == fileName.length()) ? "" : fileName.substring(dotPos + 1));
    }
}

/*
 * Holds a snapshot of one file: path, name, BookFormat, size in bytes, last-modified time and two
 * preformatted date strings. The Factory's fromFile builds it from a java.io.File, but only when
 * FileUtils reports the file readable and visible; otherwise it returns null. Equality and hashing
 * use the path alone, so two snapshots of the same file are equal even if size or date changed.
 * copy and copy$default make altered instances, and copy$default's bit mask picks which current
 * fields survive.
 */
package app.book.format;

import app.util.DateFormats;
import app.util.FileUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileDetail {

    /**
     * One stateless factory object; the null argument only selects the public constructor.
     */
    public static final Factory FACTORY = new Factory(null);
    /** The view models call the factory by this name. */
    public static final Factory Companion = FACTORY;
    private final BookFormat type;
    private final String dateText;
    /**
     * Byte count; it is turned into text only on request by getSizeText.
     */
    private final long length;
    private final String name;
    private final String path;
    /**
     * Milliseconds from File.lastModified when built by fromFile, which is 0 when the time cannot
     * be read.
     */
    private final long date;
    private final String simpleDateText;

    public FileDetail(String path, String name, BookFormat type, long length, long date, String simpleDateText, String dateText) {
        Intrinsics.checkParameterIsNotNull((Object) path, "path");
        Intrinsics.checkParameterIsNotNull((Object) name, "name");
        Intrinsics.checkParameterIsNotNull((Object) type, "type");
        Intrinsics.checkParameterIsNotNull((Object) simpleDateText, "simpleDateText");
        Intrinsics.checkParameterIsNotNull((Object) dateText, "dateText");
        this.path = path;
        this.name = name;
        this.type = type;
        this.length = length;
        this.date = date;
        this.simpleDateText = simpleDateText;
        this.dateText = dateText;
        isDirectory();
    }

    /**
     * Each set bit in mask keeps the current field instead of the argument: 1 path, 2 name, 4 type,
     * 8 length, 16 date, 32 simpleDateText, 64 dateText. For example, mask = 6 keeps name and type
     * and takes the rest from the arguments.
     */
    public static FileDetail copy$default(FileDetail fileDetail, String path, String name, BookFormat type, long length, long date, String simpleDateText, String dateText, int mask, Object marker) {
        return fileDetail.copy((mask & 1) != 0 ? fileDetail.path : path, (mask & 2) != 0 ? fileDetail.name : name, (mask & 4) != 0 ? fileDetail.type : type, (mask & 8) != 0 ? fileDetail.length : length, (mask & 16) != 0 ? fileDetail.date : date, (mask & 32) != 0 ? fileDetail.simpleDateText : simpleDateText, (mask & 64) != 0 ? fileDetail.dateText : dateText);
    }

    /**
     * Fails on any null reference argument before building a new instance; the two long fields
     * accept any value.
     */
    public final FileDetail copy(String path, String name, BookFormat type, long length, long date, String simpleDateText, String dateText) {
        Intrinsics.checkParameterIsNotNull((Object) path, "path");
        Intrinsics.checkParameterIsNotNull((Object) name, "name");
        Intrinsics.checkParameterIsNotNull((Object) type, "type");
        Intrinsics.checkParameterIsNotNull((Object) simpleDateText, "simpleDateText");
        Intrinsics.checkParameterIsNotNull((Object) dateText, "dateText");
        return new FileDetail(path, name, type, length, date, simpleDateText, dateText);
    }

    public final String getDateText() {
        return this.dateText;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getSimpleDateText() {
        return this.simpleDateText;
    }

    /**
     * Formats on every call, so the text always follows the stored length.
     */
    public final String getSizeText() {
        return FileUtils.INSTANCE.formatFileSize(this.length);
    }

    @Override
    public boolean equals(Object other) {
        // Only the path is compared, so a detail rebuilt after the file grew still equals the
        // earlier one.
        return (other instanceof FileDetail) && Intrinsics.areEqual(((FileDetail) other).path, this.path);
    }

    public final BookFormat getType() {
        return this.type;
    }

    /**
     * True only when BookFormat.fromFile chose Directory for the file at creation; it is not
     * rechecked against the disk.
     */
    public final boolean isDirectory() {
        return this.type == BookFormat.Directory;
    }

    /**
     * Builds a fresh File from the stored path each time, which fromFile sets to the absolute
     * path.
     */
    public final File toFile() {
        return new File(this.path);
    }

    @Override
    public int hashCode() {
        // Only the path, as in equals, so details of one file with a different size or date hash
        // alike.
        return this.path.hashCode();
    }

    @Override
    public String toString() {
        // Lists every field, unlike equals and hashCode, so two equal details can print
        // differently.
        return "FileDetail(path=" + this.path + ", name=" + this.name + ", type=" + this.type + ", length=" + this.length + ", date=" + this.date + ", simpleDateText=" + this.simpleDateText + ", dateText=" + this.dateText + ")";
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null for a file that FileUtils rejects, so callers must check the result before
         * use.
         */
        public final FileDetail fromFile(File file) {
            String dateText;
            String dstDate;
            Intrinsics.checkParameterIsNotNull((Object) file, "file");
            FileDetail fileDetail = null;
            if (FileUtils.INSTANCE.isReadableVisible(file)) {
                // Size and time are each read once, so both date strings and the stored date
                // describe the same moment.
                long len = file.length();
                long lastModified = file.lastModified();
                // Each format call has its own guard, so a failure in one leaves the other's text
                // intact and only that one becomes empty.
                try {
                    dateText = DateFormats.INSTANCE.formatDetailDate(lastModified);
                } catch (Throwable e) {
                    dateText = "";
                }
                try {
                    dstDate = DateFormats.INSTANCE.formatSimpleDate(lastModified);
                } catch (Throwable e) {
                    dstDate = "";
                }
                BookFormat bookFormat = BookFormat.Companion.fromFile(file);
                // A relative File resolves against the working directory here, and that absolute
                // form becomes the key for equals and hashCode.
                String absolutePath = file.getAbsolutePath();
                Intrinsics.checkExpressionValueIsNotNull(absolutePath, "file.absolutePath");
                String name = file.getName();
                Intrinsics.checkExpressionValueIsNotNull(name, "file.name");
                fileDetail = new FileDetail(absolutePath, name, bookFormat, len, lastModified, dstDate, dateText);
            }
            return fileDetail;
        }
    }
}

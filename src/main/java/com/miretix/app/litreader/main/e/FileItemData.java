/*
 * Holds one row of the file list as an immutable value: a type code, a title, a favorite flag and
 * an optional BookFileItem. The static factory builds the three row kinds: type 1 wraps a file,
 * type 0 is a title header and type 2 is a loading row whose title is the message. Cover and
 * detail getters read through the BookFileItem and fall back to empty values or null when it is
 * absent. equals and hashCode compare all four fields.
 */
package com.miretix.app.litreader.main.e;

import app.book.format.FileDetail;
import app.reader.source.model.BookFileItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * 显示的 item 封装成 data
 */

public final class FileItemData {
    /**
     * Shared stateless factory; every FileItemData in the document is built through it.
     */
    public static final FileItemFactory factory = new FileItemFactory((DefaultConstructorMarker)null);
    /**
     * Row kind: 0 title header, 1 file, 2 loading. FileListAdapter returns this as the view type,
     * so any new value also needs a case in its onCreateViewHolder.
     */
    private final int type;
    @NotNull
    private final String title;
    private final boolean favorite;
    private final BookFileItem fileItem;

    @NotNull
    public final File getCoverFile() {
        BookFileItem item = this.fileItem;
        String path = item != null ? item.getCoverFile() : null;
        File file = new File(path != null ? path : "");
        return file;
    }

    @NotNull
    public final String getCoverUrl() {
        BookFileItem item = this.fileItem;
        String path;
        if (item != null) {
            path = item.getCoverUrl();
            if (path != null) {
                return path;
            }
        }

        path = "";
        return path;
    }

    public final boolean isFavorite() {
        return this.favorite;
    }

    @Nullable
    public final FileDetail getBookFile() {
        BookFileItem item = this.fileItem;
        return item != null ? item.getDetail() : null;
    }

    @Nullable
    public final BookFileItem getFileItem() {
        return this.fileItem;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * True for header (0) and loading (2) rows. The adapter's grid span lookup makes these rows
     * fill the whole row width.
     */
    public final boolean isSpecialType() {
        boolean special;
        if (this.type != 0 && this.type != 2) {
            special = false;
        } else {
            special = true;
        }

        return special;
    }

    @Override
    public String toString() {
        return "FileItemData(type=" + this.type + ", title=" + this.title + ", favorite=" + this.favorite + ", fileItem=" + this.fileItem + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, which matches the fields
        // equals compares. For example, type 1, title hash h, favorite true and a null item give
        // ((1*31+h)*31+1)*31+0.
        int result = this.type;
        result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
        int base = result * 31;
        int favoriteHash = this.favorite ? 1 : 0;
        result = base + favoriteHash;
        return result * 31 + (this.fileItem != null ? this.fileItem.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // A reference match returns true at once. Otherwise all four fields must match, with
        // null-tolerant comparison for title and fileItem.
        if (this != o) {
            if (o instanceof FileItemData) {
                FileItemData other = (FileItemData)o;
                if ((this.type == other.type)
                    && Intrinsics.areEqual(this.title, other.title)
                    && (this.favorite == other.favorite)
                    && Intrinsics.areEqual(this.fileItem, other.fileItem)) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * A null title fails the parameter check and throws; fileItem may be null for header and
     * loading rows.
     */
    public FileItemData(int type, @NotNull String title, boolean favorite, @Nullable BookFileItem fileItem) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.type = type;
        this.title = title;
        this.favorite = favorite;
        this.fileItem = fileItem;
    }

    // 默认参数构造
    public FileItemData(int type, String title, boolean favorite, BookFileItem fileItem, int mask, DefaultConstructorMarker marker) {
        // Mask bits choose defaults: 2 resets the title to "", 4 resets favorite to false, 8
        // resets fileItem to null. Bit 1 (type) is never checked. The mask 12 used by createTitle
        // is 4|8, so it clears favorite and item but keeps the title.
        this(type, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? false : favorite, (mask & 8) != 0 ? null : fileItem);
    }

    public static final class FileItemFactory {
        private FileItemFactory() {
        }

        public FileItemFactory(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final FileItemData createFromFile(@NotNull FileDetail file, boolean favorite, @NotNull String title, @NotNull String coverUrl, @NotNull String coverFile, long logId) {
            Intrinsics.checkParameterIsNotNull(file, "file");
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(coverUrl, "coverUrl");
            Intrinsics.checkParameterIsNotNull(coverFile, "coverFile");
            BookFileItem item = new BookFileItem(title, file, logId, coverUrl, coverFile);
            return new FileItemData(1, title, favorite, item);
        }

        // 默认参数调用
        public static FileItemData createFromFile$default(FileItemFactory factory, FileDetail file, boolean favorite, String title, String coverUrl, String coverFile, long logId, int mask, Object marker) {
            // Bits 1 and 2 are never checked, so file and favorite are always used as passed. Bits
            // 4, 8, 16 and 32 replace title, coverUrl and coverFile with "" and logId with 0.
            if ((mask & 4) != 0) {
                title = "";
            }

            if ((mask & 8) != 0) {
                coverUrl = "";
            }

            if ((mask & 16) != 0) {
                coverFile = "";
            }

            if ((mask & 32) != 0) {
                logId = 0L;
            }

            return factory.createFromFile(file, favorite, title, coverUrl, coverFile, logId);
        }

        @NotNull
        public final FileItemData createFromItem(@NotNull BookFileItem fileItem, boolean favorite) {
            Intrinsics.checkParameterIsNotNull(fileItem, "fileItem");
            // The row title is copied from the item, so title and item agree.
            return new FileItemData(1, fileItem.getTitle(), favorite, fileItem);
        }

        @NotNull
        public final FileItemData createTitle(@NotNull String title) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            // Header row: type 0 with mask 12, so favorite is false and there is no item.
            return new FileItemData(0, title, false, (BookFileItem)null, 12, (DefaultConstructorMarker)null);
        }

        @NotNull
        public final FileItemData createLoading(@NotNull String loadText) {
            Intrinsics.checkParameterIsNotNull(loadText, "loadText");
            // Loading row: type 2. Its title holds the text that BookLoadHolder shows.
            return new FileItemData(2, loadText, false, (BookFileItem)null, 12, (DefaultConstructorMarker)null);
        }
    }
}

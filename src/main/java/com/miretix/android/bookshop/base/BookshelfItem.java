/*
 * Models a bookshelf entry as one of two kinds: a LocalItem for a file the user added, or a
 * StoreItem for a bookshop book that also carries a bookId. Both kinds share one JSON form, made
 * of common fields plus an integer bookType tag and a kind-specific data object. toJson writes
 * that form, and JSON_PARSER, reached through FACTORY, reads it back and picks the subclass from
 * the tag. The matches methods and getDisplayName branch on the runtime kind.
 */
package com.miretix.android.bookshop.base;

import app.json.JsonSerializable;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookshelfItem implements JsonSerializable {

    public static final BookshelfItemFactory FACTORY = new BookshelfItemFactory();

    @Override
    public JSONObject toJson() throws JSONException {
        // bookType is the tag JSON_PARSER switches on. The data object holds kind-specific extras:
        // it is empty for LocalItem and holds bookId for StoreItem.
        return (new JSONObject())
                .put("bookType", bookType)
                .put("title", this.getTitle())
                .put("addTime", this.getAddTime())
                .put("file", this.getFile())
                .put("data", this.getData());
    }

    /**
     * @return whether the item is a local file added to the bookshelf and its
     *         path is the same as the parameter string.
     */
    public final boolean matchesFile(String file) {
        // file must not be null when this is a LocalItem, because equals is called on it. A
        // StoreItem never matches, even when its path is the same.
        boolean matches;
        if (this instanceof LocalItem) {
            matches = file.equals(getFile());
        } else {
            matches = false;
        }
        return matches;
    }

    /**
     * @return whether the item is a bookshop item and its ID is the same as the
     *         parameter string.
     */
    public final boolean matchesBookId(String bookId) {
        // bookId must not be null for a StoreItem. A LocalItem always returns false.
        boolean matches;
        if (this instanceof StoreItem) {
            matches = bookId.equals(((StoreItem) this).getBookId());
        } else {
            matches = false;
        }
        return matches;
    }

    public abstract String getTitle();

    public abstract long getAddTime();

    public abstract String getFile();

    /**
     * 0 for LocalItem and 1 for StoreItem. Each subclass constructor sets it, and the cases in
     * JSON_PARSER match these values.
     */
    private final int bookType;

    /**
     * Private, so only classes nested inside BookshelfItem can extend it.
     */
    private BookshelfItem(int bookType) {
        this.bookType = bookType;
    }

    public abstract JSONObject getData() throws JSONException;

    public final String getDisplayName() {
        String name;
        // A LocalItem with an empty title falls back to the last path segment, so "books/a.epub"
        // shows as "a.epub". A StoreItem returns its title even when that title is empty.
        if (this instanceof LocalItem && getTitle().length() == 0) {
            name = new File(getFile()).getName();
        } else {
            name = this.getTitle();
        }
        return name;
    }

    public static final class StoreItem extends BookshelfItem {
        private final String title;
        private final long addTime;
        private final String file;
        private final String bookId;

        public String getTitle() {
            return this.title;
        }

        public long getAddTime() {
            return this.addTime;
        }

        public String getFile() {
            return this.file;
        }

        public final String getBookId() {
            return this.bookId;
        }

        /**
         * Only bookId goes into data; the base toJson writes title, addTime and file.
         */
        public JSONObject getData() throws JSONException {
            return new JSONObject().put("bookId", this.bookId);
        }

        public StoreItem(String title,
                long addTime,
                String file,
                String bookId) {
            super(1);
            this.title = title;
            this.addTime = addTime;
            this.file = file;
            this.bookId = bookId;
        }

        @Override
        public boolean equals(Object o) {
            // Intrinsics.areEqual treats two nulls as equal, so the fields may be null. All four
            // fields must match.
            if (this != o) {
                if (o instanceof StoreItem) {
                    StoreItem other = (StoreItem) o;
                    if (Intrinsics.areEqual(getTitle(), other.getTitle()) && getAddTime() == other.getAddTime()
                            && Intrinsics.areEqual(getFile(), other.getFile())
                            && Intrinsics.areEqual(bookId, other.bookId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String titleValue = getTitle();
            // Uses the usual 31-multiplier combination over the same four fields that equals
            // compares. addTime is folded by xoring its high and low 32 bits, so 2^32 + 5 gives 1
            // ^ 5 = 4.
            int result = (titleValue != null ? titleValue.hashCode() : 0) * 31;
            long addTimeValue = getAddTime();
            String fileValue = getFile();
            result = ((result + (int) (addTimeValue ^ addTimeValue >>> 32)) * 31
                    + (fileValue != null ? fileValue.hashCode() : 0)) * 31;
            return result + (bookId != null ? bookId.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Store(title=" + getTitle() + ", addTime=" + getAddTime() + ", file=" + getFile() + ", bookId=" + bookId + ")";
        }

    }

    public static final class BookshelfItemFactory {

        private BookshelfItemFactory() {
        }

        public final JsonSerializable.JsonCreator<BookshelfItem> getParser() {
            return BookshelfItem.JSON_PARSER;
        }
    }


    private static final JsonSerializable.JsonCreator<BookshelfItem> JSON_PARSER = new JsonSerializable.JsonCreator<BookshelfItem>() {
        @Override
        public BookshelfItem create(JSONObject json) throws JSONException {
            // bookType values other than 0 or 1 fall through the switch, and the caller gets null.
            BookshelfItem item = null;
            // title, addTime and file are required for both kinds and throw JSONException when
            // missing.
            int bookType = json.getInt("bookType");
            String title = json.getString("title");
            long addTime = json.getLong("addTime");
            String file = json.getString("file");

            switch (bookType) {
                case 0:
                    item = new LocalItem(title, addTime, file);
                    break;
                case 1:
                    // data is read only for a StoreItem. A missing data object, or a missing
                    // bookId inside it, throws JSONException.
                    JSONObject bookId = json.getJSONObject("data");
                    item = new StoreItem(title, addTime, file, bookId.getString("bookId"));
                    break;
            }

            return item;
        }
    };


    public static final class LocalItem extends BookshelfItem {
        private final String title;
        private final long addTime;
        private final String file;

        public String getTitle() {
            return this.title;
        }

        public long getAddTime() {
            return this.addTime;
        }

        public String getFile() {
            return this.file;
        }

        /**
         * A LocalItem has no extras, so it returns an empty object and the data key stays present
         * in the shared format.
         */
        public JSONObject getData() {
            return new JSONObject();
        }

        public LocalItem(String title,
                long addTime,
                String file) {
            super(0);
            this.title = title;
            this.addTime = addTime;
            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                // Compares title, addTime and file, so the same path added at two different times
                // gives two unequal items.
                if (o instanceof LocalItem) {
                    LocalItem other = (LocalItem) o;
                    if (Intrinsics.areEqual(getTitle(), other.getTitle()) && getAddTime() == other.getAddTime()
                            && Intrinsics.areEqual(getFile(), other.getFile())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String titleValue = getTitle();
            // Same scheme as StoreItem's hashCode, without the bookId term.
            int result = (titleValue != null ? titleValue.hashCode() : 0) * 31;
            long addTimeValue = getAddTime();
            String fileValue = getFile();
            return (result + (int) (addTimeValue ^ addTimeValue >>> 32)) * 31
                    + (fileValue != null ? fileValue.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Local(title=" + getTitle() + ", addTime=" + getAddTime() + ", file=" + getFile() + ")";
        }

    }
}

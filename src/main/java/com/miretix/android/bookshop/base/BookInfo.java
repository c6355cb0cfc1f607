/*
 * Describes one bookshop book as an immutable value and maps it to the files and URLs that belong
 * to it. Every path and URL getter resolves through the StorePaths instance obtained from
 * ReaderRepository, keyed mainly by bookId. The same ten fields travel two ways: through an
 * Android Parcel via CREATOR and writeToParcel, and through JSON via toJson and the parser reached
 * from FACTORY. Each pair must list the fields in matching order or under matching keys, or a
 * round trip will mix up values or fail.
 */
package com.miretix.android.bookshop.base;

import android.os.Parcel;
import android.os.Parcelable;

import app.json.JsonLists;
import app.json.JsonSerializable;
import app.book.format.BookFormat;
import app.reader.source.ReaderRepository;

import com.miretix.android.bookshop.paths.StorePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookInfo implements Parcelable, JsonSerializable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering either side shifts every later value, for example reading sourceId into
     * fileType.
     */
    public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel source) {
            String bookId = source.readString();
            int sourceId = source.readInt();
            int fileType = source.readInt();
            String title = source.readString();
            ArrayList<String> authors = source.createStringArrayList();
            String language = source.readString();
            String date = source.readString();
            ArrayList<String> urls = source.createStringArrayList();
            long fileLength = source.readLong();
            int order = source.readInt();
            return new BookInfo(bookId, sourceId, fileType, title, authors, language, date, urls, fileLength, order);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };

    /**
     * The only factory instance, since the private constructor stops others from being made; it
     * hands out JSON_PARSER.
     */
    public static final BookInfoFactory FACTORY = new BookInfoFactory();

    private final String bookId;
    private final int sourceId;
    private final int fileType;
    private final String title;
    private final List<String> authors;
    private final String language;
    private final String date;
    private final List<String> urls;
    private final long fileLength;
    private final int order;

    /**
     * Both lists are stored by reference without copying, so a caller that changes a list after
     * construction changes this object too. The backupUrls argument becomes the urls field.
     */
    public BookInfo(String bookId,
                    int sourceId,
                    int fileType,
                    String title,
                    List<String> authors,
                    String language,
                    String date,
                    List<String> backupUrls,
                    long fileLength,
                    int order) {
        this.bookId = bookId;
        this.sourceId = sourceId;
        this.fileType = fileType;
        this.title = title;
        this.authors = authors;
        this.language = language;
        this.date = date;
        urls = backupUrls;
        this.fileLength = fileLength;
        this.order = order;
    }

    /**
     * Joins the names of the authors to a string.
     */
    public final String joinAuthors() {
        // An empty list gives an empty string. Otherwise names are joined left to right with a
        // comma and a space, so ["Ann", "Bo", "Cy"] yields "Ann, Bo, Cy".
        if (authors.isEmpty()) {
            return "";
        }

        Iterator<String> iterator = authors.iterator();
        if (!iterator.hasNext()) {
            throw new UnsupportedOperationException("Empty collection can't be reduced.");
        }
        String joined = iterator.next();
        while (iterator.hasNext()) {
            String author = iterator.next();
            joined = joined + ", " + author;
        }
        return joined;
    }

    public final File getDetailTxtFile() {
        return getStorage().getDetailTxtFile(bookId);
    }

    public final File getCoverFile() {
        return getStorage().getImageFile(bookId);
    }

    /**
     * The lookup uses both bookId and the BookFormat from getFileType, so the stored fileType code
     * is part of how the path is found.
     */
    public final File getBookFile() {
        return getStorage().getLocalEbookFile(bookId, getFileType());
    }

    public final File getListCoverFile() {
        File file = getStorage().getSmallImageFile(bookId);
        // Falls back to getCoverFile only when the image file is missing on disk. The fallback
        // file's existence is not checked.
        File file1 = file.exists() ? file : getCoverFile();
        return file1;
    }

    /**
     * The small cover, the one the list rows and the reader show.
     */
    public final File getSmallCoverFile() {
        // Unlike getListCoverFile, this returns the small-image path whether or not that file
        // exists.
        return getStorage().getSmallImageFile(bookId);
    }

    /**
     * Looked up again on every call rather than cached, so every getter uses whatever the
     * repository returns at that moment.
     */
    private final StorePaths getStorage() {
        return ReaderRepository.instance.getBookshop();
    }

    public final String getEbookUrl() {
        // Passes the whole BookInfo rather than bookId alone.
        return getStorage().getEbookUrl(this);
    }

    public final String getDetailTxtUrl() {
        return getStorage().getDetailTxtUrl(bookId);
    }

    public final String getCoverUrl() {
        return getStorage().getImageUrl(bookId);
    }

    public final String getSmallCoverUrl() {
        return getStorage().getSmallImageUrl(bookId);
    }

    public final boolean isDownloaded() {
        // True only when the local ebook file exists on disk; its size and content are not
        // checked.
        return getBookFile().exists();
    }

    public final BookFormat getFileType() {
        BookFormat format;
        // Only code 1 maps to Epub; any other stored value, such as 0 or 2, becomes Other.
        if (fileType != 1) {
            format = BookFormat.Other;
        } else {
            format = BookFormat.Epub;
        }

        return format;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Keys here must match the ones JSON_PARSER reads. The raw int fileType is written, not
        // the BookFormat.
        return new JSONObject()
                .put("bookId", bookId)
                .put("sourceId", sourceId)
                .put("fileType", fileType)
                .put("fileLength", fileLength)
                .put("title", title)
                .put("authors", JsonLists.instance.toJsonArray(authors))
                .put("language", language)
                .put("date", date)
                .put("urls", JsonLists.instance.toJsonArray(this.urls))
                .put("order", order);
    }

    public final String getBookId() {
        return bookId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDate() {
        return date;
    }

    public final long getFileLength() {
        return fileLength;
    }

    public final int getOrder() {
        return order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror CREATOR's read order, field for field.
        dest.writeString(bookId);
        dest.writeInt(sourceId);
        dest.writeInt(fileType);
        dest.writeString(title);
        dest.writeStringList(authors);
        dest.writeString(language);
        dest.writeString(date);
        dest.writeStringList(this.urls);
        dest.writeLong(fileLength);
        dest.writeInt(order);
    }

    public static final class BookInfoFactory {

        private BookInfoFactory() {
        }

        public final JsonSerializable.JsonCreator<BookInfo> getJsonParser() {
            // JSON_PARSER is declared after FACTORY, but it is only read when this method runs,
            // after class initialisation has finished.
            return BookInfo.JSON_PARSER;
        }
    }

    private static final JsonSerializable.JsonCreator<BookInfo> JSON_PARSER = new JsonSerializable.JsonCreator<BookInfo>() {

        @Override
        public BookInfo create(JSONObject json) throws JSONException {
            // Every key is required: getString, getInt, getLong and getJSONArray throw
            // JSONException when a key is missing or has the wrong type, so one absent field
            // rejects the whole book.
            String bookId = json.getString("bookId");
            int sourceId = json.getInt("sourceId");
            int fileType = json.getInt("fileType");
            String title = json.getString("title");
            JSONArray authorsArr = json.getJSONArray("authors");
            List<String> authors = JsonLists.instance.toStringList(authorsArr);
            String language = json.getString("language");
            String date = json.getString("date");
            JSONArray urlsArr = json.getJSONArray("urls");
            List<String> urls = JsonLists.instance.toStringList(urlsArr);
            long fileLength = json.getLong("fileLength");
            int order = json.getInt("order");
            return new BookInfo(bookId, sourceId, fileType, title, authors, language, date, urls, fileLength, order);
        }
    };
}

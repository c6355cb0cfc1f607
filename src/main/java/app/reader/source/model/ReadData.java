/*
 * Describes one book to open in a reader: its source code, a file path or a URI string, a book
 * type, title, store id and cover data. The same eight fields travel three ways: through a Parcel
 * between Android components, through JSON via toJson and the Companion's parser, and through
 * copy. The field order in writeToParcel must match the Parcel constructor. The masked constructor
 * fills skipped fields with empty strings or zero and builds EMPTY, the blank value the Companion
 * returns. getLocation and getFileName use the file path when it is set and the URI otherwise.
 */
package app.reader.source.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.json.JsonSerializable;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("NullableProblems")
public final class ReadData implements Parcelable, JsonSerializable {

	private final int source;
	@NotNull
	private final String file;
	@NotNull
	private final String uriString;
	private final int bookType;
	@NotNull
	private final String title;
	@NotNull
	private final String bookId;
	@NotNull
	private final String coverUrl;
	@NotNull
	private final String coverFile;

	private static final JsonSerializable.JsonCreator<ReadData> jsonParser = (JsonSerializable.JsonCreator) (new JsonSerializable.JsonCreator<ReadData>() {

		@Override
		public ReadData create(@NonNls @NotNull JSONObject json) throws JSONException {
			// source, file, bookType, title, bookId and coverUrl are required, and getInt or
			// getString throws JSONException when any of them is missing; uriString and coverFile
			// default to empty strings.
			int source = json.getInt("source");
			String file = json.getString("file");
			int bookType = json.getInt("bookType");
			String title = json.getString("title");
			String bookId = json.getString("bookId");
			String coverUrl = json.getString("coverUrl");
			String uriString = json.optString("uriString");
			String coverFile = json.optString("coverFile", "");
			ReadData data = new ReadData(source, file, uriString, bookType, title, bookId, coverUrl, coverFile);
			return data;
		}
	});

	public static final Parcelable.Creator<ReadData> CREATOR = new ReadData.Creator();

	/**
	 * Mask 252 sets bits 4 through 128, so uriString, title, bookId, coverUrl and coverFile become
	 * "" and bookType becomes 0; because file is passed as "", every string field is empty.
	 */
	@NotNull
	private static final ReadData EMPTY = new ReadData(0, "", null, 0, null, null, null, null, 252, null);
	public static final ReadData.Companion Companion = new ReadData.Companion((DefaultConstructorMarker) null);

	/**
	 * Each set bit in i keeps that field from data instead of the argument: 1 source, 2 file, 4
	 * uriString, 8 bookType, 16 title, 32 bookId, 64 coverUrl, 128 coverFile.
	 */
	public static ReadData copy$default(ReadData data, int source, String file, String uriString, int bookType, String title, String bookId, String coverUrl, String coverFile, int i, Object obj) {
		if ((i & 1) != 0) {
			source = data.source;
		}
		if ((i & 2) != 0) {
			file = data.file;
		}
		if ((i & 4) != 0) {
			uriString = data.uriString;
		}
		if ((i & 8) != 0) {
			bookType = data.bookType;
		}
		if ((i & 16) != 0) {
			title = data.title;
		}
		if ((i & 32) != 0) {
			bookId = data.bookId;
		}
		if ((i & 64) != 0) {
			coverUrl = data.coverUrl;
		}
		if ((i & 128) != 0) {
			coverFile = data.coverFile;
		}
		return data.copy(source, file, uriString, bookType, title, bookId, coverUrl, coverFile);
	}

	@SuppressWarnings("unused")
	public ReadData(int source, @NotNull String file, @NotNull String uriString, int bookType, @NotNull String title, @NotNull String bookId, @NotNull String coverUrl, @NotNull String coverFile) {
		// Every string argument is checked for null before any field is assigned, so a null
		// string, including one read from a Parcel, fails here instead of producing a partly
		// filled value.
		Intrinsics.checkParameterIsNotNull(file, "file");
		Intrinsics.checkParameterIsNotNull(uriString, "uriString");
		Intrinsics.checkParameterIsNotNull(title, "title");
		Intrinsics.checkParameterIsNotNull(bookId, "bookId");
		Intrinsics.checkParameterIsNotNull(coverUrl, "coverUrl");
		Intrinsics.checkParameterIsNotNull(coverFile, "coverFile");

		this.source = source;
		this.file = file;
		this.uriString = uriString;
		this.bookType = bookType;
		this.title = title;
		this.bookId = bookId;
		this.coverUrl = coverUrl;
		this.coverFile = coverFile;
	}

	@SuppressWarnings("unused")
	public ReadData(int source, String file, String uriString, int bookType, String title, String bookId, String coverUrl, String coverFile, int i, DefaultConstructorMarker marker) {
		// Bits 1 and 2 are not checked, so source and file always come from the arguments and a
		// non-null file must be passed even with mask 248 or 252. A set bit replaces the argument
		// with "" for a string or 0 for bookType, so null may be passed for those fields.
		this(source,
				file,
				(i & 4) == 0 ? uriString : "",
				(i & 8) == 0 ? bookType : 0,
				(i & 16) == 0 ? title : "",
				(i & 32) == 0 ? bookId : "",
				(i & 64) == 0 ? coverUrl : "",
				(i & 128) == 0 ? coverFile : "");
	}

	public ReadData(Parcel parcel) {
		// Reads in exactly the order writeToParcel writes: int, string, string, int, then four
		// strings.
		this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
	}

	@NotNull
	public final ReadData copy(int source, @NotNull String file, @NotNull String uriString, int bookType, @NotNull String title, @NotNull String bookId, @NotNull String coverUrl, @NotNull String coverFile) {
		Intrinsics.checkParameterIsNotNull(file, "file");
		Intrinsics.checkParameterIsNotNull(uriString, "uriString");
		Intrinsics.checkParameterIsNotNull(title, "title");
		Intrinsics.checkParameterIsNotNull(bookId, "bookId");
		Intrinsics.checkParameterIsNotNull(coverUrl, "coverUrl");
		Intrinsics.checkParameterIsNotNull(coverFile, "coverFile");

		ReadData data = new ReadData(source, file, uriString, bookType, title, bookId, coverUrl, coverFile);
		return data;
	}


	@Override
	public JSONObject toJson() {
		// Any exception from put, including the checked JSONException, is rethrown unchanged
		// through sneakyThrow, so toJson does not need to declare it.
		try {
			JSONObject obj = new JSONObject();
			obj.put("source", this.source);
			obj.put("file", this.file);
			obj.put("uriString", this.uriString);
			obj.put("bookType", this.bookType);
			obj.put("title", this.title);
			obj.put("bookId", this.bookId);
			obj.put("coverUrl", this.coverUrl);
			obj.put("coverFile", this.coverFile);

			return obj;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		Intrinsics.checkParameterIsNotNull(dest, "parcel");
		dest.writeInt(this.source);
		dest.writeString(this.file);
		dest.writeString(this.uriString);
		dest.writeInt(this.bookType);
		dest.writeString(this.title);
		dest.writeString(this.bookId);
		dest.writeString(this.coverUrl);
		dest.writeString(this.coverFile);
	}

	@SuppressWarnings("NullableProblems")
	public int describeContents() {
		return 0;
	}

	public final int getSource() {
		return this.source;
	}

	@NotNull
	public final String getFile() {
		return this.file;
	}

	@NotNull
	public final String getUriString() {
		return this.uriString;
	}

	public final int getBookType() {
		return this.bookType;
	}

	@NotNull
	public final String getTitle() {
		return this.title;
	}

	@NotNull
	public final String getBookId() {
		return this.bookId;
	}

	@NotNull
	public final String getCoverUrl() {
		return this.coverUrl;
	}

	@NotNull
	public final String getCoverFile() {
		return this.coverFile;
	}

	@SuppressWarnings("unused")
	@NotNull
	public final String getLocation() {
		// An empty file means the book was opened from a URI, so the URI string serves as its
		// location.
		return file.length() == 0 ? this.uriString : this.file;
	}

	@NotNull
	public final String getFileName() {
		String result;
		// Example: file "/books/a.epub" gives "a.epub". With file empty, a URI whose last segment
		// is b.pdf gives "b.pdf", and a URI with no path segment gives "".
		if (this.file.length() == 0) {
			String lastPathSegment = Uri.parse(this.uriString).getLastPathSegment();
			result = lastPathSegment != null ? lastPathSegment : "";
		} else {
			result = (new File(this.file)).getName();
		}

		return result;
	}

	@NonNls
	@NotNull
	public String toString() {
		return "ReadData(source=" + this.source + ", file=" + this.file + ", uriString=" + this.uriString + ", bookType=" + this.bookType + ", title=" + this.title + ", bookId=" + this.bookId + ", coverUrl=" + this.coverUrl + ", coverFile=" + this.coverFile + ")";
	}

	public int hashCode() {
		// Mixes all eight fields in the same order that equals compares them, so equal values
		// always have equal hashes.
		int result = this.source;
		int result2 = result * 31;
		String str = this.file;
		result = ((result2 + (str != null ? str.hashCode() : 0)) * 31);
		str = this.uriString;
		result2 = (result + (str != null ? str.hashCode() : 0));

		result = this.bookType;
		result2 = (result + result2 * 31);

		str = this.title;
		result = (result2 * 31 + (str != null ? str.hashCode() : 0));

		str = this.bookId;
		result2 = (result * 31 + (str != null ? str.hashCode() : 0));

		str = this.coverUrl;
		result = (result2 * 31 + (str != null ? str.hashCode() : 0));

		str = this.coverFile;
		return (result * 31 + (str != null ? str.hashCode() : 0));
	}

	/**
	 * The same reference returns true at once; otherwise the other object must be a ReadData whose
	 * eight fields all match.
	 */
	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof ReadData) {
				ReadData that = (ReadData) other;
				if (this.source == that.source && Intrinsics.areEqual(this.file, that.file) && Intrinsics.areEqual(this.uriString, that.uriString)) {
					if (!(this.bookType == that.bookType) || !Intrinsics.areEqual(this.title, that.title) || !Intrinsics.areEqual(this.bookId, that.bookId) || !Intrinsics.areEqual(this.coverUrl, that.coverUrl) || !Intrinsics.areEqual(this.coverFile, that.coverFile)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}

			return true;
		} else {
			return true;
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The declared RuntimeException return type only allows callers to write throw
		// sneakyThrow(...), because this method never returns normally.
		throw (T) thrown;
	}

	/**
	 * Parcelable factory that the Android framework reaches through CREATOR to rebuild a ReadData
	 * from a Parcel.
	 */
	private static final class Creator implements android.os.Parcelable.Creator<ReadData> {
		@NotNull
		public ReadData createFromParcel(@NotNull Parcel parcel) {
			return new ReadData(parcel);
		}

		@NotNull
		public ReadData[] newArray(int size) {
			return new ReadData[size];
		}
	}

	public static final class Companion {
		@SuppressWarnings("unused")
		@NotNull
		public final JsonSerializable.JsonCreator<ReadData> getJsonParser() {
			return ReadData.jsonParser;
		}

		@NotNull
		public final ReadData getEmpty() {
			return ReadData.EMPTY;
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}

/*
 * Stores a shelf entry's title, file path, add time and cover data, and converts it to and from
 * JSON through toJson and the parser the Companion exposes. The file path is written and read
 * under the key "path", and the parser fills in defaults when the other keys are absent.
 */
package app.reader.source.model;

import app.json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookInfo implements JsonSerializable {
	@NotNull
	private final String file;
	@NotNull
	private final String title;
	@NotNull
	private final String coverUrl;
	@NotNull
	private final String coverFile;
	private final long addTime;

	public BookInfo(@NotNull String title, @NotNull String file, long addTime, @NotNull String coverUrl, @NotNull String coverFile) {
		this.title = title;
		this.file = file;
		this.addTime = addTime;
		this.coverUrl = coverUrl;
		this.coverFile = coverFile;
	}

	/**
	 * The file is written under "path", the key the parser reads back.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("title", this.title);
		obj.put("path", this.file);
		obj.put("addTime", this.addTime);
		obj.put("coverUrl", this.coverUrl);
		obj.put("coverFile", this.coverFile);
		return obj;
	}

	@NotNull
	public final String getFile() {
		return this.file;
	}

	@NotNull
	public final String getTitle() {
		return this.title;
	}

	public final long getAddTime() {
		return this.addTime;
	}

	@NotNull
	public final String getCoverUrl() {
		return this.coverUrl;
	}

	@NotNull
	public final String getCoverFile() {
		return this.coverFile;
	}

	private static final JsonSerializable.JsonCreator<BookInfo> jsonParser = (JsonSerializable.JsonCreator) (new JsonSerializable.JsonCreator<BookInfo>() {
		@Override
		public BookInfo create(@NotNull JSONObject json) throws JSONException {
			// Only "path" is required: getString throws JSONException when it is missing, while
			// the title and cover keys default to empty strings.
			String path = json.getString("path");
			// Falls back to a "date" key when "addTime" is absent, and to 0 when both are missing.
			long addTime = json.optLong("addTime", json.optLong("date"));
			String title = json.optString("title", "");
			String cover = json.optString("coverUrl", "");
			String coverFile = json.optString("coverFile", "");
			return new BookInfo(title, path, addTime, cover, coverFile);
		}
	});

	@NotNull
	public static final BookInfo.Companion Companion = new BookInfo.Companion((DefaultConstructorMarker) null);

	public static final class Companion {
		@NotNull
		public final JsonSerializable.JsonCreator<BookInfo> getJsonParser() {
			return BookInfo.jsonParser;
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}

/*
 * Holds one displayable book file entry (title, file detail, time, cover URL and cover file) as an
 * immutable value compared by its contents. merge combines two entries by keeping this entry's
 * values and filling any blank ones from the other. It builds the result through copy$default,
 * whose bit mask chooses which fields are taken from the source item instead of the arguments.
 */
package app.reader.source.model;

import app.book.format.FileDetail;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class BookFileItem {

	@NotNull
	private final String title;

	@NotNull
	private final FileDetail detial;

	private final long time;

	@NotNull
	private final String coverUrl;

	@NotNull
	private final String coverFile;

	public BookFileItem(@NotNull String title, @NotNull FileDetail detial, long time, @NotNull String coverUrl, @NotNull String coverFile) {
		this.title = title;
		this.detial = detial;
		this.time = time;
		this.coverUrl = coverUrl;
		this.coverFile = coverFile;
	}

	/**
	 * Each set bit in i keeps that field from bookFileItem instead of the argument: 1 title, 2
	 * detail, 4 time, 8 coverUrl, 16 coverFile.
	 */
	public static /* synthetic */ BookFileItem copy$default(BookFileItem bookFileItem, String str, FileDetail fileDetail, long j, String str2, String str3, int i, Object obj) {
		return bookFileItem.copy((i & 1) != 0 ? bookFileItem.title : str, (i & 2) != 0 ? bookFileItem.detial : fileDetail, (i & 4) != 0 ? bookFileItem.time : j, (i & 8) != 0 ? bookFileItem.coverUrl : str2, (i & 16) != 0 ? bookFileItem.coverFile : str3);
	}

	@NotNull
	public final BookFileItem merge(@NotNull BookFileItem other) {
		String str;
		String str2;
		// A time of zero counts as unknown, so the other item's time fills it; a non-zero time
		// here always wins.
		long t = this.time == 0 ? other.time : this.time;
		String str3 = this.title;
		boolean isEmpty = str3.length() == 0;
		if (isEmpty) {
			str = other.title;
		} else {
			str = this.title;
		}
		String str4 = this.coverUrl;
		boolean isEmpty2 = str4.length() == 0;
		if (isEmpty2) {
			str2 = other.coverUrl;
		} else {
			str2 = this.coverUrl;
		}
		String str5 = this.coverFile;
		boolean isEmpty3 = str5.length() == 0;
		if (isEmpty3) {
			str5 = other.coverFile;
		}
		// Mask 2 keeps this item's detail, so the other item's detail is never used. Example: this
		// has title "", time 0 and coverUrl "u", and other has title "T" and time 7; the result
		// has title "T", time 7 and coverUrl "u".
		return copy$default(this, str, null, t, str2, str5, 2, null);
	}

	@NotNull
	public final BookFileItem copy(@NotNull String title, @NotNull FileDetail detial, long time, @NotNull String coverUrl, @NotNull String coverFile) {
		BookFileItem displayItem = new BookFileItem(title, detial, time, coverUrl, coverFile);
		return displayItem;
	}

	@NotNull
	public final String getTitle() {
		return this.title;
	}

	@NotNull
	public final FileDetail getDetail() {
		return this.detial;
	}

	public final long getTime() {
		return this.time;
	}

	@NotNull
	public final String getCoverUrl() {
		return this.coverUrl;
	}

	@NotNull
	public final String getCoverFile() {
		return this.coverFile;
	}

	/**
	 * Equal only when all five fields match; an item is always equal to itself.
	 */
	public boolean equals(Object o) {
		if (this != o) {
			if (o instanceof BookFileItem) {
				BookFileItem bookFileItem = (BookFileItem) o;
				if (!Intrinsics.areEqual(this.title, bookFileItem.title) || !Intrinsics.areEqual(this.detial, bookFileItem.detial)) {
					return false;
				}
				boolean z = this.time == bookFileItem.time;
				if (z && Intrinsics.areEqual(this.coverUrl, bookFileItem.coverUrl)) {
					if (!Intrinsics.areEqual(this.coverFile, bookFileItem.coverFile)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
		return true;
	}

	public int hashCode() {
		String str = this.title;
		int result = (str != null ? str.hashCode() : 0) * 31;
		FileDetail fileDetail = this.detial;
		// The long time is folded to an int by xoring its high and low halves. All five fields
		// feed the hash, matching the fields equals compares.
		int result2 = ((((((result + (fileDetail != null ? fileDetail.hashCode() : 0)) * 31) + (int) (this.time ^ (this.time >>> 32))) * 31) + this.coverUrl.hashCode()) * 31);
		result = this.coverFile.hashCode();
		return result2 + result;
	}

	@NonNls
	public String toString() {
		return "BookFileItem(title=" + this.title + ", detial=" + this.detial + ", time=" + this.time + ", coverUrl=" + this.coverUrl + ", coverFile=" + this.coverFile + ")";
	}
}

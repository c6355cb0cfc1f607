/*
 * Lists the shelf tabs, each with a stored numeric value and string resources for its title and
 * search hint. Companion.fromValue turns a stored value back into its tab by scanning values(), so
 * each number must stay unique for the lookup to return the intended tab.
 */
package app.reader.source.model;

import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public enum ShelfTab {
	Recents(0, R.string.reside_resents, R.string.search_resents),
	AllFile(1, R.string.reside_all_files, R.string.search_all_files),
	Favorite(2, R.string.reside_favorite, R.string.search_favorite),
	Folder(3, R.string.reside_folder, R.string.search_resents);

	private final int value;
	private final int titleRes;
	private final int searchHintRes;

	ShelfTab(int value, int titleRes, int searchHintRes) {
		this.value = value;
		this.titleRes = titleRes;
		this.searchHintRes = searchHintRes;
	}

	/**
	 * @return the value
	 */
	public final int getValue() {
		return this.value;
	}

	/**
	 * @return the titleRes
	 */
	public final int getTitleRes() {
		return this.titleRes;
	}


	/**
	 * @return the searchHintRes
	 */
	public final int getSearchHintRes() {
		return searchHintRes;
	}

	public static final class Companion {
		@NotNull
		public final ShelfTab fromValue(int value) {
			// Linear scan that returns the first tab whose value matches. An unknown value such as
			// 9 matches nothing, and throwNpe then throws a NullPointerException instead of
			// returning null.
			ShelfTab[] values = ShelfTab.values();
			ShelfTab[] searchIndex = values;
			int length = searchIndex.length;

			ShelfTab result = null;
			for(int i = 0; i < length; ++i) {
				ShelfTab it = searchIndex[i];
				if (it.getValue() == value) {
					result = it;
					break;
				}
			}

			if(result == null) {
				Intrinsics.throwNpe();
			}

			return result;
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	public static final ShelfTab.Companion Companion = new ShelfTab.Companion((DefaultConstructorMarker)null);

}

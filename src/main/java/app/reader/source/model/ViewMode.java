/*
 * Lists the two shelf layouts, list and grid, each with a stored numeric value and an icon
 * drawable; Companion.fromValue maps a stored value back to its mode.
 */
package app.reader.source.model;

import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public enum ViewMode {
	List(0, R.drawable.ic_view_list),
	Grid(1, R.drawable.ic_view_module);

	private final int value;
	private final int iconRes;

	ViewMode(int value, int id) {
		this.value = value;
		this.iconRes = id;
	}

	public final int getIconRes() {
		return this.iconRes;
	}

	public final int getValue() {
		return this.value;
	}

	public static final ViewMode.Companion Companion = new ViewMode.Companion((DefaultConstructorMarker) null);

	public static final class Companion {
		@NotNull
		public final ViewMode fromValue(int value) {
			// Scans the modes for a matching value: 1 gives Grid, and any value other than 0 or 1
			// ends in a NullPointerException from throwNpe.
			ViewMode[] values = ViewMode.values();
			ViewMode[] mode = values;
			int length = mode.length;
			ViewMode result = null;
			for (int i = 0; i < length; ++i) {
				ViewMode it = mode[i];
				if (value == it.getValue()) {
					result = it;
					break;
				}
			}

			if (result == null) {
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
}

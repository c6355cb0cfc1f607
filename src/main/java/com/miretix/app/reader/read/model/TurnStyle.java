/*
 * Page-turn styles the reader offers, each pairing a numeric code used in saved state with a
 * string resource id for its label; fromCode maps a stored code back to its style.
 */
package com.miretix.app.reader.read.model;

import com.miretix.reader.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum TurnStyle {
    Shift(0, R.string.reader_shift),
    Vertical(1, R.string.reader_vertical),
    TurnOver(2, R.string.reader_turn_over),
    Alpha(3, R.string.reader_alpha),
    PdfSingle(4, R.string.reader_single),
    PdfContinue(5, R.string.reader_continue);

    TurnStyle(int code, int stringRes) {
        this.code = code;
        this.labelRes = stringRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    public final int getCode() {
        return code;
    }

    private final int labelRes;
    private final int code;

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final TurnStyle fromCode(int code) {
            // A linear scan of values(); the codes are unique, so at most one style matches.
            for (TurnStyle style: TurnStyle.values()) {
                if (style.getCode() == code) {
                    return style;
                }
            }
            // An unknown code is an error, not a missing style.
            Intrinsics.throwNpe();
            // Not reached, because throwNpe always throws; it lets the method end without
            // returning a value.
            throw null;
        }
    }

    public static final Companion Companion = new Companion();
}

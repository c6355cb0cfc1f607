/*
 * Strips at most one punctuation mark from each end of a single trimmed word. Text that contains a
 * space comes back trimmed but otherwise unchanged.
 */
package com.miretix.app.reader.ebook.cover;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.SetsKt;

import java.util.Set;

public final class PunctuationTrimmer {
    public static final PunctuationTrimmer instance = new PunctuationTrimmer();
    private static final Set<Character> PUNCTUATION = SetsKt.setOf(new Character[]{Character.valueOf(','), Character.valueOf('.'), Character.valueOf(';'), Character.valueOf('?'), Character.valueOf('\''), Character.valueOf('\"'), Character.valueOf('!')});

    private PunctuationTrimmer() {
    }

    public final String trimPunctuation(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        String s = StringsKt.trim((CharSequence) text).toString();
        // Blank or whitespace-only input gives an empty string.
        if (s.length() == 0) {
            return "";
        }
        if (StringsKt.contains((CharSequence) s, ' ', false)) {
            return s;
        }
        // Only one character goes from each side, so "\"hi!\"" becomes "hi!" and "!!" becomes "!".
        s = PUNCTUATION.contains(Character.valueOf(StringsKt.first((CharSequence) s))) ? StringsKt.drop(s, 1) : s;
        // A lone punctuation mark yields an empty result
        if (s.length() == 0) {
            return "";
        }
        if (PUNCTUATION.contains(Character.valueOf(StringsKt.last((CharSequence) s)))) {
            return StringsKt.dropLast(s, 1);
        }
        return s;
    }
}

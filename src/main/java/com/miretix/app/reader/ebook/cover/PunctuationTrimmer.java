package com.miretix.app.reader.ebook.cover;

import d.a0.d.Intrinsics;
import d.f0.StringsKt;
import d.v.SetsKt;

import java.util.Set;

public final class PunctuationTrimmer {
    public static final PunctuationTrimmer instance = new PunctuationTrimmer();
    /**
     * Only these ASCII marks count as punctuation; any other mark passes through unchanged.
     */
    private static final Set<Character> PUNCTUATION = SetsKt.a(new Character[]{Character.valueOf(','), Character.valueOf('.'), Character.valueOf(';'), Character.valueOf('?'), Character.valueOf('\''), Character.valueOf('\"'), Character.valueOf('!')});

    private PunctuationTrimmer() {
    }

    public final String trimPunctuation(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        String s = StringsKt.b(text).toString();
        // Input that is empty after the first step yields an empty string.
        if (s.length() == 0) {
            return "";
        }
        if (StringsKt.a((CharSequence) s, ' ', false, 2, (Object) null)) {
            return s;
        }
        // A lone punctuation mark yields an empty result
        if ((PUNCTUATION.contains(Character.valueOf(StringsKt.c((CharSequence) s))) ? StringsKt.a(s, 1) : s).length() == 0) {
            return "";
        }
        if (PUNCTUATION.contains(Character.valueOf(StringsKt.d((CharSequence) s)))) {
            return StringsKt.b(s, 1);
        }
        return s;
    }
}

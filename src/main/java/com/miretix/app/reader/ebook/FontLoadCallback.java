package com.miretix.app.reader.ebook;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import app.font.ReaderFont;

import kotlin.jvm.internal.Intrinsics;

/**
 * Doesn't apply the result itself. Each callback wraps an action and hands it to the fragment
 * through post, which runs it on the main thread.
 */
public final class FontLoadCallback extends ResourcesCompat.FontCallback {
    final FontFamilyFragment fragment;
    final ReaderFont font;

    FontLoadCallback(FontFamilyFragment fontFamilyFragment, ReaderFont readerFont) {
        this.fragment = fontFamilyFragment;
        this.font = readerFont;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        this.fragment.post(new FontLoadFailAction(this, reason));
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        Intrinsics.checkParameterIsNotNull(typeface, "typeface");
        this.fragment.post(new FontLoadSuccessAction(this));
    }
}

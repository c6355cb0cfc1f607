/*
 * Posted by FontLoadCallback when a typeface fails to load, with the callback (for fragment and
 * font) and the failure code. If the fragment is still added, it hides the loading state, records
 * a font_load_fail event with the font's display name and the code as a string, and shows a toast.
 * It does not navigate, so the screen stays open for another choice.
 */
package com.miretix.app.reader.ebook;

import com.miretix.reader.R;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FontLoadFailAction extends Lambda<Unit> implements Function0<Unit> {
    final FontLoadCallback callback;
    final int errorCode;

    FontLoadFailAction(FontLoadCallback fontLoadCallback, int errorCode) {
        super(0);
        this.callback = fontLoadCallback;
        this.errorCode = errorCode;
    }

    @Override
    public Unit invoke() {
        onLoadFailed();
        return Unit.INSTANCE;
    }

    public final void onLoadFailed() {
        // Does nothing unless the fragment is still added.
        if (this.callback.fragment.isAdded()) {
            this.callback.fragment.dismissLoading();
            this.callback.fragment.trackEvent("font_load_fail", new Pair[]{TuplesKt.to("font", this.callback.font.getDisplayName()), TuplesKt.to("error", String.valueOf(this.errorCode))});
            this.callback.fragment.showToast(R.string.font_load_fail);
        }
    }
}

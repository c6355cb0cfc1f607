/*
 * Posted by FontLoadCallback once the chosen typeface has loaded, and it commits the change. If
 * the fragment is still added, it hides the loading state, records font_change_success with the
 * font's display name, stores the font's id and leaves the screen.
 */
package com.miretix.app.reader.ebook;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FontLoadSuccessAction extends Lambda<Unit> implements Function0<Unit> {
    final FontLoadCallback callback;

    FontLoadSuccessAction(FontLoadCallback fontLoadCallback) {
        super(0);
        this.callback = fontLoadCallback;
    }

    @Override
    public Unit invoke() {
        onLoadSuccess();
        return Unit.INSTANCE;
    }

    public final void onLoadSuccess() {
        // Does nothing unless the fragment is still added.
        if (this.callback.fragment.isAdded()) {
            this.callback.fragment.dismissLoading();
            this.callback.fragment.trackEvent("font_change_success", new Pair[]{TuplesKt.to("font", this.callback.font.getDisplayName())});
            // The stored id changes only after a load succeeds; this is the value that
            // applyFontChange compares against on the next Done.
            this.callback.fragment.getReadSettingModel().setFontId(this.callback.font.getId());
            this.callback.fragment.navigateUp();
        }
    }
}

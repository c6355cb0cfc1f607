/*
 * Supplies a placeholder Drawable for books: a background colour behind a placeholder icon, both
 * from app resources.
 */
package com.miretix.android.bookshop.store;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.AppContext;
import app.common.base.widget.BackgroundIconDrawable;

import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PlaceholderProvider {
    public static final PlaceholderProvider INSTANCE = new PlaceholderProvider();

    /**
     * Built once when the class initializes, from the application context. INSTANCE is declared
     * first, so it is already set here, and every getPlaceholder caller gets this same object.
     */
    private static final Drawable placeholder = INSTANCE.createPlaceholder(AppContext.getContext());

    private PlaceholderProvider() {}
    @NotNull
    public final Drawable getPlaceholder() {
        return placeholder;
    }
    /**
     * Returns a new Drawable on each call, resolved against the given context.
     */
    @NotNull
    public final Drawable createPlaceholder(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return new BackgroundIconDrawable(
                ContextCompat.getColor(context, R.color.store_place_bg),
                ContextCompat.getDrawable(context, R.drawable.ic_book_place_holder)
        );
    }
}

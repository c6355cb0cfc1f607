/*
 * Adapts a function taking the clicked View into a View.OnClickListener; each click calls the
 * function with that view.
 */
package com.miretix.android.ui.widget;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class BackClickListener implements View.OnClickListener {
    private final Function1<? super View, Unit> listener;

    BackClickListener(Function1<? super View, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkExpressionValueIsNotNull(this.listener.invoke(view), "invoke(...)");
    }
}

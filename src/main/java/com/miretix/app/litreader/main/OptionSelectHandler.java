/*
 * Shared dialog callback for the file options list. When an option is chosen, it runs that
 * option's action and then dismisses the dialog.
 */
package com.miretix.app.litreader.main;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class OptionSelectHandler extends Lambda implements Function3 {
    public static final OptionSelectHandler INSTANCE = new OptionSelectHandler();

    /**
     * The position is not read, because the dialog passes in the chosen item itself; its action
     * runs before the dialog closes.
     */
    public final void onOptionSelected(@NotNull DialogInterface dialog, int position, @NotNull MainActivity.OptionItem data) {
        data.getClickListener().invoke();
        dialog.dismiss();
    }

    OptionSelectHandler() {
        super(3);
    }

    @Override
    public Object invoke(Object dialog, Object position, Object item) {
        // Casts the three generic arguments to dialog, index and item, then returns Unit.
        this.onOptionSelected((DialogInterface)dialog, ((Number)position).intValue(), (MainActivity.OptionItem)item);
        return Unit.INSTANCE;
    }
}

/*
 * Saves the restart-with-recent-file checkbox state. The shared INSTANCE is a two-argument Kotlin
 * function: invoke casts the checkbox, unboxes the Boolean, passes the value to
 * AppSettings.setRecentFileRestartEnable and returns Unit.
 */
package com.miretix.app.litreader.main;

import app.reader.store.AppSettings;

import com.miretix.android.ui.widget.Checkbox;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class StartRecentCheckListener extends Lambda implements Function2 {
    public static final StartRecentCheckListener INSTANCE = new StartRecentCheckListener();

    StartRecentCheckListener() {
        super(2);
    }

    @Override
    public Object invoke(Object checkbox, Object checked) {
        onCheckChanged((Checkbox) checkbox, ((Boolean) checked).booleanValue());
        return Unit.INSTANCE;
    }

    public final void onCheckChanged(Checkbox checkbox, boolean checked) {
        AppSettings.INSTANCE.setRecentFileRestartEnable(checked);
    }
}

/*
 * A zero-arity Kotlin Lambda holding one value; invoke hands back that same reference on every
 * call and never recomputes it.
 */
package com.miretix.app.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always returns the captured path, the external storage root at settings construction.
 */
public final class MainFolderDefault extends Lambda implements Function0 {
    final Object value;

    public MainFolderDefault(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}

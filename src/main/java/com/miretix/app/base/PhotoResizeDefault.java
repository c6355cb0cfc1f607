/*
 * Wraps one constant value as a Kotlin no-argument function, so a caller expecting a default
 * supplier gets the same value on each invoke.
 */
package com.miretix.app.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always returns the captured path, the resize folder computed when settings were built.
 */
public final class PhotoResizeDefault extends Lambda implements Function0 {
    final Object value;

    public PhotoResizeDefault(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}

/*
 * Supplies a fixed default: each invoke returns the constructor's value unchanged, as a zero-arity
 * Kotlin Lambda, and never computes the value again.
 */
package com.miretix.app.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always returns the captured path, the img2pdf folder computed when settings were built.
 */
public final class Img2PdfDefault extends Lambda implements Function0 {
    final Object value;

    public Img2PdfDefault(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}

/*
 * A Kotlin no-argument function object that returns the value given to its constructor on every
 * invoke; super(0) gives Lambda an arity of zero.
 */
package com.miretix.app.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always returns the captured value; AppSettings passes true, so first open defaults on.
 */
public final class FirstOpenDefault extends Lambda implements Function0 {
    final Object value;

    public FirstOpenDefault(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}

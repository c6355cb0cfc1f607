/*
 * Returns the constructor's value from every invoke, with no arguments and no computation;
 * super(0) declares the Lambda's arity as zero.
 */
package com.miretix.app.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always returns the captured value; AppSettings passes 0 for the show count.
 */
public final class QualityRateTimesDefault extends Lambda implements Function0 {
    final Object value;

    public QualityRateTimesDefault(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}

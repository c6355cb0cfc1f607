/*
 * A constant supplier in Kotlin Function0 form: the value is fixed at construction and handed back
 * unchanged each time invoke runs.
 */
package com.miretix.app.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always returns the captured value; AppSettings passes 0 as version code default.
 */
public final class VersionCodeDefault extends Lambda implements Function0 {
    final Object value;

    public VersionCodeDefault(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}

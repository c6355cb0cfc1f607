// Stand-in for the modified PDF viewer's display options (no registry serves that viewer). Only the
// Kotlin default-argument constructor the app calls exists: a set bit i of `mask` means argument
// i+1 takes its default. The stand-in reads argument 4 (vertical continuous scrolling, default
// true) and argument 9 (one page per screen with snapping, default false); the rest are ignored.
package com.github.barteksc.pdfviewer;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class b_2 {
    final boolean vertical;
    final boolean pageSnap;

    public b_2(boolean p1, boolean p2, Object p3, boolean vertical, boolean p5, boolean p6, int p7,
               boolean p8, boolean pageSnap, boolean p10, boolean p11, int mask,
               DefaultConstructorMarker marker) {
        this.vertical = (mask & (1 << 3)) != 0 || vertical;
        this.pageSnap = (mask & (1 << 8)) == 0 && pageSnap;
    }
}

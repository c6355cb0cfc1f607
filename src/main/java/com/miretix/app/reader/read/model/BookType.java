/*
 * Lists the two kinds of book the reader handles, each with its layout flags, the page-turn styles
 * it allows and the style it starts with; each constant's default is one of its own allowed
 * styles.
 */
package com.miretix.app.reader.read.model;

import java.util.List;

public enum BookType {
    Ebook(true, false, false,
        kotlin.collections.CollectionsKt.listOf(
            new TurnStyle[]{ TurnStyle.Shift, TurnStyle.Vertical, TurnStyle.TurnOver, TurnStyle.Alpha }
        ),
        TurnStyle.TurnOver),

    /**
     * Pdf is zoomable and fixed-layout but not reflowable, the reverse of Ebook, and offers only
     * the two Pdf styles.
     */
    Pdf(false, true, true, kotlin.collections.CollectionsKt.listOf(new TurnStyle[]{ TurnStyle.PdfSingle, TurnStyle.PdfContinue }), TurnStyle.PdfContinue);

    private final boolean reflowable;
    private final boolean zoomable;
    private final boolean fixedLayout;
    private final List<TurnStyle> styles;
    private final TurnStyle defaultStyle;

    BookType(boolean reflowable, boolean zoomable, boolean fixedLayout, List<? extends TurnStyle> styles, TurnStyle defaultStyle) {
        this.reflowable = reflowable;
        this.zoomable = zoomable;
        this.fixedLayout = fixedLayout;
        // The unchecked cast only narrows the wildcard type; getStyles hands out this same list
        // instance.
        this.styles = (List<TurnStyle>) styles;
        this.defaultStyle = defaultStyle;
    }

    public final TurnStyle getDefaultStyle() {
        return defaultStyle;
    }

    public final boolean isReflowable() {
        return reflowable;
    }

    public final boolean isZoomable() {
        return zoomable;
    }

    public final boolean isFixedLayout() {
        return fixedLayout;
    }

    public final List<TurnStyle> getStyles() {
        return styles;
    }
}

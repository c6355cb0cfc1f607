/*
 * Immutable record of a reader annotation holding its text, a timestamp with its date text, and
 * the page it falls on; equality depends on the time alone.
 */
package com.miretix.app.reader.read.model;

public final class Annotation {
    private final long time;
    private final String dateText;
    private final PageInfo pageInfo;
    private final String text;

    public Annotation(String text, long time, String dateText, PageInfo pageInfo) {
        this.time = time;
        this.dateText = dateText;
        this.pageInfo = pageInfo;
        this.text = text;
    }

    public final long getTime() {
        return time;
    }

    public final String getDateText() {
        return dateText;
    }

    public final PageInfo getPageInfo() {
        return pageInfo;
    }

    public final String getText() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        // Only time is compared, so two annotations with different text or pages but the same time
        // are equal.
        return other != null && other instanceof Annotation && ((Annotation) other).time == this.time;
    }
}

/*
 * Immutable node of a table-of-contents tree holding a chapter's title, its page and section, and
 * its child chapters, which nest as further levels of the same type.
 */
package com.miretix.app.reader.read.model;

import java.util.List;

public final class Chapter {
    public Chapter(String text, PageInfo page, Section section, List<Chapter> children) {
        // The text argument becomes the title.
        this.title = text;
        this.page = page;
        this.section = section;
        this.children = children;
    }

    public final List<Chapter> getChildren() {
        return children;
    }

    public final PageInfo getPage() {
        return page;
    }

    public final Section getSection() {
        return section;
    }

    public final String getTitle() {
        return title;
    }

    private final String title;
    private final PageInfo page;
    private final Section section;
    private final List<Chapter> children;
}

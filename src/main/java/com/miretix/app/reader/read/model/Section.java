/*
 * Immutable range of paragraphs that belong to one section, identified by its index, with both
 * paragraph bounds inclusive; contains tests a paragraph index against that range.
 */
package com.miretix.app.reader.read.model;

public final class Section {
    public Section(int sectionIndex, int beginParaIndex, int endParaIndex) {
        this.sectionIndex = sectionIndex;
        this.startParaIndex = beginParaIndex;
        this.endParaIndex = endParaIndex;
    }

    public final int getSectionIndex() {
        return sectionIndex;
    }

    public final boolean contains(int paraIndex) {
        // Both ends count: Section(0, 10, 20) contains 10 and 20 but not 9 or 21. If the start is
        // above the end, nothing matches.
        return this.startParaIndex <= paraIndex && this.endParaIndex >= paraIndex;
    }

    public final int getStartParaIndex() {
        return startParaIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Section)) return false;

        Section section = (Section) o;
        // Value equality over all three fields, consistent with hashCode.
        return sectionIndex == section.sectionIndex &&
            startParaIndex == section.startParaIndex &&
            endParaIndex == section.endParaIndex;
    }

    @Override
    public int hashCode() {
        int result = sectionIndex;
        result = 31 * result + startParaIndex;
        result = 31 * result + endParaIndex;
        return result;
    }

    public String toString() {
        return "Section(sectionIndex=" + sectionIndex + ", startParaIndex=" + startParaIndex + ", endParaIndex=" + endParaIndex + ")";
    }

    private final int sectionIndex;
    private final int startParaIndex;
    private final int endParaIndex;

}

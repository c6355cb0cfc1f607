/*
 * Immutable description of one laid-out page: its page and section indexes and the text range it
 * covers, from startPos up to endPos, where the next page starts. contains tests a position
 * against that range. The Json form round-trips through toJson and the shared parser as
 * {"ids":[pageIndex, sectionIndex], "pos":[start, end]}, with each position a three-number array.
 * ofIndex builds a page that covers a single position at the start of one paragraph.
 */
package com.miretix.app.reader.read.model;

import app.json.JsonLists;
import app.json.JsonSerializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PageInfo implements JsonSerializable {
    public PageInfo(int pageIndex, int sectionIndex, Position startPos, Position endPos) {
        this.pageIndex = pageIndex;
        this.sectionIndex = sectionIndex;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public static final JsonSerializable.JsonCreator<PageInfo> getParser() {
        return parser;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // ids keeps pageIndex before sectionIndex, and the parser reads them back in that order.
        json.put("ids",
            JsonLists.instance.toJsonIntArray(kotlin.collections.CollectionsKt.listOf(pageIndex, sectionIndex)));

        JSONArray pos = new JSONArray();
        // Both positions must be non-null here, though equals and hashCode accept null ones.
        pos.put(startPos.toJson());
        pos.put(endPos.toJson());
        json.put("pos", pos);

        return json;
    }

    /**
     * The end is where the next page starts, so a position equal to endPos is on the next page;
     * a page whose bounds coincide holds just that position. If startPos sorts
     * after endPos, no position matches. pos must be non-null.
     */
    public final boolean contains(Position pos) {
        // Example: for a page from (2,0,0) to (2,3,0), (2,1,7) matches, (2,3,0) does not, and
        // (1,9,9) fails the first test.
        return pos.compareTo(startPos) >= 0 && (pos.compareTo(endPos) < 0 || pos.equals(startPos));
    }

    public final Position getEndPos() {
        return endPos;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final int getSectionIndex() {
        return sectionIndex;
    }

    public final Position getStartPos() {
        return startPos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageInfo)) return false;

        PageInfo pageInfo = (PageInfo) o;
        // Positions are compared by value with null-safe equality, matching the null checks in
        // hashCode.
        return pageIndex == pageInfo.pageIndex &&
            sectionIndex == pageInfo.sectionIndex &&
            Intrinsics.areEqual(startPos, pageInfo.startPos) &&
            Intrinsics.areEqual(endPos, pageInfo.endPos);
    }

    @Override
    public int hashCode() {
        int result = pageIndex;
        result = 31 * result + sectionIndex;
        result = 31 * result + (startPos != null ? startPos.hashCode() : 0);
        result = 31 * result + (endPos != null ? endPos.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PageInfo(pageIndex=" + pageIndex + ", sectionIndex=" + sectionIndex + ", startPos=" + startPos + ", endPos=" + endPos + ")";
    }

    private final int pageIndex;
    private final int sectionIndex;
    private final Position startPos;
    private final Position endPos;

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared parser that turns Json data into a {@link PageInfo} instance.
         */
        public final JsonSerializable.JsonCreator<PageInfo> getParser() {
            return PageInfo.getParser();
        }

        /**
         * index serves at once as the page index, the section index and the paragraph index.
         */
        public final PageInfo ofIndex(int index) {
            // Example: ofIndex(3) gives pageIndex 3, sectionIndex 3 and both bounds at (3,0,0), so
            // contains matches only (3,0,0).
            return new PageInfo(index, index, new Position(index, 0, 0), new Position(index, 0, 0));
        }
    }

    private static final JsonSerializable.JsonCreator<PageInfo> parser = new JsonCreator<PageInfo>() {
        @Override
        public PageInfo create(JSONObject json) throws JSONException {
            // Only the first two ids and the first two pos entries are read; fewer entries or a
            // missing key throw JSONException.
            JSONArray array = json.getJSONArray("ids");
            int pageIndex = array.getInt(0);
            int sectionIndex = array.getInt(1);

            array = json.getJSONArray("pos");
            Position pos1 = Position.Companion.fromJson(array.getJSONArray(0));
            Position pos2 = Position.Companion.fromJson(array.getJSONArray(1));

            return new PageInfo(pageIndex, sectionIndex, pos1, pos2);
        }
    };

    public static final Companion Companion = new Companion(null);
}

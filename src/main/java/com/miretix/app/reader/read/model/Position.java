/*
 * Immutable point in a book's text given by a paragraph index, an element index and a character
 * index, ordered by paragraph first, then element, then character. It converts to and from a Json
 * array [para, element, char], and a shared origin at (0,0,0) is exposed through getOrigin.
 */
package com.miretix.app.reader.read.model;

import app.json.JsonLists;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public final class Position implements Comparable<Position> {
    public Position(int paraIndex, int elementIndex, int charIndex) {
        this.paraIndex = paraIndex;
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    public static final Position getOrigin() {
        return ORIGIN;
    }

    public final int getCharIndex() {
        return charIndex;
    }

    @Override
    public int compareTo(Position other) {
        // Paragraph and element differences return -1 or 1, while the character step returns the
        // raw difference, so only its sign matters: (2,1,5) against (2,1,3) gives 2, and (1,9,9)
        // against (2,0,0) gives -1.
        if (paraIndex != other.paraIndex) return paraIndex < other.paraIndex ? -1 : 1;
        else if (elementIndex != other.elementIndex) return elementIndex < other.elementIndex ? -1 : 1;
        else return charIndex - other.charIndex;
    }

    public final int getElementIndex() {
        return elementIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Position)) return false;

        Position position = (Position) o;
        // Equal exactly when compareTo returns 0, so ordering and equality agree.
        return paraIndex == position.paraIndex &&
            elementIndex == position.elementIndex &&
            charIndex == position.charIndex;
    }

    public final int getParaIndex() {
        return paraIndex;
    }

    public final JSONArray toJson() {
        List<Integer> list = kotlin.collections.CollectionsKt.listOf(paraIndex, elementIndex, charIndex);
        return JsonLists.instance.toJsonIntArray(list);
    }

    @Override
    public int hashCode() {
        int result = paraIndex;
        result = 31 * result + elementIndex;
        result = 31 * result + charIndex;
        return result;
    }

    @Override
    public String toString() {
        return "Position(paraIndex=" + paraIndex + ", elementIndex=" + elementIndex + ", charIndex=" + charIndex + ")";
    }

    private final int paraIndex;
    private final int elementIndex;
    private final int charIndex;

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Position getOrigin() {
            return Position.getOrigin();
        }

        public final Position fromJson(JSONArray array) throws JSONException {
            // Only the first three entries are read; a shorter array or non-integer values throw
            // JSONException.
            return new Position(array.getInt(0), array.getInt(1), array.getInt(2));
        }
    }

    /**
     * One shared instance, which can be handed out because Position is immutable.
     */
    private static final Position ORIGIN = new Position(0, 0, 0);
    public static final Companion Companion = new Companion();
}

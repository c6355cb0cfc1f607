/*
 * Immutable saved reading state of a book: the last position, the orientation, the font size and
 * the chosen page-turn style. toJson writes it as an object with the keys lastPos, turnStyle,
 * orient and fontSize, and the shared parser reads it back. The style is stored by its numeric
 * code rather than by its name. equals and hashCode cover all four fields.
 */
package com.miretix.app.reader.read.model;

import app.reader.store.AppSettings;
import app.json.JsonSerializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadState implements JsonSerializable {
    private final Position lastPosition;
    private final int orientation;
    private final int fontSize;
    private final TurnStyle turnPageStyle;

    public ReadState(Position lastPosition, int orientation, int fontSize, TurnStyle turnPageStyle) {
        this.lastPosition = lastPosition;
        this.orientation = orientation;
        this.fontSize = fontSize;
        this.turnPageStyle = turnPageStyle;
    }

    public static final JsonSerializable.JsonCreator<ReadState> getParser() {
        return parser;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // lastPosition and turnPageStyle must be non-null here, though equals and hashCode accept
        // null ones.
        json.put("lastPos", lastPosition.toJson());
        // The code, not the enum name, is written, so TurnStyle codes must stay unchanged for
        // saved states to parse back to the same style.
        json.put("turnStyle", turnPageStyle.getCode());
        json.put("orient", orientation);
        json.put("fontSize", fontSize);

        return json;
    }

    public final int getFontSize() {
        return fontSize;
    }

    public final Position getLastPosition() {
        return lastPosition;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final TurnStyle getTurnPageStyle() {
        return turnPageStyle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReadState)) return false;

        ReadState bookState = (ReadState) o;
        return Intrinsics.areEqual(lastPosition, bookState.lastPosition) &&
            orientation == bookState.orientation &&
            fontSize == bookState.fontSize &&
            Intrinsics.areEqual(turnPageStyle, bookState.turnPageStyle);
    }

    @Override
    public int hashCode() {
        int result = lastPosition != null ? lastPosition.hashCode() : 0;
        result = 31 * result + orientation;
        result = 31 * result + fontSize;
        result = 31 * result + (turnPageStyle != null ? turnPageStyle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BookState(lastPosition=" + lastPosition + ", orientation=" + orientation + ", fontSize=" + fontSize + ", turnPageStyle=" + turnPageStyle + ")";
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared parser that turns Json data into a {@link ReadState} instance.
         */
        public final JsonSerializable.JsonCreator<ReadState> getParser() {
            return ReadState.getParser();
        }
    }

    private static final JsonSerializable.JsonCreator<ReadState> parser = new JsonCreator<ReadState>() {
        @Override
        public ReadState create(JSONObject json) throws JSONException {
            // lastPos, turnStyle and orient are required; a missing one throws JSONException.
            JSONArray array = json.getJSONArray("lastPos");
            Position lastPosition = Position.Companion.fromJson(array);
            // A code that matches no TurnStyle makes fromCode throw NullPointerException rather
            // than JSONException.
            int turnPageStyle = json.getInt("turnStyle");
            int orientation = json.getInt("orient");
            // fontSize is the one optional key: when it is absent or not convertible to an int,
            // the value falls back to the reader font size in the app settings at parse time. For
            // example, {"lastPos":[0,0,0],"turnStyle":2,"orient":0} yields TurnOver with that
            // setting's size.
            int fontSize = json.optInt("fontSize", AppSettings.INSTANCE.getReaderFontSize());

            return new ReadState(
                lastPosition,
                orientation,
                fontSize,
                TurnStyle.Companion.fromCode(turnPageStyle));
        }
    };

    public static final Companion Companion = new Companion(null);

}

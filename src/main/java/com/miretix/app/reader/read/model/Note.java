/*
 * Immutable reader note tied to a position in the text, with its text and a time value, that
 * round-trips through Json. toJson writes an object with the keys pos, text and time, and the
 * shared parser rebuilds a Note from the same keys. The position is stored as its own three-number
 * array under pos.
 */
package com.miretix.app.reader.read.model;

import app.json.JsonSerializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Note implements JsonSerializable {
    private final Position position;
    private final String text;
    private final long time;

    public Note(Position position, String text, long time) {
        this.position = position;
        this.text = text;
        this.time = time;
    }

    public static final JsonSerializable.JsonCreator<Note> getParser() {
        return parser;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // position must be non-null here; it becomes an array [para, element, char].
        json.put("pos", position.toJson());
        json.put("text", text);
        json.put("time", time);

        return json;
    }

    public final long getTime() {
        return time;
    }

    public final Position getPosition() {
        return position;
    }

    public final String getText() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses only time, so notes at different positions with the same time are equal.
        return other != null
            && (other instanceof Note)
            && (((Note) other).time == this.time);
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared parser that turns Json data into a {@link Note} instance.
         */
        public final JsonSerializable.JsonCreator<Note> getParser() {
            return Note.getParser();
        }
    }

    private static final JsonSerializable.JsonCreator<Note> parser = new JsonCreator<Note>() {
        @Override
        public Note create(JSONObject json) throws JSONException {
            // getJSONArray, getString and getLong throw JSONException when a key is missing or
            // holds the wrong type.
            JSONArray array = json.getJSONArray("pos");
            Position pos = Position.Companion.fromJson(array);
            String text = json.getString("text");
            long time = json.getLong("time");

            return new Note(pos, text, time);
        }
    };

    public static final Companion Companion = new Companion(null);

}

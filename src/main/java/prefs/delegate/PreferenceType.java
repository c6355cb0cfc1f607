/*
 * Maps a preference's Java class to the SharedPreferences getter and putter of the same kind, for
 * Integer, Boolean and String only. Classes are compared by identity, so int.class or any other
 * class is not matched. An unsupported class is accepted at construction and only throws
 * IllegalArgumentException on the first read or write.
 */
package prefs.delegate;

import android.content.SharedPreferences;

/**
 * The value type of a preference: reads and writes it with the matching SharedPreferences call.
 */
public final class PreferenceType<T> {
    private final Class<T> type;

    public PreferenceType(Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    T read(SharedPreferences preferences, String key) {
        // The fallbacks 0, false and an empty string matter only for a missing key, and
        // PreferenceProperty checks contains before calling this.
        if (type == Integer.class) {
            return (T) Integer.valueOf(preferences.getInt(key, 0));
        } else if (type == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        } else if (type == String.class) {
            return (T) preferences.getString(key, "");
        }
        throw new IllegalArgumentException("Unsupported preference type " + type);
    }

    void write(SharedPreferences.Editor editor, String key, T value) {
        if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == String.class) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Unsupported preference type " + type);
        }
    }
}

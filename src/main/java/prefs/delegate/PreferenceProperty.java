/*
 * Backs a Kotlin delegated property with a single key in one SharedPreferences file. getValue
 * checks whether the key is present and either calls the default supplier or has the
 * PreferenceType read the stored value. setValue opens an editor, has the PreferenceType put the
 * value, and applies the change. Two instances built over the same file and key share one stored
 * value.
 */
package prefs.delegate;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * A property stored under one key of a SharedPreferences file. Reads give the default while the
 * key is absent; writes are applied at once.
 */
public final class PreferenceProperty<T> implements ReadWriteProperty<Object, T> {
    private final PreferenceType<T> type;
    private final SharedPreferences preferences;
    private final String key;
    private final Function0<? extends T> defaultValue;

    public PreferenceProperty(PreferenceType<T> type, SharedPreferences preferences, String key,
                              Function0<? extends T> defaultValue) {
        this.type = type;
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public T getValue(Object thisRef, KProperty<?> property) {
        // The default supplier runs again on every read while the key is absent, and its result is
        // never stored. type.read is only reached for a key that is present.
        if (!preferences.contains(key)) {
            return defaultValue.invoke();
        }
        return type.read(preferences, key);
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, T value) {
        SharedPreferences.Editor editor = preferences.edit();
        type.write(editor, key, value);
        editor.apply();
    }
}

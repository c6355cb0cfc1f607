package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.AppContext

abstract class PrefsHolder(prefName: String) {
    protected val preference: SharedPreferences by lazy {
        // Opened on first access, so AppContext must be set by then.
        AppContext.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }
}

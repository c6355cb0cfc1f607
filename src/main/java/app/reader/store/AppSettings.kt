/*
 * Every setting is a delegated property: pref hands PreferenceProperty the value type, the base's
 * preference, a fixed key and a lambda giving the default. isFirstOpen forwards reads and writes
 * to the base's isFirstOpenApp, so both names share one stored value. autoSearchTypes converts the
 * stored comma list into BookFormat values and back.
 */
package app.reader.store

import app.book.format.BookFormat
import prefs.delegate.PreferenceProperty
import prefs.delegate.PreferenceType

/**
 * The app-wide settings, kept in one preferences file. init() binds this object as the base's
 * process-wide instance.
 */
object AppSettings : com.miretix.app.base.AppSettings("app_settings") {

    fun init() = bindInstance()

    var isFirstOpen: Boolean
        get() = isFirstOpenApp
        set(value) {
            isFirstOpenApp = value
        }

    /**
     * javaObjectType gives the boxed java.lang.Boolean class rather than the primitive boolean,
     * and the Int settings below use the boxed Integer the same way.
     */
    var hasBookStoreMoveAssets by pref(Boolean::class.javaObjectType, "has_book_store_move_assets", false)
    var hasBookStoreShow by pref(Boolean::class.javaObjectType, "has_book_store_show", false)
    var recentFileOpen by pref(Boolean::class.javaObjectType, "recent_file_open", false)
    var recentFileRestartEnable by pref(Boolean::class.javaObjectType, "recent_file_restart_enable", true)
    var mainAutoScan by pref(Boolean::class.javaObjectType, "main_auto_scan", true)
    var mainHasShowRateLeadDialog by pref(Boolean::class.javaObjectType, "main_has_show_rate_lead_dialog", false)
    var mainSearchLeadShow by pref(Boolean::class.javaObjectType, "main_search_lead_show", false)
    var mainHasSearchFile by pref(Boolean::class.javaObjectType, "main_has_search_file", false)

    var recentFilePath by pref(String::class.java, "recent_file_path", "")
    var recentOpenReadDataJson by pref(String::class.java, "recent_open_read_data_json", "")
    var readerTranslateLang by pref(String::class.java, "reader_translate_lang", "")

    var readerFileOpenTime by pref(Int::class.javaObjectType, "reader_file_open_time", 0)
    var readerFontSize by pref(Int::class.javaObjectType, "reader_font_size", 18)
    var readerFontId by pref(Int::class.javaObjectType, "reader_font_id", 0)
    var readerThemeColor by pref(Int::class.javaObjectType, "reader_theme_color", 0)
    var mainFileSourcePage by pref(Int::class.javaObjectType, "main_file_source_page", 1)
    var mainFileShowStyle by pref(Int::class.javaObjectType, "main_file_show_style", 0)

    /** The book types the storage scan looks for, kept as their type ids. */
    private var autoSearchTypeIds by pref(String::class.java, "auto_search_types", "PDF,EPUB,MOBI,FB2")
    /**
     * Empty pieces are dropped, so an empty stored string yields an empty list. "PDF,,EPUB" gives
     * two formats, each looked up with BookFormat.fromTypeId.
     */
    var autoSearchTypes: List<BookFormat>
        get() = autoSearchTypeIds.split(',').filter { it.isNotEmpty() }.map { BookFormat.fromTypeId(it) }
        set(value) {
            // Writes the formats' typeId values joined by commas, so an empty list stores an empty
            // string and reads back as empty.
            autoSearchTypeIds = value.joinToString(",") { it.typeId }
        }

    /**
     * The default is wrapped in a lambda that returns the same value on every call.
     */
    private fun <T> pref(type: Class<T>, key: String, default: T) =
        PreferenceProperty(PreferenceType(type), preference, key) { default }
}

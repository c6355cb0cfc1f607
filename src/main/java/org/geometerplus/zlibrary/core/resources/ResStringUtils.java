/*
 * Translates string keys into Android string resource ids through two fixed switch tables, one for
 * error messages and one for language names, reached through one shared instance with a private
 * constructor. Each method compares the key against literal cases and returns the matching
 * R.string id, or 0 when nothing matches. Neither method keeps any state, so the two can be called
 * in any order and any number of times.
 */
package org.geometerplus.zlibrary.core.resources;

import com.miretix.reader.R;

public final class ResStringUtils {
	public final static ResStringUtils INSTANCE = new ResStringUtils();

	private ResStringUtils() {
	}

	/**
	 * Returns the R.string id for an error key such as "fileNotFound"; keys are matched exactly,
	 * so "FileNotFound" falls through to the default.
	 */
	public final int errorString(String key) {
        // A switch on a String calls hashCode on the key first, so a null key throws
        // NullPointerException instead of reaching the default.
        switch (key) {
            // Each case returns the generated constant named after its key with a __fbreader_
            // prefix.
            case "cannotOpenBook": return R.string.__fbreader_cannotOpenBook;
            case "cannotRunAndroidMarket": return R.string.__fbreader_cannotRunAndroidMarket;
            case "dictionaryIsNotInstalled": return R.string.__fbreader_dictionaryIsNotInstalled;
            case "downloadFailed": return R.string.__fbreader_downloadFailed;
            case "emptyBasket": return R.string.__fbreader_emptyBasket;
            case "emptyCatalog": return R.string.__fbreader_emptyCatalog;
            case "emptyNetworkSearchResults": return R.string.__fbreader_emptyNetworkSearchResults;
            case "encryptedSection": return R.string.__fbreader_encryptedSection;
            case "errorParsingRtf": return R.string.__fbreader_errorParsingRtf;
            case "errorReadingFile": return R.string.__fbreader_errorReadingFile;
            case "errorReadingZip": return R.string.__fbreader_errorReadingZip;
            case "fileNotFound": return R.string.__fbreader_fileNotFound;
            case "noFavorites": return R.string.__fbreader_noFavorites;
            case "opfFileNotFound": return R.string.__fbreader_opfFileNotFound;
            // Case order does not matter here, since String switch matching is exact:
            // "bookIsMissingTitle" never matches the shorter "bookIsMissing" entry.
            case "bookNotFound": return R.string.__fbreader_bookNotFound;
            case "bookIsMissingTitle": return R.string.__fbreader_bookIsMissingTitle;
            case "bookIsMissing": return R.string.__fbreader_bookIsMissing;
            case "permissionDenied": return R.string.__fbreader_permissionDenied;
            case "pluginNotFound": return R.string.__fbreader_pluginNotFound;
            case "bookmarkNotFound": return R.string.__fbreader_bookmarkNotFound;
            case "noSeries": return R.string.__fbreader_noSeries;
            case "textNotFound": return R.string.__fbreader_textNotFound;
            case "unknownPluginType": return R.string.__fbreader_unknownPluginType;
            case "unsupportedEncryptionMethod": return R.string.__fbreader_unsupportedEncryptionMethod;
            case "unsupportedFileFormat": return R.string.__fbreader_unsupportedFileFormat;
            case "videoPlayerNotFound": return R.string.__fbreader_videoPlayerNotFound;
            case "videoServiceNotWorking": return R.string.__fbreader_videoServiceNotWorking;
            // 0 is never assigned as an Android resource id, so it marks a key missing from the
            // table.
            default: return 0;
        }
    }

    /**
     * Returns the R.string id for a language key: a two-letter code, a code with a region, or one
     * of the special keys any, multi, other and system.
     */
    public final int langString(String key) {
        switch (key) {
            case "any": return R.string.__fbreader_any;
            case "multi": return R.string.__fbreader_multi;
            case "other": return R.string.__fbreader_other;
            case "system": return R.string.__fbreader_system;
            // Region-qualified keys match only as a whole: "zh_TW" has its own entry, but "zh_CN"
            // does not fall back to "zh" and yields 0.
            case "zh_TW": return R.string.__fbreader_zh_TW;
            case "en_US": return R.string.__fbreader_en_US;
            case "ar": return R.string.__fbreader_ar;
            case "be": return R.string.__fbreader_be;
            case "bg": return R.string.__fbreader_bg;
            case "ca": return R.string.__fbreader_ca;
            case "cs": return R.string.__fbreader_cs;
            case "da": return R.string.__fbreader_da;
            case "de": return R.string.__fbreader_de;
            case "el": return R.string.__fbreader_el;
            case "en": return R.string.__fbreader_en;
            case "eo": return R.string.__fbreader_eo;
            case "es": return R.string.__fbreader_es;
            case "eu": return R.string.__fbreader_eu;
            case "fa": return R.string.__fbreader_fa;
            case "fi": return R.string.__fbreader_fi;
            case "fr": return R.string.__fbreader_fr;
            case "gl": return R.string.__fbreader_gl;
            case "he": return R.string.__fbreader_he;
            case "hu": return R.string.__fbreader_hu;
            case "hy": return R.string.__fbreader_hy;
            case "id": return R.string.__fbreader_id;
            case "it": return R.string.__fbreader_it;
            case "ja": return R.string.__fbreader_ja;
            case "ka": return R.string.__fbreader_ka;
            case "ko": return R.string.__fbreader_ko;
            case "lt": return R.string.__fbreader_lt;
            case "nb": return R.string.__fbreader_nb;
            case "nl": return R.string.__fbreader_nl;
            case "pl": return R.string.__fbreader_pl;
            case "pt": return R.string.__fbreader_pt;
            case "ro": return R.string.__fbreader_ro;
            case "ru": return R.string.__fbreader_ru;
            case "sr": return R.string.__fbreader_sr;
            case "sv": return R.string.__fbreader_sv;
            case "ta": return R.string.__fbreader_ta;
            case "th": return R.string.__fbreader_th;
            case "tr": return R.string.__fbreader_tr;
            case "uk": return R.string.__fbreader_uk;
            case "vi": return R.string.__fbreader_vi;
            case "zh": return R.string.__fbreader_zh;
            // Unlisted keys, including uppercase forms like "EN", return 0; a null key throws as
            // in errorString.
            default: return 0;
        }
    }
}

/*
 * Maps a fixed set of languages to a language code, an optional region and a string resource for
 * the display name. Each constant's fullTag joins code and region. The nested Lookup singleton
 * turns strings back into constants, by full tag in fromTag or by bare code in fromCode, and both
 * fall back to UNKNOWN. Lookup.current reads the device's primary locale and falls back to
 * English. displayName and current both read resources through AppContext.getContext().
 */
package app.lang;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import app.AppContext;

import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum Language {
   /**
    * UNKNOWN has code "auto", resource id 0 and an empty region; both lookups return it when
    * nothing matches.
    */
   UNKNOWN("auto", 0, (String)null, 4, (DefaultConstructorMarker)null),
   /**
    * Chinese and ChineseTraditional share code "zh" and differ only by region, so fromTag can tell
    * them apart, but fromCode always yields Chinese because it is declared first.
    */
   Chinese("zh", R.string.lang_chinese, "CN"),
   ChineseTraditional("zh", R.string.lang_chinese_traditional, "TW"),
   English("en", R.string.lang_english, (String)null, 4, (DefaultConstructorMarker)null),
   Spanish("es", R.string.lang_spanish, (String)null, 4, (DefaultConstructorMarker)null),
   Portuguese("pt", R.string.lang_portuguese, (String)null, 4, (DefaultConstructorMarker)null),
   Italian("it", R.string.lang_italian, (String)null, 4, (DefaultConstructorMarker)null),
   France("fr", R.string.lang_france, (String)null, 4, (DefaultConstructorMarker)null),
   German("de", R.string.lang_german, (String)null, 4, (DefaultConstructorMarker)null),
   Russian("ru", R.string.lang_russian, (String)null, 4, (DefaultConstructorMarker)null),
   Japanese("ja", R.string.lang_japanese, (String)null, 4, (DefaultConstructorMarker)null),
   Korean("ko", R.string.lang_korean, (String)null, 4, (DefaultConstructorMarker)null),
   Dutch("nl", R.string.lang_dutch, (String)null, 4, (DefaultConstructorMarker)null),
   Malay("ms", R.string.lang_malay, (String)null, 4, (DefaultConstructorMarker)null),
   Romanian("ro", R.string.lang_romanian, (String)null, 4, (DefaultConstructorMarker)null),
   Polish("pl", R.string.lang_polish, (String)null, 4, (DefaultConstructorMarker)null),
   Hindi("hi", R.string.lang_hindi, (String)null, 4, (DefaultConstructorMarker)null),
   Ukrainian("uk", R.string.lang_ukrainian, (String)null, 4, (DefaultConstructorMarker)null),
   Bengali("bn", R.string.lang_bengali, (String)null, 4, (DefaultConstructorMarker)null),
   Indonesian("id", R.string.lang_indonesian, (String)null, 4, (DefaultConstructorMarker)null);

   /**
    * Shared Lookup instance through which displayName and all string-to-constant conversions run.
    */
   public static final Language.Lookup lookup = new Language.Lookup((DefaultConstructorMarker)null);
   private final String code;
   private final int nameRes;
   /**
    * Empty for every constant except the two Chinese ones; fullTag tests this emptiness to decide
    * whether to append a region.
    */
   private final String region;

   private Language(String code, int nameRes, String region) {
      this.code = code;
      this.nameRes = nameRes;
      this.region = region;
   }

   // Default-argument bridge: bit 4 selects an empty region.
   private Language(String code, int nameRes, String region, int mask, DefaultConstructorMarker marker) {
      // With bit 4 set the region becomes "" whatever was passed, so the null given by most
      // constants never reaches the field.
      this(code, nameRes, (mask & 4) != 0 ? "" : region);
   }

   public final String tag() {
      return this.fullTag();
   }

   public final String fullTag() {
      // Chinese gives "zh-CN", while English has no region and gives plain "en" with no dash.
      return this.region.length() == 0 ? this.code : this.code + '-' + this.region;
   }

   public final String languageCode() {
      return this.code;
   }

   public final String displayName() {
      // The name is looked up on each call, so it follows the context's current resources.
      return Language.Lookup.access$stringOf(lookup, this.nameRes);
   }

   public final boolean isUnknown() {
      return this == UNKNOWN;
   }

   public static final class Lookup {
      private Lookup() {
      }

      public Lookup(DefaultConstructorMarker marker) {
         this();
      }

      private final String stringOf(int stringRes) {
         String text = AppContext.getContext().getString(stringRes);
         // Throws if getString returned null instead of passing null on.
         Intrinsics.checkExpressionValueIsNotNull(text, "AppContext.appContext().getString(stringRes)");
         return text;
      }

      public static final String access$stringOf(Language.Lookup lookup, int stringRes) {
         return lookup.stringOf(stringRes);
      }

      private final String currentLanguage() {
         Resources resources = AppContext.getContext().getResources();
         Intrinsics.checkExpressionValueIsNotNull(resources, "AppContext.appContext().resources");
         Configuration cfg = resources.getConfiguration();
         if (cfg != null) {
            Locale locale;
            // From API 24 (N) the first entry of the locale list is the primary locale; older
            // releases expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               locale = cfg.getLocales().get(0);
            } else {
               locale = cfg.locale;
            }

            if (locale != null) {
               String language = locale.getLanguage();
               // Only the language part is kept, so a device set to Chinese (Taiwan) yields "zh"
               // and the region is lost.
               return language == null ? "" : language;
            }
         }

         // Reached when the configuration or the locale is missing; fromCode turns this "" into
         // UNKNOWN.
         return "";
      }

      public final Language current() {
         Language language = Language.lookup.fromCode(Language.lookup.currentLanguage());
         // A device language outside the list, such as "sv", resolves to UNKNOWN and is replaced
         // by English here, so current never returns UNKNOWN.
         if (language == Language.UNKNOWN) {
            language = Language.English;
         }

         return language;
      }

      public final Language fromTag(String langId) {
         Intrinsics.checkParameterIsNotNull(langId, "langId");
         // Empty input returns UNKNOWN without scanning.
         if (langId.length() == 0) {
            return Language.UNKNOWN;
         }

         Language langItem = null;
         for (Language it : Language.values()) {
            // Exact, case-sensitive match on the full tag: "zh-CN" gives Chinese, but "zh" or
            // "zh-cn" match nothing and give UNKNOWN, while "auto" matches UNKNOWN itself.
            if (Intrinsics.areEqual(it.fullTag(), langId)) {
               langItem = it;
               break;
            }
         }

         return langItem == null ? Language.UNKNOWN : langItem;
      }

      public final Language fromCode(String langTag) {
         Intrinsics.checkParameterIsNotNull(langTag, "langTag");
         if (langTag.length() == 0) {
            return Language.UNKNOWN;
         }

         Language langItem = null;
         for (Language it : Language.values()) {
            // The first match in declaration order wins.
            if (Intrinsics.areEqual(it.languageCode(), langTag)) {
               langItem = it;
               break;
            }
         }

         return langItem == null ? Language.UNKNOWN : langItem;
      }

      /**
       * Builds a new list on each call, in declaration order, holding all 19 constants except
       * UNKNOWN, the one entry whose name resource is 0.
       */
      public final List<Language> supported() {
         Language[] languages = Language.values();
         ArrayList<Language> list = new ArrayList<>();

         for (Language it : languages) {
            if (!it.isUnknown()) {
               list.add(it);
            }
         }

         return list;
      }
   }
}

/*
 * Lists the reader's selectable fonts, each with a numeric id, a kind, a font resource (-1 when it
 * has none) and a display-name string resource. Kind 0 maps to the platform Typeface constants,
 * kind 1 loads its resource synchronously, and kind 2 is loaded asynchronously by loadTypeface.
 * FontLookup.findById turns an id back into a constant and defaults to SystemDefault.
 */
package app.font;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import app.AppContext;
import app.thread.MainHandler;

import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ReaderFont {
    SystemDefault(0, 0, -1, R.string.font_system),
    SansSerif(1, 0, -1, R.string.font_sans_serif),
    Serif(2, 0, -1, R.string.font_serif),
    MonoSpace(3, 0, -1, R.string.font_monospace),
    PtSerif(10, 1, R.font.pt_serif, R.string.font_pt_serif),
    PtSans(20, 2, R.font.pt_sans, R.string.font_pt_sans),
    Merriweather(21, 2, R.font.merriweather, R.string.font_merriweather),
    Montaga(22, 2, R.font.montaga, R.string.font_montaga),
    DroidSerif(23, 2, R.font.droid_serif, R.string.font_droid_serif),
    Lato(24, 2, R.font.lato, R.string.font_lato),
    Roboto(25, 2, R.font.roboto, R.string.font_roboto),
    RobotoSlab(26, 2, R.font.roboto_slab, R.string.font_roboto_slab),
    PlayfairDisplay(27, 2, R.font.playfair_display, R.string.font_playfair_display),
    Oswald(28, 2, R.font.oswald, R.string.font_oswald),
    OpenSans(29, 2, R.font.open_sans, R.string.font_open_sans);

    public static final FontLookup companion = new FontLookup(null);
    private final int fontRes;
    /**
     * The ids are unique across the constants (0 to 3, 10 and 20 to 29), so a lookup by id can
     * match at most one constant.
     */
    private final int id;
    private final int kind;
    private final int nameRes;

    ReaderFont(int id, int kind, int fontRes, int nameRes) {
        this.id = id;
        this.kind = kind;
        this.fontRes = fontRes;
        this.nameRes = nameRes;
    }

    public final int getFontRes() {
        return this.fontRes;
    }

    public final String getDisplayName() {
        String string = AppContext.getContext().getString(this.nameRes);
        Intrinsics.checkExpressionValueIsNotNull(string, "AppContext.appContext().getString(nameRes)");
        return string;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Kind 0 never touches resources. Any other kind is loaded through ResourcesCompat, and a
     * fontRes of -1 or a thrown error yields Typeface.DEFAULT; the value getFont returns is passed
     * on as is, which loadTypeface checks for null.
     */
    public final Typeface getTypeface() {
        int kind = this.kind;
        if (kind == 0) {
            switch (this) {
                // SystemDefault lands here, while MonoSpace falls through its empty case to the
                // return after the switch.
                default: {
                    return Typeface.DEFAULT;
                }
                case SansSerif: {
                    return Typeface.SANS_SERIF;
                }
                case Serif: {
                    return Typeface.SERIF;
                }
                case MonoSpace: 
            }
            return Typeface.MONOSPACE;
        }
        if (this.fontRes != -1) {
            try {
                return ResourcesCompat.getFont(AppContext.getContext(), this.fontRes);
            }
            catch (Throwable throwable) {
                // fall back to the default typeface
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * Kind 2 returns at once and reports later. For kinds 0 and 1 the callback runs synchronously
     * on the calling thread, and onFontRetrievalFailed is called only if getTypeface gives null.
     */
    public final void loadTypeface(final ResourcesCompat.FontCallback callback, Handler handler) {
        Intrinsics.checkParameterIsNotNull((Object)callback, "callback");
        Intrinsics.checkParameterIsNotNull((Object)handler, "bgHandler");
        if (this.kind == 2) {
            // bundled fonts are loaded on the background handler, results are delivered on the main handler
            handler.post(new Runnable(){

                @Override
                public final void run() {
                    ResourcesCompat.getFont(AppContext.getContext(), ReaderFont.this.getFontRes(), callback, MainHandler.INSTANCE);
                }
            });
            return;
        }
        Typeface typeface = this.getTypeface();
        if (typeface != null) {
            callback.onFontRetrieved(typeface);
            return;
        }
        callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_UNAVAILABLE);
    }

    public static final class FontLookup {
        private FontLookup() {
        }

        public FontLookup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Linear scan of values(). An unknown id such as 5 ends the loop with null and becomes
         * SystemDefault, while 22 returns Montaga.
         */
        public final ReaderFont findById(int id) {
            ReaderFont[] fonts = ReaderFont.values();
            int length = fonts.length;
            int index = 0;
            ReaderFont found;
            do {
                if (index >= length) {
                    found = null;
                    break;
                }
                found = fonts[index];
                if (id == found.getId()) break;
                ++index;
            } while (true);
            if (found == null) {
                found = SystemDefault;
            }
            return found;
        }
    }

}

/*
 * Gives each BookFormat a color resource and an icon drawable for display. Each constant pairs one
 * format with its two resource ids, and several formats share a color. Registry.getDataMap looks
 * up a style by format through a map built from values() on first use and then reused. Directory
 * and Other carry 0 as their icon, so callers must handle having no drawable.
 */
package app.book.format;

import app.util.LazyUtils;

import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public enum FileStyle {
    Pdf(BookFormat.Pdf, R.color.file_pdf, R.drawable.ic_pdf),
    Epub(BookFormat.Epub, R.color.file_epub, R.drawable.ic_epub),
    Mobi(BookFormat.Mobi, R.color.file_green, R.drawable.ic_mobi),
    Fb2(BookFormat.Fb2, R.color.file_green, R.drawable.ic_fb2),
    Txt(BookFormat.Txt, R.color.file_red, R.drawable.ic_txt),
    Json(BookFormat.Json, R.color.file_red, R.drawable.ic_json),
    Xml(BookFormat.Xml, R.color.file_green_light, R.drawable.ic_xml),
    Html(BookFormat.Html, R.color.file_green_light, R.drawable.ic_html),
    /**
     * Resource id 0 is never a valid Android resource, so it marks the lack of an icon here and
     * for Other.
     */
    Directory(BookFormat.Directory, R.color.app_color, 0),
    Other(BookFormat.Other, R.color.app_color, 0);

    /**
     * Single access point to the format-to-style map.
     */
    public static final Registry REGISTRY = new Registry(null);
    // Lazily built lookup from each file type to its style
    private static final Lazy<Map<BookFormat, FileStyle>> dataMap = LazyUtils.lazy(new Function0<Map<BookFormat, FileStyle>>() {
        @Override
        public Map<BookFormat, FileStyle> invoke() {
            // Each constant becomes a (format, style) pair; toMap keeps the last pair for a
            // repeated key, but all ten formats here are distinct, so the map has ten entries.
            FileStyle[] values = FileStyle.values();
            // Sized to the number of constants so the list never grows while filling.
            Collection arrayList = new ArrayList(values.length);
            for (FileStyle fileType : values) {
                arrayList.add(new Pair(fileType.getType(), fileType));
            }
            return MapsKt.toMap((Iterable) arrayList);
        }
    });
    private final int colorRes;
    private final int imageRes;
    private final BookFormat type;

    public static final class Registry {
        /**
         * Holds one reflective handle to the dataMap property, filled once in the static block
         * below.
         */
        static final KProperty[] $$delegatedProperties;

        static {
            KProperty[] properties = new KProperty[1];
            PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Registry.class), "dataMap", "getDataMap()Ljava/util/Map;");
            Reflection.property1(property);
            properties[0] = property;
            $$delegatedProperties = properties;
        }

        private Registry() {
        }

        public Registry(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The first call runs the builder above; later calls return the same map.
         */
        public final Map<BookFormat, FileStyle> getDataMap() {
            return FileStyle.dataMap.getValue();
        }
    }

    private FileStyle(BookFormat type, int colorRes, int imageRes) {
        this.type = type;
        this.colorRes = colorRes;
        this.imageRes = imageRes;
    }

    public final BookFormat getType() {
        return this.type;
    }

    public final int getColorRes() {
        return this.colorRes;
    }

    public final int getImageRes() {
        return this.imageRes;
    }
}

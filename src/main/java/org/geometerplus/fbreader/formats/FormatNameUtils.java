/*
 * Maps a format type key to a display name through a fixed table, reached through one shared
 * instance with a private constructor.
 */
package org.geometerplus.fbreader.formats;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class FormatNameUtils {
	public final static FormatNameUtils INSTANCE = new FormatNameUtils();

	private FormatNameUtils() {
	}

	/**
	 * Lookup is exact and case-sensitive, so "epub" misses the "ePub" key; any unknown key yields
	 * an empty string rather than null.
	 */
	public final String formatName(String type) {
        String formatName = names.get(type);
        if (formatName == null) {
            formatName = "";
        }
        return formatName;
    }

    private final static Map<String,String> names = MapsKt.mapOf(
            TuplesKt.to("","")
            , TuplesKt.to("ePub","ePub")
            , TuplesKt.to("fb2","fb2")
            , TuplesKt.to("mobi","Mobipocket (azw3, kindle)")
            , TuplesKt.to("txt","txt")
            , TuplesKt.to("msdoc","Microsoft Word")
            , TuplesKt.to("HTML","HTML")
            , TuplesKt.to("RTF","RTF")
            , TuplesKt.to("PDF","PDF")
            , TuplesKt.to("DjVu","DjVu")
            , TuplesKt.to("CBZ","Comic book archive (cbz, cbr)")
    );
}

package org.geometerplus.fbreader.formats;

import d.p;
import d.v.w;

import java.util.Map;

public final class FormatNameUtils {
	public final static FormatNameUtils INSTANCE = new FormatNameUtils();

	private FormatNameUtils() {
	}

	/**
	 * Keys match exactly and case-sensitively, so "epub" misses "ePub". Unknown types yield an
	 * empty string, never null.
	 */
	public final String formatName(String type) {
        String formatName = names.get(type);
        if (formatName == null) {
            formatName = "";
        }
        return formatName;
    }

    private final static Map<String,String> names = w.a(
            p.a("","")
            , p.a("ePub","ePub")
            , p.a("fb2","fb2")
            , p.a("mobi","Mobipocket (azw3, kindle)")
            , p.a("txt","txt")
            , p.a("msdoc","Microsoft Word")
            , p.a("HTML","HTML")
            , p.a("RTF","RTF")
            , p.a("PDF","PDF")
            , p.a("DjVu","DjVu")
            , p.a("CBZ","Comic book archive (cbz, cbr)")
    );
}

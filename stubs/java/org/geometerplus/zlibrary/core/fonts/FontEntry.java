// Stand-in for the text engine: names the font family a style asks for.
package org.geometerplus.zlibrary.core.fonts;

public final class FontEntry {
	public final String Family;

	private FontEntry(String family) {
		Family = family;
	}

	/** A font the system provides by family name, such as "sans-serif". */
	public static FontEntry systemEntry(String family) {
		return new FontEntry(family);
	}
}

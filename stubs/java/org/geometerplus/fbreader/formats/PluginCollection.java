// Stand-in for the text engine: picks the format plugin for a file by its extension: EPUB, FB2,
// MOBI, HTML and plain text (JSON and XML files are read as plain text).
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;

public final class PluginCollection {
	private static PluginCollection ourInstance;

	private static final FormatPlugin EPUB = new EpubPlugin();
	private static final FormatPlugin FB2 = new Fb2Plugin();
	private static final FormatPlugin TXT = new TxtPlugin();
	private static final FormatPlugin MOBI = new MobiPlugin();
	private static final FormatPlugin HTML = new HtmlPlugin();

	/** The plugins keep nothing on disk, so the system info is not used. */
	public static synchronized PluginCollection Instance(SystemInfo systemInfo) {
		if (ourInstance == null) {
			ourInstance = new PluginCollection();
		}
		return ourInstance;
	}

	private PluginCollection() {
	}

	/** The plugin for the file's extension, or null when no plugin reads it. */
	public FormatPlugin getPlugin(ZLFile file) {
		switch (file.getExtension()) {
			case "epub":
				return EPUB;
			case "fb2":
				return FB2;
			case "txt":
			case "json":
			case "xml":
				return TXT;
			case "mobi":
				return MOBI;
			case "html":
			case "htm":
				return HTML;
			default:
				return null;
		}
	}
}

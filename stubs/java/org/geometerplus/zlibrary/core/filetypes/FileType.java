// Stand-in for the text engine: a kind of file, told by which files it accepts and its MIME types.
package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

public abstract class FileType {
	public final String Id;

	protected FileType(String id) {
		Id = id;
	}

	public abstract boolean acceptsFile(ZLFile file);

	public abstract String defaultExtension(MimeType mime);

	public abstract MimeType mimeType(ZLFile file);

	public abstract List<MimeType> mimeTypes();
}

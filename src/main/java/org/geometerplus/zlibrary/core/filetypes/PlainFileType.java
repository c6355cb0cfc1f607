/*
 * Recognizes plain text files by extension and reports text MIME types for them.
 */
package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

class PlainFileType extends FileType {
	PlainFileType() {
		super("txt");
	}

	@Override
	public boolean acceptsFile(ZLFile file) {
		// Matches ignore case, so "TXT", "Json" and "XML" are all accepted.
		final String extension = file.getExtension();
		return
			"txt".equalsIgnoreCase(extension) ||
			"json".equalsIgnoreCase(extension) ||
			"xml".equalsIgnoreCase(extension);
	}

	@Override
	public String defaultExtension(MimeType type) {
		// The requested MIME type is ignored; every call gives "txt".
		return "txt";
	}

	@Override
	public MimeType mimeType(ZLFile file) {
		// Files that fail acceptsFile get MimeType.NULL instead of a text type.
		return acceptsFile(file) ? MimeType.TYPES_TXT.get(0) : MimeType.NULL;
	}

	@Override
	public List<MimeType> mimeTypes() {
		return MimeType.TYPES_TXT;
	}

	@Override
	public String toString() {
        return "SimpleFileType [" + Id + "]";
    }
}

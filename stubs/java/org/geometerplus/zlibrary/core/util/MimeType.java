// Stand-in for the text engine: a MIME type, with the plain-text types and the "none" value. Only
// which value is which matters here; nothing reads a type's name.
package org.geometerplus.zlibrary.core.util;

import java.util.Collections;
import java.util.List;

public final class MimeType {
	public static final MimeType NULL = new MimeType();
	/** text/plain. */
	public static final List<MimeType> TYPES_TXT = Collections.singletonList(new MimeType());

	private MimeType() {
	}
}

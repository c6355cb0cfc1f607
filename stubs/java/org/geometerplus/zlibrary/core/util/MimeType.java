// Stand-in for the text engine: a MIME type, with the plain-text types and the "none" value.
package org.geometerplus.zlibrary.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MimeType {
	public static final MimeType NULL = new MimeType(null);
	public static final List<MimeType> TYPES_TXT = Collections.unmodifiableList(Arrays.asList(new MimeType("text/plain")));

	public final String Name;

	private MimeType(String name) {
		Name = name;
	}
}

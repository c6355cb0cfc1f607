// Stand-in for the text engine: a book file named by its path.
package org.geometerplus.zlibrary.core.filesystem;

public final class ZLFile {
	private final String myPath;

	private ZLFile(String path) {
		myPath = path;
	}

	public static ZLFile createFileByPath(String path) {
		return new ZLFile(path);
	}

	public String getPath() {
		return myPath;
	}

	/** The lower-case text after the name's last dot, or "" when there is none. */
	public String getExtension() {
		String name = myPath.substring(myPath.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}

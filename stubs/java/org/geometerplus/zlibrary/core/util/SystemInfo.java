// Stand-in for the text engine: where the app lets the engine keep temporary and cached files.
package org.geometerplus.zlibrary.core.util;

public interface SystemInfo {
	String tempDirectory();

	String networkCacheDirectory();
}

// Stand-in for the text engine: the Android library, created once by the application.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import org.geometerplus.zlibrary.core.library.ZLibrary;

public final class ZLAndroidLibrary extends ZLibrary {
	private final Application myApplication;

	public ZLAndroidLibrary(Application application) {
		myApplication = application;
	}

	/** The screen density in dots per inch, from the application's display metrics. */
	@Override
	public int getDisplayDPI() {
		return myApplication.getResources().getDisplayMetrics().densityDpi;
	}
}

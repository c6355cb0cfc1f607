// Stand-in for the text engine: turns a book's image into image data the platform can decode.
package org.geometerplus.zlibrary.core.image;

import org.geometerplus.fbreader.formats.PluginImage;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

public final class ZLImageManager {
	private static final ZLImageManager ourInstance = new ZLImageManager();

	public static ZLImageManager Instance() {
		return ourInstance;
	}

	private ZLImageManager() {
	}

	/** Android image data for the images the format plugins return, null for any other image. */
	public ZLImageData getImageData(ZLImage image) {
		return image instanceof PluginImage ? new ZLAndroidImageData(((PluginImage) image).getData()) : null;
	}
}

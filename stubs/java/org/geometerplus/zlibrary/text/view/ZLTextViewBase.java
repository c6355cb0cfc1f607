// Stand-in for the text engine: holds the image-fitting modes the view helpers choose from.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextViewBase {
	/**
	 * Has no none value, unlike the engine's enum, which offers none beside covers and all.
	 */
	public enum ImageFitting {
		covers, all
	}
}

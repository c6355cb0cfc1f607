// Stand-in for the text engine: image options.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

public final class ImageOptions {
	/** Tint images toward the page background. */
	public final ZLBooleanOption MatchBackground = new ZLBooleanOption("Colors", "ImagesMatchBackground", true);
}

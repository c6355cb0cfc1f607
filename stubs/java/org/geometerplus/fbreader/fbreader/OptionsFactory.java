// Stand-in for the text engine: the one place the view and image options are kept.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.fbreader.options.ImageOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;

public final class OptionsFactory {
	public static final OptionsFactory INSTANCE = new OptionsFactory();

	public final ViewOptions ViewOptions = new ViewOptions();
	public final ImageOptions ImageOptions = new ImageOptions();

	private OptionsFactory() {
	}
}

// Stand-in for the text engine: page-view options: two columns, the gap between them, colours and
// styles.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Always returns the fixed defaultLight colour profile, while FBReader picks the profile named by
 * an option.
 */
public final class ViewOptions {
	public final ZLBooleanOption TwoColumnView = new ZLBooleanOption("Options", "TwoColumnView", false);
	public final ZLIntegerRangeOption SpaceBetweenColumns = new ZLIntegerRangeOption("Options", "SpaceBetweenColumns", 0, 300, 30);

	private final ColorProfile myColorProfile = new ColorProfile("defaultLight");
	private final ZLTextStyleCollection myTextStyleCollection = new ZLTextStyleCollection();

	public ColorProfile getColorProfile() {
		return myColorProfile;
	}

	public ZLTextStyleCollection getTextStyleCollection() {
		return myTextStyleCollection;
	}
}

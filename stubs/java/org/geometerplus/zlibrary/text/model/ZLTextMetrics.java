// Stand-in for the text engine: the measures style sizes may depend on. This engine's styles use
// fixed sizes, so it carries nothing and the styles' no-argument getters pass none.
package org.geometerplus.zlibrary.text.model;

public final class ZLTextMetrics {
	private ZLTextMetrics() {
	}
}

// Stand-in for the text engine: a proxy image that fetches its data when asked to.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageSimpleProxy extends ZLImageProxy {
	public abstract void synchronize();
}

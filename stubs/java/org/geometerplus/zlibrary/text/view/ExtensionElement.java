// Stand-in for the text engine: an element drawn by an extension, which gives its own size.
package org.geometerplus.zlibrary.text.view;

public abstract class ExtensionElement extends ZLTextElement {
	public abstract int getWidth();

	public abstract int getHeight();
}

// Stand-in for the text engine: the base of everything a paragraph holds (words, spaces, marks).
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
	/** A breakable space between words. */
	public static final ZLTextElement HSpace = new Special();
	/** A non-breaking space. */
	public static final ZLTextElement NBSpace = new Special();
	/** The first-line indent of a paragraph. */
	public static final ZLTextElement Indent = new Special();
	/** The mark after a paragraph's last element. */
	public static final ZLTextElement AfterParagraph = new Special();
	/** Closes the style opened by the last style element. */
	public static final ZLTextElement StyleClose = new Special();

	private static final class Special extends ZLTextElement {
	}
}

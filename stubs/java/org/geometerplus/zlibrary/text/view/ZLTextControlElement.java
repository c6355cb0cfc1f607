// Stand-in for the text engine: opens (IsStart) or closes a style of the given kind.
package org.geometerplus.zlibrary.text.view;

public class ZLTextControlElement extends ZLTextElement {
	public final byte Kind;
	public final boolean IsStart;

	public ZLTextControlElement(byte kind, boolean isStart) {
		Kind = kind;
		IsStart = isStart;
	}
}

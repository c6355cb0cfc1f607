// Stand-in for the text engine: an image inside a paragraph (this engine's readers put none in the text).
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.image.ZLImageData;

public final class ZLTextImageElement extends ZLTextElement {
	public final ZLImageData ImageData;
	public final boolean IsCover;

	public ZLTextImageElement(ZLImageData imageData, boolean isCover) {
		ImageData = imageData;
		IsCover = isCover;
	}
}

// Stand-in for the text engine: decodable image data.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageData {
}

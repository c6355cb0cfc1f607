// Stand-in for the text engine: an image a book holds, such as its cover.
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
}

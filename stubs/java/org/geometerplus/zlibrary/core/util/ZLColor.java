// Stand-in for the text engine: a colour, the type of the highlighting colour options. Nothing reads
// those options' values (the reader's theme gives the colours), so it carries no components.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
}

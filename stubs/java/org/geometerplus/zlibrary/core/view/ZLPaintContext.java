// Stand-in for the text engine: what text layout and drawing need from a drawing surface: fonts,
// measures, colours and a few shapes.
package org.geometerplus.zlibrary.core.view;

import java.util.List;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.core.image.ZLImageData;

public abstract class ZLPaintContext {
	public static final class Size {
		public final int Width;
		public final int Height;

		public Size(int width, int height) {
			Width = width;
			Height = height;
		}
	}

	public enum ScalingType {
		FitMaximum, IntegerCoefficient
	}

	public enum ColorAdjustingMode {
		NONE, DARKEN_TO_BACKGROUND, LIGHTEN_TO_BACKGROUND
	}

	/** size is in pixels; the first entry names the family. */
	public abstract void setFont(List<FontEntry> entries, int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough);

	public abstract void setTextColor(int color);

	public abstract void setLineColor(int color);

	public abstract void setFillColor(int color);

	/** Fills the whole surface with color. */
	public abstract void clear(int color);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getStringWidth(char[] string, int offset, int length);

	public abstract int getSpaceWidth();

	/** The height of a line of text in the current font, above the baseline. */
	public abstract int getStringHeight();

	/** How far the current font reaches below the baseline. */
	public abstract int getDescent();

	/** Draws the characters with their baseline at y, starting at x. */
	public abstract void drawString(int x, int y, char[] string, int offset, int length);

	/** The size the image takes when fitted into maxSize, or null when it cannot be read. */
	public abstract Size imageSize(ZLImageData image, Size maxSize, ScalingType scaling);

	/** Fills the box with both corners included, in the fill colour. */
	public abstract void fillRectangle(int x0, int y0, int x1, int y1);

	public abstract void fillCircle(int x, int y, int radius);

	/** Draws a line in the line colour. */
	public abstract void drawLine(int x0, int y0, int x1, int y1);
}

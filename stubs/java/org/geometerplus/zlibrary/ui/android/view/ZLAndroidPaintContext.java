// Stand-in for the text engine: the paint context that measures and draws on an Android Canvas
// with real android.graphics.Paint objects.
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.font.ReaderFont;

import java.util.List;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

public final class ZLAndroidPaintContext extends ZLPaintContext {
	/**
	 * The screen size and the drawing area inside it, in unscaled pixels. Only the area's size is
	 * used: this context always draws from its own top left corner.
	 */
	public static final class Geometry {
		final Size AreaSize;

		public Geometry(int screenWidth, int screenHeight, int width, int height, int leftMargin, int topMargin) {
			AreaSize = new Size(width, height);
		}
	}

	private final Canvas myCanvas;
	private final Geometry myGeometry;
	private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private final Paint myLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ReaderFont myFontType;
	private Typeface myFontTypeface;
	private String myFontKey;

	/**
	 * Layout works in the geometry's pixels; a bitmap allocated smaller (scale below 1) gets
	 * everything drawn shrunk by scale. scrollbarWidth is not used: this context has no scrollbar.
	 */
	public ZLAndroidPaintContext(Canvas canvas, float scale, Geometry geometry, int scrollbarWidth) {
		myCanvas = canvas;
		myGeometry = geometry;
		if (scale != 1.0f) {
			canvas.scale(scale, scale);
		}
		myLinePaint.setStyle(Paint.Style.STROKE);
		myFillPaint.setStyle(Paint.Style.FILL);
	}

	/** Draws in the app's reader font; null goes back to the family the style names. */
	public void setFontType(ReaderFont fontType) {
		if (fontType == myFontType) {
			return;
		}
		myFontType = fontType;
		myFontTypeface = fontType != null ? fontType.getTypeface() : null;
		myFontKey = null;
	}

	@Override
	public void setFont(List<FontEntry> entries, int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough) {
		String family = entries != null && !entries.isEmpty() ? entries.get(0).Family : null;
		String key = family + '/' + size + '/' + bold + italic + underline + strikeThrough;
		if (key.equals(myFontKey)) {
			return;
		}
		myFontKey = key;
		int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		Typeface base = myFontTypeface != null ? myFontTypeface : Typeface.create(family, Typeface.NORMAL);
		myTextPaint.setTypeface(style == 0 ? base : Typeface.create(base, style));
		myTextPaint.setTextSize(size);
		myTextPaint.setUnderlineText(underline);
		myTextPaint.setStrikeThruText(strikeThrough);
	}

	@Override
	public void setTextColor(int color) {
		myTextPaint.setColor(color);
	}

	@Override
	public void setLineColor(int color) {
		myLinePaint.setColor(color);
	}

	@Override
	public void setFillColor(int color) {
		myFillPaint.setColor(color);
	}

	@Override
	public void clear(int color) {
		myCanvas.drawColor(color);
	}

	@Override
	public int getWidth() {
		return myGeometry.AreaSize.Width;
	}

	@Override
	public int getHeight() {
		return myGeometry.AreaSize.Height;
	}

	@Override
	public int getStringWidth(char[] string, int offset, int length) {
		return length <= 0 ? 0 : (int) (myTextPaint.measureText(string, offset, length) + 0.5f);
	}

	@Override
	public int getSpaceWidth() {
		return (int) (myTextPaint.measureText(" ") + 0.5f);
	}

	@Override
	public int getStringHeight() {
		return (int) (myTextPaint.getTextSize() + 0.5f);
	}

	@Override
	public int getDescent() {
		return (int) (myTextPaint.descent() + 0.5f);
	}

	@Override
	public void drawString(int x, int y, char[] string, int offset, int length) {
		myCanvas.drawText(string, offset, length, x, y, myTextPaint);
	}

	@Override
	public Size imageSize(ZLImageData image, Size maxSize, ScalingType scaling) {
		// The scaling argument is ignored: every image is shrunk to fit maxSize and never
		// enlarged. The engine's context instead picks the size the scaling type asks for, such as
		// the original size. The whole bitmap is decoded just to read its size.
		Bitmap bitmap = image instanceof ZLAndroidImageData
				? ((ZLAndroidImageData) image).getBitmap(maxSize.Width, maxSize.Height) : null;
		return bitmap != null ? new Size(bitmap.getWidth(), bitmap.getHeight()) : null;
	}

	@Override
	public void fillRectangle(int x0, int y0, int x1, int y1) {
		myCanvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1, Math.max(y0, y1) + 1, myFillPaint);
	}

	@Override
	public void fillCircle(int x, int y, int radius) {
		myCanvas.drawCircle(x, y, radius, myFillPaint);
	}

	@Override
	public void drawLine(int x0, int y0, int x1, int y1) {
		myCanvas.drawLine(x0, y0, x1, y1, myLinePaint);
	}
}

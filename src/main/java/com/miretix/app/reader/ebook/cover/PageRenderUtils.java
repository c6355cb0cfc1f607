/*
 * Helpers for pages: building a text style, allocating a page bitmap that shrinks until it fits in
 * memory, creating a paint context over a bitmap or over none, and extracting the text between two
 * positions. PageInfoLoader creates its context without a bitmap, so it only measures layout and
 * draws nothing.
 */
package com.miretix.app.reader.ebook.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.log.CrashLogger;
import app.util.DimensionUtils;
import app.font.ReaderFont;

import com.miretix.app.reader.ebook.data.CustomTextStyle;
import com.miretix.app.reader.read.model.Position;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.List;

import org.geometerplus.zlibrary.text.view.CursorManager;
import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextImageElement;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextVideoElement;
import org.geometerplus.zlibrary.text.view.ZLTextWord;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidPaintContext;

public final class PageRenderUtils {
    public static final PageRenderUtils instance = new PageRenderUtils();

    private PageRenderUtils() {
    }

    /**
     * mode is converted from dp to pixels before it is passed as the style's first argument.
     */
    public final CustomTextStyle createTextStyle(Context context, int mode, ReaderFont font) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(font, "fontType");
        return new CustomTextStyle(DimensionUtils.INSTANCE.dpToPx(context, mode), font, null, 4, null);
    }

    /**
     * Tries the scales 1.0, 0.7, 0.5, 0.35, 0.2 and 0.1 in order, moving to the next one whenever
     * allocation throws OutOfMemoryError. It returns the bitmap with the scale it was made at. For
     * 1000×1600, a failure at full size retries at 700×1120. RGB_565 stores two bytes per pixel.
     */
    public final Pair<Bitmap, Float> allocateScaledBitmap(int width, int height) {
        Bitmap bitmap = null;
        List<Float> scales = CollectionsKt.listOf(new Float[]{Float.valueOf(1.0f), Float.valueOf(0.7f), Float.valueOf(0.5f), Float.valueOf(0.35f), Float.valueOf(0.2f), Float.valueOf(0.1f)});
        int index = 0;
        while (bitmap == null) {
            try {
                float scale = ((Number) scales.get(index)).floatValue();
                bitmap = Bitmap.createBitmap((int) (((float) width) * scale), (int) (((float) height) * scale), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                if (index < scales.size() - 1) {
                    bitmap = null;
                    index++;
                } else {
                    // When even 0.1 fails, the error is reported and a 1×1 ALPHA_8 bitmap is
                    // returned, still paired with the scale 0.1.
                    CrashLogger.instance.report(e);
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                }
            }
        }
        return new Pair<>(bitmap, scales.get(index));
    }

    public final String extractText(CursorManager cursorManager, Position startPos, Position endPos) {
        // Without a limit, extraction is unbounded.
        return extractText(cursorManager, startPos, endPos, Integer.MAX_VALUE);
    }

    /**
     * Walks paragraphs from startPos to endPos inclusive, from the start element in the first
     * paragraph to the end element in the last; character indexes are ignored. Words are appended
     * as their text, images and videos as placeholders, and horizontal or non-breaking space
     * elements as one space. Other elements add nothing. Words and placeholders both count toward
     * limit.
     */
    public final String extractText(CursorManager cursorManager, Position startPos, Position endPos, int limit) {
        Intrinsics.checkParameterIsNotNull(cursorManager, "cursorManager");
        Intrinsics.checkParameterIsNotNull(startPos, "startPos");
        Intrinsics.checkParameterIsNotNull(endPos, "endPos");
        StringBuilder builder = new StringBuilder();
        int wordCount = 0;
        for (int paraIndex = startPos.getParaIndex(); paraIndex <= endPos.getParaIndex(); paraIndex++) {
            ZLTextParagraphCursor cursor = cursorManager.get(paraIndex);
            // A paragraph without a cursor ends the whole extraction, while a null element ends
            // only the current paragraph.
            if (cursor == null) {
                break;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) cursor, "cursorManager.get(paraIndex)?:break");
            int elementIndex = paraIndex == startPos.getParaIndex() ? startPos.getElementIndex() : 0;
            int n = paraIndex == endPos.getParaIndex() ? endPos.getElementIndex() : cursor.getParagraphLength() - 1;
            if (elementIndex <= n) {
                while (true) {
                    ZLTextElement element = cursor.getElement(elementIndex);
                    if (element == null) {
                        break;
                    }
                    String s = "";
                    if (element instanceof ZLTextWord) {
                        s = element.toString();
                        builder.append(s);
                        wordCount++;
                    } else if (element instanceof ZLTextImageElement) {
                        s = "[image]";
                        builder.append(s);
                        wordCount++;
                    } else if (element instanceof ZLTextVideoElement) {
                        s = "[video]";
                        builder.append(s);
                        wordCount++;
                    }
                    if (Intrinsics.areEqual(element, ZLTextElement.HSpace) || Intrinsics.areEqual(element, ZLTextElement.NBSpace)) {
                        builder.append(' ');
                    }
                    // The limit is checked after an element is appended, so a limit of 0 still
                    // yields the first element. With limit 2 and the elements "a", space, "b",
                    // "c", the result is "a b".
                    if (wordCount >= limit || elementIndex == n) {
                        break;
                    }
                    elementIndex++;
                }
            }
            if (wordCount >= limit) {
                break;
            }
        }
        String content = builder.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) content, "builder.toString()");
        return content;
    }

    public final ZLAndroidPaintContext createPaintContext(int width, int height, Bitmap bitmap) {
        // Without a scaling, the default of 1.0 applies.
        return createPaintContext(width, height, bitmap, 1.0f);
    }

    public final ZLAndroidPaintContext createPaintContext(int width, int height, Bitmap bitmap, float scaling) {
        // The same width and height fill both size pairs of the geometry.
        Canvas canvas = bitmap == null ? new Canvas() : new Canvas(bitmap);
        return new ZLAndroidPaintContext(canvas, scaling, new ZLAndroidPaintContext.Geometry(width, height, width, height, 0, 0), 0);
    }
}

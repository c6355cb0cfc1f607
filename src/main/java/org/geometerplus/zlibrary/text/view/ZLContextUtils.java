/*
 * Turns text elements into pixel sizes using the paint context's current font and the view's
 * margin and column settings. The line layout calls getElementWidth, getElementHeight and
 * getElementDescent for each element; their results depend on whatever font was set last, so
 * callers set the style first. Column geometry (twoColumnView, getTextColumnWidth,
 * getTextAreaHeight) also bounds the sizes of images and videos.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class ZLContextUtils {

    /**
     * Measures a word area only up to endCharIndex, after first setting the area's own style as
     * the font. Example: CharIndex 2, Length 5, endCharIndex 4 measures 2 characters with no
     * hyphen; endCharIndex 9 clamps to 5 and adds the area's hyphen if it has one; endCharIndex at
     * or below CharIndex gives 0.
     */
    public static int getAreaLength(ZLPaintContext paintContext, ZLTextParagraphCursor paragraphCursor, ZLTextElementArea area, int endCharIndex) {
        ZLTextStyleUtils.setTextStyle(paintContext, area.Style);
        ZLTextWord word = (ZLTextWord) paragraphCursor.getElement(area.ElementIndex);
        int length = endCharIndex - area.CharIndex;
        boolean addHyphenationSign = false;
        if (length >= area.Length) {
            length = area.Length;
            addHyphenationSign = area.AddHyphenationSign;
        }
        return length > 0 ? getWordWidth(paintContext, word, area.CharIndex, length, addHyphenationSign) : 0;
    }

    /**
     * Returns -1 in single-column mode; otherwise the doubled x is compared with the width to
     * avoid a division, e.g. width 1000 and zero margins put x=500 in column 0 and x=501 in column
     * 1.
     */
    public static int getColumnIndex(ZLPaintContext paintContext, int x) {
        return !twoColumnView(paintContext) ? -1 : (x * 2 <= (paintContext.getWidth() + ZLTextViewUtils.getLeftMargin() - ZLTextViewUtils.getRightMargin()) ? 0 : 1);
    }

    public static int getElementDescent(ZLPaintContext paintContext, ZLTextElement element) {
        return element instanceof ZLTextWord ? paintContext.getDescent() : 0;
    }

    /**
     * Words, NBSpace and fixed spaces use the line height. Images add a gap of their line spacing
     * above 100 percent, but at least 3 px: string height 20 at 150 percent adds 10, and at 100
     * percent adds 3. Videos take the smallest of 200, the text height and two thirds of the
     * column width. Other elements take 0.
     */
    public static int getElementHeight(ZLPaintContext paintContext, ZLTextStyle textStyle, ZLTextElement element) {
        if (element == ZLTextElement.NBSpace || (element instanceof ZLTextWord) || (element instanceof ZLTextFixedHSpaceElement)) {
            return getWordHeight(textStyle, paintContext);
        }
        if (element instanceof ZLTextImageElement) {
            ZLTextImageElement imageElement = (ZLTextImageElement) element;
            ZLPaintContext.Size imageSize = paintContext.imageSize(imageElement.ImageData, getTextAreaSize(paintContext), getScalingType(imageElement));
            int h = imageSize != null ? imageSize.Height : 0;
            return h + Math.max((paintContext.getStringHeight() * (textStyle.getLineSpacePercent() - 100)) / 100, 3);
        } else if (element instanceof ZLTextVideoElement) {
            return Math.min(Math.min(200, getTextAreaHeight(paintContext)), (getTextColumnWidth(paintContext) * 2) / 3);
        } else if (element instanceof ExtensionElement) {
            ExtensionElement extensionElement = (ExtensionElement) element;
            return extensionElement.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * A missing image size counts as width 0, a video takes at most 300 px, Indent takes the
     * style's first-line indent, and a fixed space takes Length space widths.
     */
    public static int getElementWidth(ZLPaintContext paintContext, ZLTextStyle textStyle, ZLTextElement element, int charIndex) {
        if (element instanceof ZLTextWord) {
            return getWordWidth(paintContext, (ZLTextWord) element, charIndex);
        }
        if (element instanceof ZLTextImageElement) {
            ZLTextImageElement imageElement = (ZLTextImageElement) element;
            ZLPaintContext.Size imageSize = paintContext.imageSize(
                    imageElement.ImageData,
                    getTextAreaSize(paintContext),
                    getScalingType(imageElement)
            );
            return imageSize != null ? imageSize.Width : 0;
        } else if (element instanceof ZLTextVideoElement) {
            return Math.min(300, getTextColumnWidth(paintContext));
        } else if (element instanceof ExtensionElement) {
            ExtensionElement extensionElement = (ExtensionElement) element;
            return extensionElement.getWidth();
        } else if (element == ZLTextElement.NBSpace) {
            return paintContext.getSpaceWidth();
        } else {
            if (element == ZLTextElement.Indent) {
                return textStyle.getFirstLineIndent();
            } else if (element instanceof ZLTextFixedHSpaceElement) {
                return paintContext.getSpaceWidth() * ((ZLTextFixedHSpaceElement) element).Length;
            } else {
                return 0;
            }
        }
    }

    /**
     * getImageFitting returns covers here, so cover images get FitMaximum and all other images get
     * IntegerCoefficient.
     */
    public static ZLPaintContext.ScalingType getScalingType(ZLTextImageElement imageElement) {
        switch (ZLTextViewUtils.getImageFitting()) {
            case covers:
                return imageElement.IsCover ? ZLPaintContext.ScalingType.FitMaximum : ZLPaintContext.ScalingType.IntegerCoefficient;
            case all:
                return ZLPaintContext.ScalingType.FitMaximum;
            default:
                return ZLPaintContext.ScalingType.IntegerCoefficient;
        }
    }

    public static int getTextAreaHeight(ZLPaintContext paintContext) {
        return paintContext.getHeight() - ZLTextViewUtils.getTopMargin() - ZLTextViewUtils.getBottomMargin();
    }

    public static ZLPaintContext.Size getTextAreaSize(ZLPaintContext paintContext) {
        return new ZLPaintContext.Size(getTextColumnWidth(paintContext), getTextAreaHeight(paintContext));
    }

    public static int getTextColumnWidth(ZLPaintContext paintContext) {
        // In two-column mode the margins and column gap are removed before halving, e.g. width
        // 1000, gap 40 and zero margins give 480.
        return twoColumnView(paintContext) ? ((((paintContext.getWidth() - ZLTextViewUtils.getLeftMargin()) - ZLTextViewUtils.getSpaceBetweenColumns()) - ZLTextViewUtils.getRightMargin()) / 2) : ((paintContext.getWidth() - ZLTextViewUtils.getLeftMargin()) - ZLTextViewUtils.getRightMargin());
    }

    public static int getWordHeight(ZLTextStyle textStyle, ZLPaintContext paintContext) {
        // The line-spacing percent scales the font height, e.g. 20 px at 120 gives 24, and the
        // vertical-align offset is added after that.
        return ((paintContext.getStringHeight() * textStyle.getLineSpacePercent()) / 100) + textStyle.getVerticalAlign();
    }

    public static int getWordWidth(ZLPaintContext paintContext, ZLTextWord word, int charIndex) {
        // A whole word uses word.getWidth; a suffix measures the characters from charIndex to the
        // end.
        return charIndex == 0 ? word.getWidth(paintContext) : paintContext.getStringWidth(word.Data, word.Offset + charIndex, word.Length - charIndex);
    }

    public static int getWordWidth(ZLPaintContext paintContext, ZLTextWord word, int charIndex, int length) {
        return paintContext.getStringWidth(
                word.Data,
                word.Offset + charIndex,
                length
        );
    }

    /**
     * A length of -1 means the rest of the word from charIndex. With a hyphen the characters are
     * copied into a scratch buffer with '-' appended so the hyphen is measured as one string with
     * them; the 20-character buffer is replaced when length + 1 is larger.
     */
    public static int getWordWidth(ZLPaintContext paintContext, ZLTextWord word, int charIndex, int length, boolean addHyphenationSign) {
        if (length == -1) {
            if (charIndex == 0) {
                return word.getWidth(paintContext);
            }
            length = word.Length - charIndex;
        }
        if (!addHyphenationSign) {
            return paintContext.getStringWidth(word.Data, word.Offset + charIndex, length);
        }
        char[] copyword = new char[20];
        if (length + 1 > copyword.length) {
            copyword = new char[length + 1];
        }
        System.arraycopy(word.Data, word.Offset + charIndex, copyword, 0, length);
        copyword[length] = '-';
        return paintContext.getStringWidth(copyword, 0, length + 1);
    }

    /**
     * Two columns need the option on and a display no taller than it is wide.
     */
    public static boolean twoColumnView(ZLPaintContext paintContext) {
        return paintContext.getHeight() <= paintContext.getWidth() && ZLTextViewUtils.enableTwoColumnView();
    }
}

/*
 * Keeps a paint context's font matched to a text style while style-changing elements are read in
 * order. Opening elements wrap the current style in a new child style, and closing elements return
 * to its Parent, so starts and ends must pair for the chain to stay in step. Every change passes
 * through setTextStyle, which sets the font and returns the same style, so the returned style and
 * the font always agree. Hyphenation helpers combine a global option with the style's own
 * permission.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.hyphenation.ZLTextHyphenationInfo;
import org.geometerplus.zlibrary.text.hyphenation.ZLTextHyphenator;
import org.geometerplus.zlibrary.text.view.style.ZLTextExplicitlyDecoratedStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextNGStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextNGStyleDescription;

public class ZLTextStyleUtils {
    private static final String OPTIONS = "Options";
    /**
     * Global auto-hyphenation option, on by default; isHyphenationPossible requires it and the
     * style's permission.
     */
    public static final ZLBooleanOption AutoHyphenationOption = new ZLBooleanOption(OPTIONS, "AutoHyphenation", true);

    /**
     * A start element wraps the style only if the collection has a description for its Kind;
     * otherwise the style and font are left as they were. Only hyperlink controls pass a
     * Hyperlink. An end element always returns to Parent.
     */
    private static ZLTextStyle applyControl(ZLPaintContext paintContext, ZLTextStyle textStyle, ZLTextControlElement element) {
        if (element.IsStart) {
            ZLTextHyperlink hyperlink = element instanceof ZLTextHyperlinkControlElement ?
                    ((ZLTextHyperlinkControlElement) element).Hyperlink : null;

            ZLTextNGStyleDescription description = ZLTextViewUtils.getTextStyleCollection().getDescription(element.Kind);
            if (description != null) {
                textStyle = setTextStyle(paintContext, new ZLTextNGStyle(textStyle, description, hyperlink));
            }
        } else {
            textStyle = setTextStyle(paintContext, textStyle.Parent);
        }
        return textStyle;
    }

    private static ZLTextStyle applyStyle(ZLPaintContext paintContext, ZLTextStyle baseStyle, ZLTextStyleElement element) {
        return setTextStyle(paintContext, new ZLTextExplicitlyDecoratedStyle(baseStyle, element.Entry));
    }

    public static ZLTextStyle applyStyleChangeElement(ZLPaintContext paintContext, ZLTextStyle textStyle, ZLTextElement element) {
        if (element == ZLTextElement.StyleClose) {
            textStyle = applyStyleClose(paintContext, textStyle);
        } else if (element instanceof ZLTextStyleElement) {
            textStyle = applyStyle(paintContext, textStyle, (ZLTextStyleElement) element);
        } else if (element instanceof ZLTextControlElement) {
            textStyle = applyControl(paintContext, textStyle, (ZLTextControlElement) element);
        }
        return textStyle;
    }

    /**
     * Applies the elements from startIdx up to but not including endIdx in order; startIdx must
     * not exceed endIdx.
     */
    public static ZLTextStyle applyStyleChanges(ZLPaintContext paintContext, ZLTextStyle textStyle, ZLTextParagraphCursor paragraphCursor, int startIdx, int endIdx) {
        int i = startIdx;
        while (i != endIdx) {
            textStyle = applyStyleChangeElement(paintContext, textStyle, paragraphCursor.getElement(i));
            i++;
        }
        return textStyle;
    }

    private static ZLTextStyle applyStyleClose(ZLPaintContext paintContext, ZLTextStyle textStyle) {
        return setTextStyle(paintContext, textStyle.Parent);
    }

    public static ZLTextHyphenationInfo getHyphenationInfo(ZLTextWord textWord) {
        return ZLTextHyphenator.Instance().getInfo(textWord);
    }

    public static boolean isHyphenationPossible(ZLTextStyle textStyle) {
        return AutoHyphenationOption.getValue() && textStyle.allowHyphenations();
    }

    /**
     * Accepts the same three kinds of element that applyStyleChangeElement handles.
     */
    public static boolean isStyleChangeElement(ZLTextElement element) {
        return (element == ZLTextElement.StyleClose)
                || (element instanceof ZLTextStyleElement)
                || (element instanceof ZLTextControlElement);
    }

    public static ZLTextStyle setTextStyle(ZLPaintContext paintContext, ZLTextStyle textStyle) {
        paintContext.setFont(
                textStyle.getFontEntries(),
                textStyle.getFontSize(),
                textStyle.isBold(),
                textStyle.isItalic(),
                textStyle.isUnderline(),
                textStyle.isStrikeThrough()
        );
        return textStyle;
    }
}

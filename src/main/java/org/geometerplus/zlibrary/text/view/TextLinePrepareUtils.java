/*
 * Lays out one text line: it walks the line's elements from the start x, moving right or, when
 * isRtl is set, left, and adds a ZLTextElementArea to page.TextElementMap for each word, image,
 * video or extension element. The paint context's font is kept in step with the running style,
 * because every width and height comes from ZLContextUtils measuring with the current font. The
 * left indent and the style's alignment code set the start x, or the unused width is saved to be
 * spread over inter-word spaces. A word split across lines gets a closing area of its own, with a
 * hyphen added unless the shown part already ends in one.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class TextLinePrepareUtils {

    public static void prepareTextLine(ZLPaintContext paintContext, ZLTextPage page, ZLTextLineInfo textLineInfo, boolean isRtl, int x, int y, int columnIndex) {
        // endY is the baseline, clamped to the last pixel row of the text area; e.g. y=100 and
        // Height=30 give 130 unless textHeight + page.topMargin - 1 is smaller.
        int endY = Math.min(y + textLineInfo.Height, ZLTextViewUtils.getTopMargin() + page.getTextHeight() + page.topMargin - 1);

        ZLTextParagraphCursor paragraphCursor = textLineInfo.ParagraphCursor;

        // setTextStyle also sets the font, so the first measurement uses the line's starting
        // style.
        ZLTextStyle textStyle = ZLTextStyleUtils.setTextStyle(paintContext, textLineInfo.StartStyle);

        // spaceCounterDelta holds pixels still to hand out to spaces, and currentSpaceCounter the
        // spaces left to share them.
        int currentSpaceCounter = textLineInfo.SpaceCounter;
        int spaceCounterDelta = 0;
        boolean isEndOfParagraph = textLineInfo.isEndOfParagraph();

        if (isRtl) {
            x -= textLineInfo.LeftIndent;
        } else {
            x += textLineInfo.LeftIndent;
        }
        // The unused width is textWidth - indent - line width: code 2 adds it to x for LTR lines
        // only, 3 moves x by half of it toward the writing direction (600 - 0 - 500 gives 50), 1
        // subtracts it for RTL lines only (the factor is 0 for LTR), and 4 leaves x alone and
        // saves it for spaces unless this is the paragraph's last line or the line ends at
        // AfterParagraph.
        switch (textStyle.getAlignment()) {
            case 2:
                if (!isRtl) {
                    x += page.getTextWidth() - textStyle.getRightIndent() - textLineInfo.Width;
                }
                break;
            case 3:
                int delta = (page.getTextWidth() - textStyle.getRightIndent() -
                        textLineInfo.Width) / 2;
                x += isRtl ? -delta : delta;
                break;
            case 4:
                if (!isEndOfParagraph && (paragraphCursor.getElement(textLineInfo.EndElementIndex) != ZLTextElement.AfterParagraph)) {
                    spaceCounterDelta = page.getTextWidth() - textStyle.getRightIndent() - textLineInfo.Width;
                }
                break;
            case 1:
                x = x - (page.getTextWidth() - textStyle.getLeftIndent() - textLineInfo.Width) * (isRtl ? 1 : 0);
                break;
            default:
                break;
        }
        // last holds a pending underline area for a space; it is added only when a later element
        // area is added, so a space at the end of the line never gets one.
        ZLTextElementArea last = null;
        boolean wordOccurred = false;
        // changeStyle flags the first area of the line and the first area after each style change.
        boolean changeStyle = true;
        ZLTextElementAreaVector areas = page.TextElementMap;
        int index = paragraphCursor.Index;
        int elementIndex = textLineInfo.EndElementIndex;
        int charIndex = textLineInfo.RealStartCharIndex;
        int startElementIndex = textLineInfo.RealStartElementIndex;
        // Only the first element may start mid-word at RealStartCharIndex; charIndex is reset to 0
        // after every step.
        for (int i = startElementIndex; i != elementIndex; ++i, charIndex = 0) {
            ZLTextElement element = paragraphCursor.getElement(i);
            int width = ZLContextUtils.getElementWidth(paintContext, textStyle, element, charIndex);
            if (element == ZLTextElement.HSpace) {
                // Spaces are widened only after a word, so leading or repeated spaces get no
                // share.
                if (wordOccurred && currentSpaceCounter > 0) {
                    // spread the justification correction over the remaining spaces
                    int correction = spaceCounterDelta / currentSpaceCounter;
                    // Integer division pushes the remainder to later spaces: delta 10 over 3
                    // spaces gives 3, then 7/2=3, then 4/1=4, totalling 10.
                    int spaceInc = paintContext.getSpaceWidth() + correction;
                    last = null;
                    if (textStyle.isUnderline()) {
                        last = new ZLTextElementArea(index, i, 0, 0, true, false, false, textStyle, element,
                                isRtl ? x - spaceInc : x, isRtl ? x : x + spaceInc,
                                endY, endY, columnIndex);
                    }
                    x += isRtl ? -spaceInc : spaceInc;
                    spaceCounterDelta -= correction;
                    --currentSpaceCounter;
                    wordOccurred = false;
                }
            } else {
                boolean isWord = element instanceof ZLTextWord;
                if (
                        isWord
                                || (element instanceof ZLTextImageElement)
                                || (element instanceof ZLTextVideoElement)
                                || (element instanceof ExtensionElement)
                ) {
                    // xRight is inclusive, hence the -1; an RTL element spans x-width to x-1.
                    int xLeft = isRtl ? x - width : x;
                    int xRight = isRtl ? x - 1 : (x + width - 1);
                    int height = ZLContextUtils.getElementHeight(paintContext, textStyle, element);
                    int depth = ZLContextUtils.getElementDescent(paintContext, element);
                    // For a word continued from the previous line, len - charIndex is the count of
                    // characters actually on this line; non-words get 0.
                    int len = isWord ? ((ZLTextWord) element).Length : 0;
                    // Adding the pending space area here keeps it between its neighbours in map
                    // order.
                    if (last != null) {
                        page.TextElementMap.add(last);
                        last = null;
                    }
                    // The area spans from endY - height + 1 above the baseline to endY + depth
                    // below it.
                    ZLTextElementArea lastArea = new ZLTextElementArea(index, i, charIndex, len - charIndex, true, false, changeStyle, textStyle, element, xLeft, xRight,
                            endY - height + 1, endY + depth, columnIndex);
                    areas.add(lastArea);

                    wordOccurred = true;
                    changeStyle = false;
                } else if (ZLTextStyleUtils.isStyleChangeElement(element)) {
                    // The new style also resets the font, so following elements are measured with
                    // it.
                    textStyle = ZLTextStyleUtils.applyStyleChangeElement(paintContext, textStyle, element);
                    changeStyle = true;
                }
            }
            x += isRtl ? -width : width;
        }
        // A paragraph's last line never ends in a split word.
        if (isEndOfParagraph) {
            return;
        }
        int endCharIndex = textLineInfo.EndCharIndex;
        // A positive EndCharIndex means the element at EndElementIndex is a word whose first
        // endCharIndex characters close this line; the cast assumes it is a word.
        if (endCharIndex > 0) {
            int realElementIndex = textLineInfo.EndElementIndex;
            ZLTextWord word = (ZLTextWord) paragraphCursor.getElement(realElementIndex);
            // The hyphen is added only when the last shown character is not already '-', and it is
            // counted in the width.
            boolean addHyphenationSign = word.Data[word.Offset + endCharIndex - 1] != '-';
            int width = ZLContextUtils.getWordWidth(paintContext, word, 0, endCharIndex, addHyphenationSign);
            int height = ZLContextUtils.getElementHeight(paintContext, textStyle, word);
            int depth = paintContext.getDescent();
            int xLeft = isRtl ? x - width : x;
            int xRight = isRtl ? x - 1 : (x + width - 1);
            ZLTextElementArea lastArea = new ZLTextElementArea(index, realElementIndex, 0, endCharIndex, false, addHyphenationSign, changeStyle, textStyle, word, xLeft, xRight,
                    endY - height + 1, endY + depth, columnIndex);
            areas.add(lastArea);
        }
    }
}

/*
 * preparePagePaintInfo walks paragraphs from the page's start cursor and asks prepareLine for one
 * line at a time, adding lines until the next one would overflow the column height. prepareLine
 * measures elements across the text width and calls splitWord when a word overflows. splitWord
 * uses partWidth to try hyphenation points and, for a line's first word, a split by character.
 * Style carries over from line to line and is rebuilt from baseStyle at each new paragraph. Each
 * call rewrites the page's LineInfos, Column0Height, EndCursor and prepared flags.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.hyphenation.ZLTextHyphenationInfo;

/**
 * Fills a page with lines from its start cursor. Lines are measured with the paint context in the
 * same way TextLinePrepareUtils later places them, so a justified line fills its width exactly.
 */
public class PagePrepareUtils {

    /**
     * Builds the page's LineInfos (one column, or two when the view shows two), sets EndCursor to
     * where the next page starts, and marks the page prepared. The page ends early at the end of
     * its section (the next paragraph is an END_OF_SECTION one) or of the text, and says so.
     * Every column gets at least one line, even one taller than the column, so paging always
     * moves on.
     */
    public static void preparePagePaintInfo(ZLPaintContext paintContext, ZLTextStyle baseStyle, ZLTextPage page) {
        // Reset first, so calling this again on the same page starts clean.
        page.LineInfos.clear();
        page.Column0Height = 0;
        boolean twoColumns = ZLContextUtils.twoColumnView(paintContext);
        page.setSize(ZLContextUtils.getTextColumnWidth(paintContext), ZLContextUtils.getTextAreaHeight(paintContext), twoColumns);
        // A page without a start cursor keeps its new size but stays empty and is not marked
        // prepared.
        if (page.StartCursor.isNull()) {
            return;
        }
        ZLTextParagraphCursor paragraph = page.StartCursor.getParagraphCursor();
        int elementIndex = page.StartCursor.getElementIndex();
        int charIndex = page.StartCursor.getCharIndex();
        // A page may start inside a paragraph; the style there is the base style plus the
        // paragraph's style changes before that point.
        ZLTextStyle style = ZLTextStyleUtils.applyStyleChanges(paintContext,
                ZLTextStyleUtils.setTextStyle(paintContext, baseStyle), paragraph, 0, Math.min(elementIndex, paragraph.getParagraphLength()));
        // Once either flag is set, both loops stop and the flags go to setPrepared.
        boolean endOfSection = false;
        boolean endOfText = false;
        // The second column continues where the first stopped, with the same paragraph, position
        // and style.
        for (int column = 0; column < (twoColumns ? 2 : 1); column++) {
            int usedHeight = 0;
            int lines = 0;
            while (true) {
                // Past a paragraph's end, go on to the next paragraph unless the text or the
                // section ends there.
                while (elementIndex >= paragraph.getParagraphLength()) {
                    // The last paragraph ends the text when its elements are used up; the cursor
                    // then stays at its end.
                    if (paragraph.isLast()) {
                        endOfText = true;
                        break;
                    }
                    ZLTextParagraphCursor next = paragraph.next();
                    // The END_OF_SECTION paragraph is not entered, so EndCursor stays at the end
                    // of the paragraph before it.
                    if (next.isEndOfSection()) {
                        endOfSection = true;
                        break;
                    }
                    paragraph = next;
                    elementIndex = 0;
                    charIndex = 0;
                    // A new paragraph starts again from the base style; style changes do not carry
                    // across paragraphs.
                    style = ZLTextStyleUtils.setTextStyle(paintContext, baseStyle);
                }
                if (endOfText || endOfSection) {
                    break;
                }
                ZLTextLineInfo info = prepareLine(paintContext, page, paragraph, elementIndex, charIndex, style);
                if (info == null) {
                    // Nothing left to draw in this paragraph, only spaces or style changes.
                    elementIndex = paragraph.getParagraphLength();
                    charIndex = 0;
                    continue;
                }
                // The first line of a column is always taken; later lines must fit, counting
                // height and descent but not the gap after them. For example, with text height 800
                // and 760 used, a line of 30 plus descent 8 gives 798 and fits, while descent 12
                // gives 802 and ends the column.
                if (lines > 0 && usedHeight + info.Height + info.Descent > page.getTextHeight()) {
                    break;
                }
                page.LineInfos.add(info);
                lines++;
                // The gap after this line is counted in the next line's fit test.
                usedHeight += info.Height + info.Descent + info.VSpaceAfter;
                // The next line starts with the style this line began with plus the style changes
                // among its elements.
                style = ZLTextStyleUtils.applyStyleChanges(paintContext, info.StartStyle, paragraph, info.StartElementIndex, info.EndElementIndex);
                elementIndex = info.EndElementIndex;
                charIndex = info.EndCharIndex;
            }
            if (twoColumns && column == 0) {
                // Column0Height counts lines, not pixels: it is the index in LineInfos where the
                // second column starts.
                page.Column0Height = page.LineInfos.size();
            }
            if (endOfText || endOfSection) {
                break;
            }
        }
        // Marks where filling stopped: after the last line that fit, at the end of a paragraph, or
        // at the end of the text.
        page.EndCursor.setCursor(paragraph, elementIndex, charIndex);
        page.setPrepared(endOfSection, endOfText);
    }

    /**
     * One line from (elementIndex, charIndex): leading spaces are skipped, then elements are added
     * while they fit in the column width less the style's indents. Between two words, one space
     * width is counted for each run of spaces. A word that does not fit is split where the
     * hyphenator allows, keeping the hyphen sign's width; a word wider than the whole line is split
     * at the last character that fits. Returns null when the paragraph has nothing more to draw.
     */
    private static ZLTextLineInfo prepareLine(ZLPaintContext paintContext, ZLTextPage page, ZLTextParagraphCursor paragraph,
                                              int elementIndex, int charIndex, ZLTextStyle startStyle) {
        // style follows the changes met inside this line, while the LineInfo keeps startStyle.
        ZLTextStyle style = ZLTextStyleUtils.setTextStyle(paintContext, startStyle);
        ZLTextLineInfo info = new ZLTextLineInfo(paragraph, elementIndex, charIndex, startStyle);
        int length = paragraph.getParagraphLength();
        int i = elementIndex;
        // Spaces are skipped only at an element boundary; a line that continues a split word
        // starts mid-word.
        if (charIndex == 0) {
            while (i < length && paragraph.getElement(i) == ZLTextElement.HSpace) {
                i++;
            }
        }
        info.RealStartElementIndex = i;
        info.RealStartCharIndex = charIndex;
        info.LeftIndent = style.getLeftIndent();
        // Both indents come from the style at the line start, not from style changes inside the
        // line.
        int maxWidth = page.getTextWidth() - style.getRightIndent();
        int width = info.LeftIndent;
        int height = 0;
        int descent = 0;
        int spaces = 0;
        boolean wordOccurred = false;
        boolean spacePending = false;
        // The default end assumes the whole rest of the paragraph fits.
        info.EndElementIndex = length;
        info.EndCharIndex = 0;
        // c is the character offset into the current element: charIndex for the first element and
        // 0 for the rest.
        for (int c = charIndex; i < length; i++, c = 0) {
            ZLTextElement element = paragraph.getElement(i);
            if (element == ZLTextElement.HSpace) {
                // Spaces before the first word count for nothing; a run of spaces after a word
                // leaves one pending space.
                spacePending = wordOccurred;
                continue;
            }
            if (ZLTextStyleUtils.isStyleChangeElement(element)) {
                style = ZLTextStyleUtils.applyStyleChangeElement(paintContext, style, element);
                continue;
            }
            // For example, word, two spaces, word leaves one pending space, so one space width is
            // added and spaces becomes 1.
            int spaceWidth = spacePending ? paintContext.getSpaceWidth() : 0;
            int elementWidth = ZLContextUtils.getElementWidth(paintContext, style, element, c);
            // A non-word element before any word is taken even if too wide, so the line always
            // advances; a word that overflows goes to splitWord.
            if (width + spaceWidth + elementWidth <= maxWidth || (!wordOccurred && !(element instanceof ZLTextWord))) {
                width += spaceWidth + elementWidth;
            } else {
                // Only the line's first word may be split by character (force), so a line always
                // takes at least part of it.
                int end = element instanceof ZLTextWord ? splitWord(paintContext, style, (ZLTextWord) element, c, maxWidth - width - spaceWidth, !wordOccurred) : -1;
                // The line ends at this element either way: without a split the element starts the
                // next line, and with a split the next line continues at EndCharIndex.
                info.EndElementIndex = i;
                if (end < 0) {
                    break;
                }
                ZLTextWord word = (ZLTextWord) element;
                // The flag is false when the kept part already ends in '-', so no second hyphen is
                // counted.
                width += spaceWidth + ZLContextUtils.getWordWidth(paintContext, word, 0, end, word.Data[word.Offset + end - 1] != '-');
                info.EndCharIndex = end;
            }
            // A pending space is counted only once an element after it is placed, so trailing
            // spaces never add to spaces.
            if (spacePending) {
                spaces++;
                spacePending = false;
            }
            wordOccurred = true;
            // The line's height and descent are the largest among its placed elements, including a
            // split word's first part.
            height = Math.max(height, ZLContextUtils.getElementHeight(paintContext, style, element));
            descent = Math.max(descent, ZLContextUtils.getElementDescent(paintContext, element));
            // Set only when a word was split, which ends the line after the word's first part.
            if (info.EndElementIndex == i) {
                break;
            }
        }
        // A line of only spaces and style changes yields no LineInfo; the caller then skips to the
        // paragraph's end.
        if (!wordOccurred) {
            return null;
        }
        info.Width = width;
        info.Height = height;
        info.Descent = descent;
        info.SpaceCounter = spaces;
        return info;
    }

    /**
     * Where to split a word that starts at charIndex and does not fit in available: the last
     * hyphenation point whose part (with its hyphen sign) fits, or, when force is set, the last
     * character that fits (at least one). Returns -1 when the word should go whole to the next line.
     */
    private static int splitWord(ZLPaintContext paintContext, ZLTextStyle style, ZLTextWord word, int charIndex, int available, boolean force) {
        if (ZLTextStyleUtils.isHyphenationPossible(style)) {
            ZLTextHyphenationInfo hyphenation = ZLTextStyleUtils.getHyphenationInfo(word);
            // The search runs from the word's end downward, so the longest part that fits wins;
            // end > charIndex keeps the part non-empty.
            for (int end = word.Length - 1; end > charIndex; end--) {
                if (hyphenation.isHyphenationPossible(end) && partWidth(paintContext, word, charIndex, end) <= available) {
                    return end;
                }
            }
        }
        if (!force) {
            return -1;
        }
        // A forced split keeps at least one character even if it does not fit, and never takes the
        // whole word. For example, a 6-character word from charIndex 0 keeps at most 5 characters.
        int end = charIndex + 1;
        while (end + 1 < word.Length && partWidth(paintContext, word, charIndex, end + 1) <= available) {
            end++;
        }
        return end;
    }

    private static int partWidth(ZLPaintContext paintContext, ZLTextWord word, int charIndex, int end) {
        // Width of characters charIndex to end - 1; the hyphen-sign flag is off when that part
        // already ends in '-'.
        return ZLContextUtils.getWordWidth(paintContext, word, charIndex, end - charIndex, word.Data[word.Offset + end - 1] != '-');
    }
}

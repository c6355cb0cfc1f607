/*
 * Draws one line's words straight from the page's element map that layout filled, so each position
 * comes from its area and nothing is measured here. The style parameter is the style currently on
 * the context. It is replaced only when an area's style differs, and the returned style lets the
 * caller pass it on to the next line's call. Text colour is chosen per word from the theme.
 */
package org.geometerplus.zlibrary.text.view;

import com.miretix.app.reader.read.theme.ReadTheme;

import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class TextLineDrawUtils {

    /**
     * Draws the words of one prepared line: the page's element areas from index from up to to,
     * each on its area's baseline (bottom less the font descent), with a hyphen after a word split
     * at the line end. Words inside a highlighting (the selection) take the theme's selected-text
     * colour, others its text colour. The font follows each area's style; the style in force after
     * the line is returned for the next one.
     */
    public static ZLTextStyle drawTextLine(ZLPaintContext context, ZLTextStyle style, ZLTextPage page, ReadTheme readTheme,
                                           List<ZLTextHighlighting> highlightings, ZLTextLineInfo lineInfo, int from, int to) {
        int textColor = readTheme.getFontDarkColor();
        int selectedColor = readTheme.getSelectFontColor();
        for (int i = from; i < to; i++) {
            ZLTextElementArea area = page.TextElementMap.get(i);
            // Compared by reference; setTextStyle puts the area's style on the context before the
            // word is drawn.
            if (area.Style != style) {
                style = ZLTextStyleUtils.setTextStyle(context, area.Style);
            }
            // Only words are drawn: spaces have areas only to carry an underline, which the
            // engine's fixed style never sets, and its books hold no images in the text.
            if (!(area.Element instanceof ZLTextWord)) {
                continue;
            }
            ZLTextWord word = (ZLTextWord) area.Element;
            boolean highlighted = false;
            // One intersecting highlighting is enough; an empty list draws every word in the text
            // colour.
            for (ZLTextHighlighting highlighting : highlightings) {
                if (highlighting.intersects(area)) {
                    highlighted = true;
                    break;
                }
            }
            context.setTextColor(highlighted ? selectedColor : textColor);
            // For example, an area bottom of 120 with a font descent of 6 puts the baseline at
            // 114.
            int baseline = area.YEnd - context.getDescent();
            if (area.AddHyphenationSign) {
                // A temporary array holds the part plus '-', because the hyphen is not in the
                // word's data.
                char[] part = new char[area.Length + 1];
                System.arraycopy(word.Data, word.Offset + area.CharIndex, part, 0, area.Length);
                part[area.Length] = '-';
                context.drawString(area.XStart, baseline, part, 0, part.length);
            } else {
                context.drawString(area.XStart, baseline, word.Data, word.Offset + area.CharIndex, area.Length);
            }
        }
        return style;
    }
}

/*
 * Gives the text engine a fixed style where only the font size, font type and font family vary.
 * Margins, padding, indents and spacing are zero, all styling flags are off, line spacing is fixed
 * and hyphenation is on. The family is wrapped into a single system font entry at construction.
 * Equality and hashing use only size, type and family, so two styles built from the same three
 * values compare equal.
 */
package com.miretix.app.reader.ebook.data;

import app.font.ReaderFont;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;
import org.geometerplus.zlibrary.text.view.ZLTextHyperlink;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

public final class CustomTextStyle extends ZLTextStyle {
  private final int _fontSize;
  private final ReaderFont _fontType;
  private final String _fontFamily;
  private final List<FontEntry> _fontEntries;

  @Override
  public ReaderFont getFontType() {
    return this._fontType;
  }

  @Override
  public int getLeftMargin(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public int getRightMargin(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public byte getAlignment() {
    return 4;
  }

  @Override
  public int getLineSpacePercent() {
    // Line spacing percentage, the same for every font size.
    return 120;
  }

  @Override
  public boolean isBold() {
    return false;
  }

  @Override
  public boolean isItalic() {
    return false;
  }

  @Override
  public boolean isUnderline() {
    return false;
  }

  @Override
  public boolean isStrikeThrough() {
    return false;
  }

  @Override
  public int getFontSize(ZLTextMetrics metrics) {
    // Ignores the metrics and returns the stored size unchanged.
    return this._fontSize;
  }

  @Override
  public boolean isVerticallyAligned() {
    return false;
  }

  @Override
  public int getVerticalAlign(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public int getSpaceBefore(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public int getSpaceAfter(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public int getLeftPadding(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public int getRightPadding(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public int getFirstLineIndent(ZLTextMetrics metrics) {
    return 0;
  }

  @Override
  public boolean allowHyphenations() {
    return true;
  }

  @Override
  public List<FontEntry> getFontEntries() {
    // Built once in the constructor: a one-element list holding the system entry for the family.
    return this._fontEntries;
  }

  @Override
  public String toString() {
    return "TextStyle(_fontSize=" + this._fontSize + ", _fontType=" + this._fontType +
        ", _fontFamily=" + this._fontFamily + ")";
  }

  @Override
  public int hashCode() {
    // 31-multiplier hash over size, type and family, with a null field counting as 0; font entries
    // are left out because they are derived from the family.
    int result = this._fontSize;
    ReaderFont fontType = this._fontType;
    result = 31 * result + (fontType != null ? fontType.hashCode() : 0);
    String fontFamily = this._fontFamily;
    int hash = 31 * result + (fontFamily != null ? fontFamily.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object other) {
    if(this != other) {
      if(other instanceof CustomTextStyle) {
        CustomTextStyle that = (CustomTextStyle) other;
        if(this._fontSize == that._fontSize
            && Objects.equals(this._fontType, that._fontType)
            && Objects.equals(this._fontFamily, that._fontFamily)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public CustomTextStyle(int _fontSize, ReaderFont _fontType, String _fontFamily) {
    // Passes no parent style and the no-link hyperlink to the base class.
    super(null, ZLTextHyperlink.NO_LINK);
    this._fontSize = _fontSize;
    this._fontType = _fontType;
    this._fontFamily = _fontFamily;
    // Derive the font list once so getFontEntries returns the same list on every call.
    this._fontEntries = Collections.singletonList(FontEntry.systemEntry(this._fontFamily));
  }

  // 未指定字体族时默认使用 sans-serif
  public CustomTextStyle(int _fontSize, ReaderFont _fontType, String _fontFamily, int defaultsMask, DefaultConstructorMarker marker) {
    // The value-4 bit of the mask marks the family as omitted: a mask of 4 replaces any given
    // family with sans-serif, while a mask of 0 keeps the family passed in.
    this(_fontSize, _fontType, (defaultsMask & 4) != 0 ? "sans-serif" : _fontFamily);
  }
}

/*
 * Holds the result of loading one book as one bundle: the file path, the source read data, the
 * display title, the parsed book and text models, the text direction flag and the split sections.
 * BookLoadViewModel builds it after a successful load, and every field is final and set only in
 * the constructor.
 */
package com.miretix.app.reader.ebook.data;

import app.reader.source.model.ReadData;

import com.miretix.app.reader.read.model.Section;

import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * 书籍的相关数据
 */
public final class BookData {
    private final String filePath;
    private final ReadData readData;
    private final String bookTitle;
    private final BookModel bookModel;
    private final ZLTextModel textModel;
    /**
     * True when the book's language code starts with a right-to-left prefix; the loader works this
     * out.
     */
    private final boolean rightToLeft;
    private final List<Section> sections;

    public final BookModel getBookModel() {
        return this.bookModel;
    }

    public final String getBookTitle() {
        return this.bookTitle;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final ReadData getReadData() {
        return this.readData;
    }

    public final boolean isRightToLeft() {
        return this.rightToLeft;
    }

    public final List<Section> getSections() {
        // Returns the stored list itself, so any change to it is seen by every holder of this
        // object.
        return this.sections;
    }

    public final ZLTextModel getTextModel() {
        return this.textModel;
    }

    public BookData(String filePath, ReadData readData, String bookTitle, BookModel bookModel, ZLTextModel textModel, boolean rightToLeft, List<Section> sections) {
        this.filePath = filePath;
        this.readData = readData;
        this.bookTitle = bookTitle;
        this.bookModel = bookModel;
        this.textModel = textModel;
        this.rightToLeft = rightToLeft;
        this.sections = sections;
    }
}

/*
 * Decides whether a found file is kept for a format: PDF files must pass the PDF validator, other
 * formats the book checker supports must pass its file check, and every other format is accepted.
 */
package com.miretix.app.litreader.main

import app.book.format.BookFormat
import com.miretix.app.reader.ebook.cover.BookFormatChecker
import com.miretix.app.reader.pdf.render.PdfValidator
import java.io.File

object FileTypeFilter : (File, BookFormat) -> Boolean {
  override fun invoke(file: File, type: BookFormat): Boolean = if (type == BookFormat.Pdf) {
    PdfValidator.INSTANCE.isValidPdf(file)
  } else {
    if (BookFormatChecker.INSTANCE.supportsFormat(type)) {
      BookFormatChecker.INSTANCE.isBookFile(file)
    } else {
      //其他格式不做检查
      true
    }
  }
}

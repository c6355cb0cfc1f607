/*
 * Maps files to a fixed set of book, text and image formats by their lowercased extension, and
 * gives each format its extension, MIME type and a label string. Folders become Directory and
 * unknown extensions become Other. fromTypeId does the reverse lookup from a label.
 */
package app.book.format

import app.util.FileUtils
import java.io.File
import java.util.Locale

enum class BookFormat(code: Int, private val typeName: String) {
    Pdf(10, "PDF"),
    Epub(11, "EPUB"),
    Mobi(12, "MOBI"),
    Fb2(13, "FB2"),

    Txt(21, "TXT"),
    Json(22, "JSON"),
    Xml(23, "XML"),
    Html(24, "HTML"),

    Jpg(31, "JPG"),
    Png(32, "PNG"),
    Webp(33, "WEBP"),

    Directory(0, "DIR"),
    Other(1, "?");

    val label: String get() = typeName

    /** The holders call it as a method from Java. */
    fun label() = typeName

    /**
     * Returns the same string as label, so fromTypeId matches ids such as "PDF" or "DIR".
     */
    val typeId: String get() = typeName

    /**
     * Directory and Other have no extension and get the empty string.
     */
    fun extension() = when (this) {
        Pdf -> "pdf"
        Epub -> "epub"
        Mobi -> "mobi"
        Fb2 -> "fb2"
        Txt -> "txt"
        Json -> "json"
        Xml -> "xml"
        Html -> "html"
        Jpg -> "jpg"
        Png -> "png"
        Webp -> "webp"
        else -> ""
    }

    fun mimeType() = when (this) {
        Pdf -> "application/pdf"
        Epub -> "application/epub"
        Mobi -> "application/mobi"
        Fb2 -> "application/fb2"
        // Json is reported as plain text rather than a JSON MIME type.
        Txt, Json -> "text/plain"
        Xml -> "text/xml"
        Html -> "text/html"
        Jpg -> "image/jpg"
        Png -> "image/png"
        Webp -> "image/webp"
        else -> "*/*"
    }

    companion object {
        fun fromFile(file: File): BookFormat {
            if (file.isDirectory) {
                return Directory
            }

            val ext = FileUtils.INSTANCE.splitFileName(file.absolutePath).second.lowercase(Locale.getDefault())
            // "htm" and "jpeg" are aliases, so a .jpeg file becomes Jpg and its extension() gives
            // back "jpg", not "jpeg".
            return when (ext) {
                "pdf" -> Pdf
                "epub" -> Epub
                "mobi" -> Mobi
                "fb2" -> Fb2

                "txt" -> Txt
                "json" -> Json
                "xml" -> Xml
                "html", "htm" -> Html

                "jpg", "jpeg" -> Jpg
                "png" -> Png
                "webp" -> Webp

                else -> Other
            }
        }

        /**
         * Scans all entries in declaration order and matches exactly. An id that matches nothing,
         * such as lowercase "pdf", makes the !! throw a NullPointerException.
         */
        fun fromTypeId(typeId: String) = values().firstOrNull { item ->
            item.typeId == typeId
        }!!
    }
}

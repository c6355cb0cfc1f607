/*
 * Maps reader data to files: one shelf JSON in an internal "book_store" directory, and per-book
 * bookmark and state JSON files in a directory chosen by getBookDir. DefaultBookStorage names that
 * directory from the book's location.
 */
package com.miretix.app.reader.read

import android.util.Base64
import app.AppContext
import app.util.FileUtils.INSTANCE as FileUtils
import app.reader.source.model.ReadData as BookInfo2
import java.io.File

/**
 * Book storage
 */
interface BookStorage {
    /**
     * Store the shelf book data
     */
    fun getShelfFile(): File {
        val context = AppContext.getContext()
        val dataDir = File(context.filesDir, "book_store")
        FileUtils.ensureDirExists(dataDir)
        return File(dataDir, "shelf_item.json")
    }

    /**
     * Store the bookmark data
     */
    fun getBookmarkFile(readData: BookInfo2): File {
        return File(getBookDir(readData), "book-mark.json")
    }

    /**
     * Store the book read state
     */
    fun getBookStateFile(readData: BookInfo2): File {
        return File(getBookDir(readData), "book-state.json")
    }

    /**
     * Book root dir
     */
    fun getBookDir(readData: BookInfo2): File

    object DefaultBookStorage : BookStorage {
        override fun getBookDir(readData: BookInfo2): File {
            val bookFilePath = readData.location
            val context = AppContext.getContext()
            // NO_WRAP keeps the encoding on one line, and URL_SAFE uses '-' and '_' instead of '+'
            // and '/', so the location becomes a single path segment.
            val encode = Base64.encodeToString(bookFilePath.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
            var bookDir = File(FileUtils.getExternalFilesDirOrDefault(context), "books/$encode")
            // A directory that already exists under the full encoded name is kept; otherwise the
            // shortened name is returned whether or not it exists.
            if (!bookDir.exists()) {
                // fall back to the shortened directory name
                val encodeShort = FileUtils.shortenName(encode, 60)
                bookDir = File(FileUtils.getExternalFilesDirOrDefault(context), "books/$encodeShort")
            }
            return bookDir
        }
    }

}

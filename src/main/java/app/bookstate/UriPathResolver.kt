/*
 * Dispatches on the uri scheme. For a content uri it first asks the provider for the _data column
 * through query and uses that path only if the file is readable. Otherwise it streams the content
 * into cacheDir/receive under the provider's display name.
 */
package app.bookstate

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a received file uri into a path the readers can open: a file:// uri gives its path, a
 * content:// uri the file it names when that is readable, else a copy in the cache dir. Null when
 * none of these works.
 */
object UriPathResolver {

    fun resolvePath(context: Context, uri: Uri): String? = try {
        when (uri.scheme) {
            "file" -> uri.path
            "content" -> dataPath(context, uri) ?: copyToCache(context, uri)
            else -> null
        }
    } catch (e: Throwable) {
        // Catching Throwable turns provider errors, missing permissions and I/O failures alike
        // into a null result.
        null
    }

    private fun dataPath(context: Context, uri: Uri): String? {
        val path = query(context, uri, "_data")
        return if (path != null && File(path).canRead()) path else null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val name = query(context, uri, OpenableColumns.DISPLAY_NAME) ?: uri.lastPathSegment ?: return null
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val dir = File(context.cacheDir, "receive")
        dir.mkdirs()
        // File(name).name keeps only the last path segment, so a display name such as a/b.pdf is
        // written as receive/b.pdf, and an earlier copy with that name is overwritten.
        val file = File(dir, File(name).name)
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
        return file.absolutePath
    }

    private fun query(context: Context, uri: Uri, column: String): String? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            // getColumnIndex gives -1 when the provider lacks the column, and an empty cursor also
            // ends in null.
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
}

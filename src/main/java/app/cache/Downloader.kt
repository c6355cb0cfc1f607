/*
 * Fetches a URL with an HTTP GET and hands the response body stream and its declared length to a
 * caller-supplied block. fetchString and downloadToFile both go through downloadWithRetry, which
 * calls streamUrl and, when that throws RedirectException, calls itself again on the redirect
 * target. The stream is usable only inside the block, because streamUrl closes it and disconnects
 * as soon as the block returns or throws.
 */
package app.cache

import app.util.FileUtils
import app.util.StreamUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object Downloader {

    /**
     * It carries the Location value so downloadWithRetry can follow it, and because it is an
     * IOException, callers that catch I/O errors also catch a redirect that was not followed.
     */
    class RedirectException(code: Int, val redirectUrl: String) : IOException("HTTP error code: $code $redirectUrl")

    private fun streamUrl(url: String,
                  readTimeout: Int,
                  connectTimeout: Int,
                  block: (length: Long, inp: InputStream) -> Unit) {
        val connection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection

        try {
            connection.readTimeout = readTimeout
            connection.connectTimeout = connectTimeout
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")

            connection.connect()

            // Only 200 reaches the block; 301 to 304 raise RedirectException and every other
            // status raises a plain IOException, so the block never receives an error body.
            when (connection.responseCode) {
                200 -> {}
                301, 302, 303, 304 -> {
                    // A missing header becomes an empty string, which downloadWithRetry treats as
                    // not followable and rethrows.
                    val redirectUrl = connection.getHeaderField("Location") ?: ""
                    throw RedirectException(connection.responseCode, redirectUrl)
                }
                else -> {
                    throw IOException("HTTP error code: " + connection.responseCode)
                }
            }

            // From API 24, the long getter keeps lengths above 2 GiB from being truncated; either
            // getter gives -1 when the server sends no length.
            val contentLength = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) connection.contentLengthLong
            else connection.contentLength.toLong()

            block(contentLength, connection.inputStream!!)
        }
        finally {
            // An error status has only the error stream; asking for the input stream would throw.
            (connection.errorStream ?: connection.inputStream)?.close()
            connection.disconnect()
        }
    }

    fun fetchString(requestUrl: String, timeoutRead: Int = 10_000, timeoutConnect: Int = 10_000, isCanceled: () -> Boolean = { false }): String {
        // The block runs synchronously before downloadWithRetry returns, so the string it reads is
        // in place by the return below.
        var result = ""

        downloadWithRetry(requestUrl, timeoutRead, timeoutConnect) { length, ins ->
            result = StreamUtils.StreamCopier.readString(ins, isCanceled)
        }

        return result
    }

    fun downloadToFile(url: String, file: File, process: (bytesCopied: Long, bytesTotal: Long)->Unit, isCanceled: ()->Boolean) {
        // This uses the default timeouts (10 s read, 15 s connect) and 3 redirects, and passes the
        // header length to process unchanged, so bytesTotal is -1 when it is unknown.
        downloadWithRetry(url) { length, ins ->
            FileUtils.INSTANCE.ensureDirExists(file.parentFile)
            FileOutputStream(file).use {
                StreamUtils.StreamCopier.copyTo(ins, it, {
                    process(it, length)
                }, isCanceled)
            }
        }
    }

    fun downloadWithRetry(url: String, readTimeout: Int = 10_000,
                             connectTimeout: Int = 15_000, retries: Int = 3,
                             block: (length: Long, inp: InputStream) -> Unit) {
        try {
            streamUrl(url, readTimeout, connectTimeout, block)
        }
        catch (ex: RedirectException) {
            // With retries 3 there can be at most four requests: the first, then three redirects
            // each followed with retries one lower; a fourth redirect arrives with retries 0 and
            // is rethrown.
            if (retries > 0 && ex.redirectUrl.isNotEmpty()) {
                downloadWithRetry(ex.redirectUrl.replace("http://", "https://"), readTimeout, connectTimeout, retries - 1, block)
            }
            else {
                throw ex
            }
        }
    }

}

/*
 * Takes a file handed over by another app, sorts it by MIME type, and either opens it in the
 * reader or shows an error dialog that closes the screen. `initData` runs the first matching case:
 * rejected types, then PDFs opened by URI from VIEW or SEND, then any other SEND resolved to a
 * file path. Both error helpers show the top bar before their dialog, and each success path
 * finishes right after launching the reader.
 */
package com.miretix.app.litreader

import android.content.Intent
import android.net.Uri
import android.view.View
import app.book.format.BookFormat
import app.reader.source.ReaderLauncher
import app.bookstate.UriPathResolver
import com.miretix.android.ui.widget.Topbar
import com.miretix.app.base.BaseRateLeadActivity
import com.miretix.reader.R
import java.util.Locale

class FileReceiveActivity : BaseRateLeadActivity(R.layout.activity_file_receive) {

    override fun initData() {
        val intent = intent
        val action = intent.action
        // A missing type becomes the empty string, which matches no listed MIME check, so with a
        // non-SEND action no branch runs and nothing is shown.
        val mime = intent.type?.lowercase(Locale.getDefault()) ?: ""

        when {
            mime.startsWith("image/") || mime.startsWith("video/") ||
                mime == "application/msword" ||
                mime == "application/djvu" ||
                mime == "application/doc" ||
                mime == "application/rtf"
                -> {
                showUnsupportedFileError()
            }

            // we only support open pdf file by uri
            mime == "application/pdf" ||
                mime == "application/x-pdf" ||
                mime == "text/pdf" ||
                mime == "application/vnd.pdf" -> {
                // VIEW carries the URI in data and SEND in the EXTRA_STREAM extra; any other
                // action gives null and leads to the open-file error.
                val uri = when (action) {
                    Intent.ACTION_VIEW -> intent.data
                    Intent.ACTION_SEND -> intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    else -> null
                }

                if (uri != null) {
                    ReaderLauncher.instance.openUri(
                        this@FileReceiveActivity, uri, BookFormat.Pdf, 2
                    )
                    finish()
                } else {
                    showOpenFileError()
                }
            }

            // Reached only for SEND with a type not caught above, such as text/plain.
            action == Intent.ACTION_SEND -> {
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

                val path = uri?.let { UriPathResolver.resolvePath(this, it) }
                if (path != null && path.isNotEmpty()) {
                    logDebug("receive file: $path type: $mime")
                    // For example, "/x/book.PDF" lowercases to a match, while "/x/book.epub" sent
                    // as text/plain gives Other.
                    val format = if (path.lowercase(Locale.getDefault()).endsWith("pdf") ||
                        mime.contains("pdf")
                    ) {
                        BookFormat.Pdf
                    } else {
                        BookFormat.Other
                    }
                    ReaderLauncher.instance.openPath(this@FileReceiveActivity, path, format, 2)
                    finish()
                } else {
                    showOpenFileError()
                }
            }
        }
    }

    private fun showUnsupportedFileError() {
        val topbar = findViewById<Topbar>(R.id.topbar)
        // The top bar is made visible so the screen behind the dialog has its header.
        topbar.visibility = View.VISIBLE

        showTipDialog(
            R.string.error,
            R.string.error_not_support_file
        ) {
            // finish activity
            finish()
        }
    }


    private fun showOpenFileError() {
        val topbar = findViewById<Topbar>(R.id.topbar)
        topbar.visibility = View.VISIBLE

        showTipDialog(
            R.string.error,
            R.string.error_open_file_fail
        ) {
            // finish activity
            finish()
        }
    }

}

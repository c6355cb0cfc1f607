package com.miretix.app.reader.pdf.render;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import app.AppContext;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

/**
 * Validate pdf file
 */
public final class PdfValidator {

    public static final PdfValidator INSTANCE = new PdfValidator();

    private PdfValidator() {
    }

    /**
     * Check pdf file is valid or not
     *
     * @param file given file
     * @return if valid, return true; else if not return false
     */
    public boolean isValidPdf(@NonNull File file) {
        // A missing file is invalid without creating a PdfiumCore.
        if (!file.exists()) {
            return false;
        }
        // A password-protected file still counts as a valid PDF. Any other failure while opening
        // means invalid.
        // The descriptor is closed on every way out, also when opening the document throws.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            // construct core
            final PdfiumCore pdfiumCore = new PdfiumCore(AppContext.getContext());
            PdfDocument pdfDocument = pdfiumCore.newDocument(fd);
            pdfiumCore.closeDocument(pdfDocument);
            return true;
        } catch (PdfPasswordException e) {
            // password protected pdf file
            return true;
        } catch (Throwable e) {
            // not a valid pdf file
            return false;
        }
    }
}

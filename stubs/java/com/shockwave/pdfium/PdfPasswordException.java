// Stand-in for the pdfium binding's password exception (the served library carries only Android
// native code). Thrown by PdfiumCore.newDocument(...) when a password is needed but missing or wrong.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}

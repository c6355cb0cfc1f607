// Stand-in for the PDF viewer's tap listener (the app calls a modified viewer no registry serves).
// Registered through PDFView.p.a(...); a(event) is called on a single tap.
package com.github.barteksc.pdfviewer.k;

import android.view.MotionEvent;

public interface f_2 {
    boolean a(MotionEvent e);
}

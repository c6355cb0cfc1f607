// Stand-in for the PDF viewer's tap listener (the app calls a modified viewer no registry serves).
// Registered through PDFView.callbacks.setOnTap(...); onTap(event) is called on a single tap.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}

// Stand-in for the PDF viewer's page-change listener (the app calls a modified viewer no registry
// serves). Registered through PDFView.callbacks.setOnPageChange(...); onPageChanged(page,
// pageCount) is called when the page changes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

// Stand-in for the PDF viewer's page-change listener (the app calls a modified viewer no registry
// serves). Registered through PDFView.p.a(...); a(page, pageCount) is called when the page changes.
package com.github.barteksc.pdfviewer.k;

public interface d_2 {
    void a(int page, int pageCount);
}

/*
 * Stand-in for the PDF viewer's listener (see PDFView): told the page shown and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}

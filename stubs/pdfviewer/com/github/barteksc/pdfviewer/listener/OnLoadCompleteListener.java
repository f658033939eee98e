/*
 * Stand-in for the PDF viewer's listener (see PDFView): told the page count once a file loads.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}

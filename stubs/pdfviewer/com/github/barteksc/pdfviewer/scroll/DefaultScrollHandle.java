/*
 * Stand-in for the PDF viewer's scroll handle (see PDFView): the stand-in draws no pages, so the
 * handle has nothing to show.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}

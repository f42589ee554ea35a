/*
 * Stand-in for the android-pdfview library (com.joanzapata.pdfview), written for this project
 * because the library is not served here. Called by PDFView when it shows another page (also
 * for the first page after loading): page is counted from 1, pageCount is the document's number
 * of pages.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}

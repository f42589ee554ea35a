/*
 * Stand-in for the android-pdfview library (com.joanzapata.pdfview), written for this project
 * because the library is not served here. Called by PDFView once the document has been opened,
 * with its number of pages.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

	void loadComplete(int nbPages);
}

/*
 * Stand-in for the android-pdfview library (com.joanzapata.pdfview), written for this project
 * because the library is not served here. Called by PDFView each time it has drawn the current
 * page, to draw on top of it: the canvas is moved so that (0, 0) is the page's top left corner,
 * pageWidth and pageHeight are the page's drawn size in pixels and displayedPage its number
 * (counted from 1).
 */
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

	void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}

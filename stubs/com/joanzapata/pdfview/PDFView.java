/*
 * Stand-in for the android-pdfview library (com.joanzapata.pdfview), written for this project
 * because the library is not served here. A View placed in layouts as
 * com.joanzapata.pdfview.PDFView.
 *
 * What it really does: fromAsset(name) / fromFile(file) give a Configurator; its load() opens the
 * PDF (from the app's assets or the file) with Apache PDFBox (org.apache.pdfbox:pdfbox), reports
 * the page count to OnLoadCompleteListener.loadComplete and the page shown (counted from 1, as
 * defaultPage takes it) to OnPageChangeListener.onPageChanged. onDraw renders the current page
 * with PDFBox's PDFRenderer into a java.awt.image.BufferedImage (AWT is put in headless mode),
 * copies its ARGB pixels into an android.graphics.Bitmap and draws it fitted to the view, centred,
 * then lets the OnDrawListener draw on top. With swiping enabled, a swipe across the view
 * (sideways, or up and down with swipeVertical(true)) turns to the next or previous page. With
 * showMinimap(true) a small copy of the page is drawn in the top right corner.
 * A document that cannot be opened is logged and leaves the view empty.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

	private static final String TAG = "PDFView";

	static {
		// PDFRenderer draws with AWT; there is no display here.
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private PDDocument document = null;
	private PDFRenderer renderer = null;
	private int pageCount = 0;
	/** The page shown, counted from 0. */
	private int currentPage = 0;

	private OnDrawListener onDrawListener = null;
	private OnPageChangeListener onPageChangeListener = null;
	private boolean showMinimap = false;
	private boolean swipeVertical = false;
	private boolean swipeEnabled = true;

	/** The last rendered page, kept while the page and its drawn size stay the same. */
	private Bitmap pageBitmap = null;
	private int bitmapPage = -1;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint();
	private float downX;
	private float downY;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.DKGRAY);
		framePaint.setStrokeWidth(2f);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName, null);
	}

	public Configurator fromFile(File file) {
		return new Configurator(null, file);
	}

	/** The settings of one load, given by chained calls and applied by load(). */
	public class Configurator {

		private final String assetName;
		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener pageChangeListener = null;
		private OnLoadCompleteListener loadCompleteListener = null;
		private OnDrawListener drawListener = null;
		private boolean minimap = false;
		private boolean vertical = false;
		private boolean swipe = true;

		private Configurator(String assetName, File file) {
			this.assetName = assetName;
			this.file = file;
		}

		/** The page shown first, counted from 1. */
		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			pageChangeListener = listener;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			loadCompleteListener = listener;
			return this;
		}

		public Configurator onDraw(OnDrawListener listener) {
			drawListener = listener;
			return this;
		}

		public Configurator showMinimap(boolean show) {
			minimap = show;
			return this;
		}

		public Configurator swipeVertical(boolean vertical) {
			this.vertical = vertical;
			return this;
		}

		public Configurator enableSwipe(boolean enable) {
			swipe = enable;
			return this;
		}

		public void load() {
			closeDocument();
			onPageChangeListener = pageChangeListener;
			onDrawListener = drawListener;
			showMinimap = minimap;
			swipeVertical = vertical;
			swipeEnabled = swipe;
			String name = assetName != null ? "asset " + assetName : "file " + file;
			PDDocument opened;
			try {
				opened = open();
			} catch (IOException e) {
				Log.e(TAG, "cannot open " + name, e);
				invalidate();
				return;
			}
			document = opened;
			renderer = new PDFRenderer(opened);
			pageCount = opened.getNumberOfPages();
			currentPage = Math.max(0, Math.min(defaultPage - 1, pageCount - 1));
			Log.i(TAG, "opened " + name + ", " + pageCount + " pages");
			if (loadCompleteListener != null) {
				loadCompleteListener.loadComplete(pageCount);
			}
			if (pageCount > 0) {
				pageChanged();
			}
			invalidate();
		}

		private PDDocument open() throws IOException {
			if (assetName == null) {
				return PDDocument.load(file);
			}
			InputStream in = getContext().getAssets().open(assetName);
			try {
				return PDDocument.load(in);
			} finally {
				in.close();
			}
		}
	}

	private void pageChanged() {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
		}
	}

	private void showPage(int index) {
		index = Math.max(0, Math.min(index, pageCount - 1));
		if (index != currentPage) {
			currentPage = index;
			pageChanged();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (renderer == null || pageCount == 0 || width <= 0 || height <= 0) {
			return;
		}
		PDPage page = document.getPage(currentPage);
		PDRectangle box = page.getCropBox();
		float pageWidth = box.getWidth();
		float pageHeight = box.getHeight();
		if (page.getRotation() % 180 != 0) {
			float swap = pageWidth;
			pageWidth = pageHeight;
			pageHeight = swap;
		}
		if (pageWidth <= 0 || pageHeight <= 0) {
			return;
		}
		float scale = Math.min(width / pageWidth, height / pageHeight);
		int drawnWidth = Math.max(1, Math.round(pageWidth * scale));
		int drawnHeight = Math.max(1, Math.round(pageHeight * scale));
		Bitmap bitmap = pageBitmap(scale, drawnWidth, drawnHeight);
		if (bitmap == null) {
			return;
		}
		float left = (width - drawnWidth) / 2f;
		float top = (height - drawnHeight) / 2f;
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + drawnWidth, top + drawnHeight),
				bitmapPaint);

		if (showMinimap) {
			float miniWidth = drawnWidth / 5f;
			float miniHeight = drawnHeight / 5f;
			RectF mini = new RectF(width - miniWidth - 8f, 8f, width - 8f, 8f + miniHeight);
			canvas.drawBitmap(bitmap, null, mini, bitmapPaint);
			canvas.drawRect(mini, framePaint);
		}

		if (onDrawListener != null) {
			int saved = canvas.save();
			canvas.translate(left, top);
			onDrawListener.onLayerDrawn(canvas, drawnWidth, drawnHeight, currentPage + 1);
			canvas.restoreToCount(saved);
		}
	}

	/** Renders the current page at the given scale, or returns the kept rendering of it. */
	private Bitmap pageBitmap(float scale, int drawnWidth, int drawnHeight) {
		if (pageBitmap != null && bitmapPage == currentPage && bitmapWidth == drawnWidth
				&& bitmapHeight == drawnHeight) {
			return pageBitmap;
		}
		BufferedImage image;
		try {
			image = renderer.renderImage(currentPage, scale, ImageType.RGB);
		} catch (IOException e) {
			Log.e(TAG, "cannot render page " + (currentPage + 1), e);
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (pageBitmap != null) {
			pageBitmap.recycle();
		}
		pageBitmap = bitmap;
		bitmapPage = currentPage;
		bitmapWidth = drawnWidth;
		bitmapHeight = drawnHeight;
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipeEnabled || pageCount == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float moved = swipeVertical ? event.getY() - downY : event.getX() - downX;
			float span = swipeVertical ? getHeight() : getWidth();
			// A swipe over an eighth of the view turns the page: towards the start (left or up)
			// shows the next one.
			if (Math.abs(moved) > span / 8f) {
				showPage(moved < 0 ? currentPage + 1 : currentPage - 1);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		closeDocument();
	}

	private void closeDocument() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				Log.w(TAG, "closing the document", e);
			}
		}
		document = null;
		renderer = null;
		pageCount = 0;
		currentPage = 0;
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		bitmapPage = -1;
	}
}

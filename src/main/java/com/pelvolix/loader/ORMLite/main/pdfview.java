/*
 * Shows a PDF document full-screen without a title bar by loading the users.pdf asset into a
 * PDFView when the activity is created. The activity also acts as the viewer's page-change,
 * load-complete and draw listener, but only the two display helpers register it. When they do,
 * page numbers and the loaded page count appear in short toasts.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.pelvolix.loader.R;

import java.io.File;

/*
* 这个类主要实现pdf文档的读取
* 目前只加载assets目录下的pdf文件
*
* */
public class pdfview extends Activity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {
    private PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pdfview);
        pdfView = (PDFView) findViewById(R.id.pdfView);

        // The path joins MainActivity.DBFilePath with the file name and is only logged; the load
        // below reads the bundled asset, not this path.
        String FilePath = MainActivity.DBFilePath + "/" + "users.pdf";
        Log.i("tag","tracer"  + "pdfview " + FilePath);
        //从asset目录加载pdf文档
        pdfView.fromAsset("users.pdf").load();
    }

    /**
     * Loads the named asset opening at page 6, pages by horizontal swipe without a minimap, and
     * registers this activity for page, load and draw callbacks.
     */
    private void displayFromAssets(String assetFileName) {
        pdfView.fromAsset(assetFileName)
                .defaultPage(6) //初始默认显示第几页
                .onPageChange(this)
                .onLoad(this) //完成后回调
                .onDraw(this) //绘制回调
                .showMinimap(false) //不显示迷你地图
                .swipeVertical(false)
                .enableSwipe(true)
                .load();
    }

    /**
     * Applies the same settings as displayFromAssets but reads the given File instead of an asset.
     */
    private void displayFromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(6) //初始默认显示第几页
                .onPageChange(this)
                .onLoad(this) //完成后回调
                .onDraw(this) //绘制回调
                .showMinimap(false) //不显示迷你地图
                .swipeVertical(false)
                .enableSwipe(true)
                .load();
    }

    /**
     * Runs on each page change once registered, showing the current page and the total.
     */
    public void onPageChanged(int page, int pageCount) {
        Toast.makeText(this, "page= " + page + " pageCount= " + pageCount, Toast.LENGTH_SHORT).show();
    }

    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * nbPages is the loaded document's page count.
     */
    public void loadComplete(int nbPages) {
        Toast.makeText(this, "加载完成" + nbPages, Toast.LENGTH_SHORT).show();
    }

}

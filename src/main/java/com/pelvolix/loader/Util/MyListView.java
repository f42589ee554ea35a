/*
 * A ListView with a pull-up "load more" footer. The list registers itself as its own scroll
 * listener so it always knows the total item count. While the last position is visible, touch
 * moves stretch the footer's bottom margin. On release, a margin past the threshold starts loading
 * through the listener, and a Scroller driven from computeScroll animates the margin back to zero.
 * Callers invoke stopView after loading finishes to return the footer to its idle state; tapping
 * the footer also starts loading.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

    private float mlastY;//上一次触屏的Y坐标
    private Scroller scroller; // 用于完成释放滑动事件
    private FootLayout flayout; // 加载更加页脚布局


    private ListViewListener lvListener; // 加载更多的监听器接口
    /**
     * Stays -1 until the first onScroll report, so the footer cannot be dragged before then: the
     * last visible position never equals -2.
     */
    private int itemCount = -1;
    // 上拉超过该距离时触发加载更多
    private final static int PULL_LOAD_MORE_DELTA = 150;
    /**
     * Duration in milliseconds of the snap-back animation passed to Scroller.startScroll.
     */
    private int SCROLL_DURATION = 400; // 释放后滑动的时长

    public MyListView(Context context) {
        super(context);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 方法描述：初始化view、scroller
     *
     * @param context
     * @see MyListView#MyListView
     */
    public void initView(Context context) {
        // Goes to super so the list itself receives onScroll and keeps itemCount current.
        super.setOnScrollListener(this);
        // The decelerating interpolator makes the footer slow down as it settles back.
        scroller = new Scroller(context, new DecelerateInterpolator());
        flayout = new FootLayout(context);
        // The footer starts in its idle state until a drag passes the threshold.
        flayout.setState(FootLayout.STATE_NO);
        flayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startView();
            }
        });
    }
    /**
     * The footer is added before super.setAdapter so the list wraps the supplied adapter with the
     * footer already included.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // 新增在页脚
        addFooterView(flayout);
        super.setAdapter(adapter);
    }

    /**
     * 方法描述：开始加载更多
     */
    public void startView() {
        // 加载更多
        flayout.setState(FootLayout.STATE_LOADING);
        if (lvListener != null) {
            lvListener.onLoadMore();
        }
    }
    public void stopView() {
        flayout.setState(FootLayout.STATE_NO);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float deltaY;
        // getAction is not masked, so secondary-pointer actions fall to the default branch and are
        // handled like a release.
        switch (ev.getAction()) {
            // Falls through into ACTION_MOVE; with mlastY just set, deltaY is 0 on the down event.
            case MotionEvent.ACTION_DOWN:
                mlastY = ev.getRawY();
                // 不中断，继续按 ACTION_MOVE 处理
            case MotionEvent.ACTION_MOVE:
                // Raw Y grows downward, so pulling up gives a negative delta that is negated into
                // margin growth. For example, a finger moving from 500 to 460 adds 40 to the
                // margin.
                deltaY = ev.getRawY() - mlastY;
                mlastY = ev.getRawY();
                // totalItemCount includes the footer, so itemCount - 1 is the footer's own
                // position.
                if (getLastVisiblePosition() == itemCount - 1) {
                    // the last item in listview
                    updateFooterHeight(-deltaY);
                }
                break;
            // Covers ACTION_UP, ACTION_CANCEL and any other action, and ends the drag.
            default:
                if (getLastVisiblePosition() == itemCount - 1) {
                    // Loading starts only when the drag left more than 150 px of margin; the
                    // footer snaps back in either case.
                    if (flayout.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startView();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 方法描述：页脚更新
     *
     * @param deltaY
     */
    private void updateFooterHeight(float deltaY) {
        // For example, a margin of 130 dragged a further 30 gives 160, which is above 150 and so
        // shows the ready state.
        int height = flayout.getBottomMargin() + (int) deltaY;
        if (height > PULL_LOAD_MORE_DELTA) {
            // 大于设定底值才更新状态
            flayout.setState(FootLayout.STATE_READY);
        } else {
            flayout.setState(FootLayout.STATE_NO);
        }
        flayout.setBottomMargin(height);
    }

    /**********************自动释放刷新布局**************************/

    /**
     * 方法描述：自动释放布局
     */
    private void resetFooterHeight() {
        int bottomMargin = flayout.getBottomMargin();
        // Nothing is animated when the margin is already zero or less.
        if (bottomMargin > 0) {
            // Scrolls from the current margin by minus that margin, so the animation ends at 0.
            // invalidate triggers computeScroll.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // On each frame the current animated value becomes the margin, and another frame is
        // requested until the scroller reports it has finished.
        if (scroller.computeScrollOffset()) {
            flayout.setBottomMargin(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public void setListViewListener(ListViewListener l) {
        lvListener = l;
    }

    public interface ListViewListener {
        void onLoadMore(); // 加载更多
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps itemCount current for the touch handling above; the count includes header and
        // footer views.
        this.itemCount = totalItemCount;
    }

    /**
     * 显示、隐藏页脚
     */
    public void ShowLayout() {
        // These only change the footer's visibility; its state and margin are left as they are.
        this.flayout.setVisibility(View.VISIBLE);
    }
    public void HideLayout() {
        this.flayout.setVisibility(View.GONE);
    }

}

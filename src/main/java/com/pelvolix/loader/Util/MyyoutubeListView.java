/*
 * ListView with a pull-up-to-load footer. While the last row is visible, an upward drag grows the
 * footer's bottom margin, and the footer reads READY once the margin passes 150. Releasing past
 * that point calls startView, which shows the loading state and calls the listener's onLoadMore.
 * The margin then eases back to 0 over 400 ms through the Scroller and computeScroll. The caller
 * must call stopView once loading ends, and the adapter must be set through setAdapter, which adds
 * the footer.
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

public class MyyoutubeListView extends ListView implements AbsListView.OnScrollListener {

	private float mlastY;
	private Scroller scroller;												// 滚动，用于回弹
	/**
	 * Stays -1 until the first onScroll, so the footer can't grow before the list has reported its
	 * size.
	 */
	private int itemCount = -1;
	private int PULL_LOAD_MORE_DELTA = 150; 								// 上拉的时候到达这个距离松开就进行加载
	private FootLayout flayout;
	private ListViewListener lvListener;
	private int SCROLL_DURATION = 400; 										// scroll back  duration
	public MyyoutubeListView(Context context) {
		super(context);
		initView(context);
	}

	public MyyoutubeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyyoutubeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void initView(Context context) {

		// The list listens to its own scrolling. Another setOnScrollListener call would replace
		// this listener and stop itemCount from updating.
		super.setOnScrollListener(this);

		// 滚动
		scroller = new Scroller(context, new DecelerateInterpolator());

		flayout = new FootLayout(context);

		flayout.setState(FootLayout.STATE_NO);

		flayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startView();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Added before super.setAdapter, as older Android versions require footers to be added
		// before the adapter.
		addFooterView(flayout);
		super.setAdapter(adapter);
	}
	
	public void startView() {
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
		switch (ev.getAction()) {
		// No break: DOWN falls into MOVE, where deltaY is 0 because mlastY has just been set.
		case MotionEvent.ACTION_DOWN:
			mlastY = ev.getRawY();
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used. A finger moving up from 800 to 760 gives deltaY -40, so the
			// footer margin grows by 40.
			final float deltaY = ev.getRawY() - mlastY;

			mlastY = ev.getRawY();
			// The footer is the last row, so this holds only while the footer is on screen.
			if (getLastVisiblePosition() == itemCount - 1) {
				updateFooterHeight(-deltaY);
			}
			break;
		// UP, CANCEL and any other action are treated as a release.
		default:
			if (getLastVisiblePosition() == itemCount - 1) {

				if (flayout.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startView();
				}

				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateFooterHeight(float delta) {
		// With a margin of 140 and a delta of 20, height is 160, which exceeds 150, so the state
		// becomes READY.
		int height = flayout.getBottomMargin() + (int) delta;

		if (height > PULL_LOAD_MORE_DELTA) {
			flayout.setState(FootLayout.STATE_READY);
		} else {
			flayout.setState(FootLayout.STATE_NO);
		}

		flayout.setBottomMargin(height);
	}

	private void resetFooterHeight() {

		int bottomMargin = flayout.getBottomMargin();
		if (bottomMargin > 0) {
			// The Scroller only interpolates Y from the current margin down to 0; X is unused.
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			flayout.setBottomMargin(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public void setListViewListener(ListViewListener lvListener) {
		this.lvListener = lvListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer row.
		itemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void ShowLayout() {
		flayout.setVisibility(View.VISIBLE);
	}

	public void HideLayout() {
		flayout.setVisibility(View.GONE);
	}

	public interface ListViewListener {
		public void onLoadMore();
	}
}

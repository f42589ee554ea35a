/*
 * Footer view that inflates foot_view into itself and switches between a text line and a progress
 * bar. setState picks the visible child, while show, hide and the bottom margin act on the inner
 * RelativeLayout, so initView must run before them, as both constructors ensure.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.loader.R;

public class FootLayout extends LinearLayout
{
	/**
	 * Compared by value in setState; any state other than STATE_LOADING behaves like STATE_READY.
	 */
	static int STATE_READY = 0;
	static int STATE_LOADING = 1;
	static int STATE_NO = 2;
	private RelativeLayout rlayout;
	private TextView tv;
	private ProgressBar pb;
	
	public FootLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public FootLayout(Context context) 
	{
		super(context);
		initView(context);
	}
	
	public void initView(Context context)
	{
		// Inflated with a null parent, so the XML root's layout params are not applied and are set
		// here after addView.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.foot_view, null);
		addView(layout);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		rlayout = (RelativeLayout) layout.findViewById(R.id.foot_rlayout);
		tv = (TextView) layout.findViewById(R.id.foot_text);
		pb = (ProgressBar) layout.findViewById(R.id.foot_progressbar);
	}
	
	/**
	 * show makes the layout VISIBLE and hide makes it INVISIBLE, so it keeps its space.
	 */
	public void show()
	{
		rlayout.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		rlayout.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * Hides both children first so that only the one chosen below stays visible.
	 */
	public void setState(int state)
	{
		tv.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.INVISIBLE);
		
		if(state == STATE_READY)
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText("");
		}
		else if(state == STATE_LOADING)
		{
			pb.setVisibility(View.VISIBLE);
		}
		else
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText("");
		}
	}
	
	/**
	 * Negative heights are ignored; the cast needs rlayout's params to be
	 * LinearLayout.LayoutParams, or it throws ClassCastException.
	 */
	public void setBottomMargin(int height)
	{
		if(height<0)
		{
			return ;
		}
		
		LayoutParams lp = (LayoutParams) rlayout.getLayoutParams();
		lp.bottomMargin = height;
		rlayout.setLayoutParams(lp);
	}
	
	/**
	 * Example: after setBottomMargin(-5) this still returns the earlier margin, since negative
	 * values are never stored.
	 */
	public int getBottomMargin()
	{
		LayoutParams lp = (LayoutParams) rlayout.getLayoutParams();
		return lp.bottomMargin;
	}
}

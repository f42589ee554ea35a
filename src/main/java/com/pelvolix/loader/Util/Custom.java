/*
 * Application subclass holding one app-wide tab index, which reads -1 until setTabIndex stores a
 * value.
 */
package com.pelvolix.loader.Util;

import android.app.Application;

public class Custom extends Application {
	private int tabIndex = -1;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}

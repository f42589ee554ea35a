/*
 * Stand-in for the SwitchLayout animation library (com.tandong.swichlayout), written for this
 * project because the library is not served here. Gives the pace (interpolator) of a screen
 * change animation run by SwitchLayout.
 */
package com.tandong.swichlayout;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class BaseEffects {

	/** Starts fast and slows down towards the end. */
	public static Interpolator getQuickToSlowEffect() {
		return new DecelerateInterpolator();
	}
}

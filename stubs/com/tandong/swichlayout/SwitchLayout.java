/*
 * Stand-in for the SwitchLayout animation library (com.tandong.swichlayout), written for this
 * project because the library is not served here.
 *
 * What it really does: animates the activity's content view (android.R.id.content, so that its
 * parent applies the animation when drawing) with android.view.animation, paced by the
 * interpolator passed in (or linear when it is null):
 *   getSlideToLeft       - the screen slides out to the left (a TranslateAnimation);
 *   get3DRotateFromLeft  - the screen swings in like a door hinged on its left edge (a rotation
 *                          about the Y axis, projected with android.graphics.Camera).
 * The boolean asks for the activity to be finished once the animation's time is up (the app
 * passes true for its exit animations, false for its enter animations).
 */
package com.tandong.swichlayout;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;

public class SwitchLayout {

	private static final long DURATION = 500;

	public static void getSlideToLeft(Activity activity, boolean finish, Interpolator interpolator) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		run(activity, animation, finish, interpolator);
	}

	public static void get3DRotateFromLeft(Activity activity, boolean finish, Interpolator interpolator) {
		run(activity, new RotateYAnimation(90f, 0f), finish, interpolator);
	}

	private static void run(final Activity activity, Animation animation, boolean finish,
			Interpolator interpolator) {
		View view = activity.findViewById(android.R.id.content);
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		animation.setDuration(DURATION);
		animation.setInterpolator(interpolator != null ? interpolator : new LinearInterpolator());
		// An exit keeps its last frame so the screen stays gone until the activity closes.
		animation.setFillAfter(finish);
		view.startAnimation(animation);
		if (finish) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					activity.finish();
				}
			}, DURATION);
		}
	}

	/** Turns the view about the vertical line through its left edge, seen in perspective. */
	private static class RotateYAnimation extends Animation {

		private final float fromDegrees;
		private final float toDegrees;
		private final Camera camera = new Camera();
		private float pivotY;

		RotateYAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			pivotY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Hinge on the left edge: x = 0, halfway down.
			matrix.preTranslate(0f, -pivotY);
			matrix.postTranslate(0f, pivotY);
		}
	}
}

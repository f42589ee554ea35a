package com.pelvolix.loader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the app as Android would under Robolectric: starts the activities and services the app
 * asks for, closes the finished activities, tells ActivityManager's running task the screen in
 * front, lets time pass, and taps, types and presses back on the screen in front.
 */
public class AppDriver {
	/**
	 * Activities in start order; the last one is in front.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Every screen that came to the front, repeats included, in order.
	 */
	public final List<String> screens = new ArrayList<>();

	public Activity start(Class<? extends Activity> first) {
		open(new Intent(RuntimeEnvironment.getApplication(), first));
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent) {
		if (!stack.isEmpty()) {
			// The screen in front is paused and stopped before the new one is built, in the order
			// Android uses.
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent);
		stack.add(c);
		// setup runs the new activity through create, start, resume and visible.
		c.setup();
		screens.add(c.get().getClass().getSimpleName());
		System.out.println("screen: " + c.get().getClass().getSimpleName());
		// Called after the add, so the task shows the new activity.
		task();
	}

	/** Tells ActivityManager.getRunningTasks the screen in front, as Android keeps it. */
	private void task() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top().getComponentName();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setTasks(Collections.singletonList(task));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name a component. An intent without one fails here with a
			// NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets ms milliseconds pass on the main looper and in real time for the app's threads. */
	public void run(long ms) {
		// Time passes in steps of 100 ms. For example, run(300) idles the looper three times and
		// sleeps 60 ms. Any ms from 1 to 100 still gives one step.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				// Looper time alone does not move OkHttp or the app's own threads; the real sleep
				// lets them run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Checked after each step, so what the app starts comes up within that step.
			follow();
		}
	}

	private void follow() {
		Intent next;
		// Services go first, so an activity a service starts in this step is opened by the loop
		// below.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try { // runs the service the app started, as Android would
				// Each started service is built anew, created and given one start command; it is
				// not destroyed here.
				Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
						.create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// Intents without a component, such as implicit views, are dropped and open nothing.
			if (next.getComponent() != null) {
				open(next);
			}
		}
		// Walking from the top down means removing index i leaves the lower indices in place.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				c.pause().stop().destroy();
				// i equals the new size only when the removed activity was in front, and only then
				// does the one below come back.
				if (i == stack.size() && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
					screens.add(top().getClass().getSimpleName());
					System.out.println("screen: " + top().getClass().getSimpleName());
					task();
				}
			}
		}
	}

	public View view(String idName) {
		Activity a = top();
		// An unknown name gives id 0 and findViewById gives null, so a wrong id fails in the
		// caller.
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		return a.findViewById(id);
	}

	public void tap(String idName) {
		view(idName).performClick();
		run(300);
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		run(300);
	}

	/** Taps row n of the list idName. */
	public void item(String idName, int n) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		// The row view comes from the adapter, not from the list, so rows that are not laid out
		// can be tapped too.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
		run(300);
	}

	public void back() {
		// Both events are needed: Activity starts tracking back on the down event and acts on the
		// up event.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(300);
	}

	public Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Saves the screen in front as a PNG. */
	public File shot(File file) throws Exception {
		return shot(top().getWindow().getDecorView(), file);
	}

	/** Saves the dialog as a PNG. */
	public File shot(Dialog dialog, File file) throws Exception {
		return shot(dialog.getWindow().getDecorView(), file);
	}

	private File shot(View root, File file) throws Exception {
		// The view must be laid out first; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

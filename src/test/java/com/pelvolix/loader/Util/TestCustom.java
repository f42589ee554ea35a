package com.pelvolix.loader.Util;

import com.pelvolix.loader.ORMLite.main.MainActivity;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application of every Robolectric test (Robolectric takes Test + the manifest's application
 * class when there is one). MainActivity's player link runs two threads that never end (the keeper
 * and CimovNet's receiver); after each test this puts every such thread into the code's own sleep
 * mode, so that they stay quiet in the later tests of the same JVM (no keep-alives, reconnects or
 * "No network detected" dialogs from an old screen), and forgets the player's address.
 */
public class TestCustom extends Custom implements TestLifecycleApplication {
	/**
	 * Only when unset, so a host given on the command line still wins.
	 */
	@Override
	public void beforeTest(Method method) {
		if (System.getProperty("loader.player.host") == null) {
			System.setProperty("loader.player.host", "127.0.0.1");	// tests reach no real player
		}
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The keeper and receiver are inner classes of these two; every other thread is left
			// alone.
			Class<?> outer = t.getClass().getEnclosingClass();
			if (outer != CimovNet.class && outer != MainActivity.class) {
				continue;
			}
			try {
				// this$0 holds the instance an inner class belongs to.
				Field owner = t.getClass().getDeclaredField("this$0");
				owner.setAccessible(true);
				if (outer == CimovNet.class) {
					((CimovNet) owner.get(t)).EnterSleepMode(1);
				} else {
					Field sleep = MainActivity.class.getDeclaredField("tEnterSleepMode");
					sleep.setAccessible(true);
					sleep.setInt(owner.get(t), 1);
				}
			} catch (ReflectiveOperationException e) {
				// Fails the run if these fields are gone, rather than leaving old threads awake.
				throw new IllegalStateException(e);
			}
		}
		CimovNet.pServerIp = "";
	}
}

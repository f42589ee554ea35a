/*
 * Starts the app from StartActivity with a new AppDriver, calls run(3000), and checks that it
 * passed StartActivity, MainActivity and TabHost05 in that order and left TabHost05 on top.
 */
package com.pelvolix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvolix.loader.ORMLite.main.TabHost05;
import com.pelvolix.loader.Sglist.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startOpensTheHomeScreen() {
		AppDriver app = new AppDriver();
		app.start(StartActivity.class);
		app.run(3000);
		assertEquals(Arrays.asList("StartActivity", "MainActivity", "TabHost05"), app.screens);
		assertTrue(app.top() instanceof TabHost05);
	}
}

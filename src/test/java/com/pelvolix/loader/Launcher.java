package com.pelvolix.loader;

import com.pelvolix.loader.Sglist.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import standin.HostServer;
import standin.SongCatalogue;

/**
 * The app's start under Robolectric (README): starts the stand-in hosts, starts StartActivity, lets the app go on by
 * itself for loader.seconds (default 8), prints the screens it reaches and saves a picture of
 * the last one to target/screen.png; -Dloader.log=true prints the app's log; -Dloader.taps=id,id
 * then taps those views in turn, a second apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("loader.log")) {
			ShadowLog.stream = System.out;
		}
		HostServer hosts = new HostServer(new File("target/hosts"));
		SongCatalogue.write(hosts);
		hosts.start();
		AppDriver app = new AppDriver();
		app.start(StartActivity.class);
		app.run(1000L * Integer.getInteger("loader.seconds", 8));
		for (String id : System.getProperty("loader.taps", "").split(",")) {
			if (!id.isEmpty()) {
				app.tap(id);
				app.run(1000);
			}
		}
		System.out.println("last screen: " + app.top().getClass().getSimpleName()
				+ ", picture: " + app.shot(new File("target/screen.png")));
	}
}

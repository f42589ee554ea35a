package com.pelvolix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvolix.loader.splash.activities.ADActivity;
import com.pelvolix.loader.splash.activities.SplashActivity;
import com.pelvolix.loader.splash.util.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HostServer;
import standin.SongCatalogue;

/**
 * The splash ads. Its network check asks https://www.baidu.com; the hosts stand-in answers it
 * (its https proxy), which is the answer path: adWork. Pointing the https proxy at a closed port
 * leaves the check unanswered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {
	/**
	 * Each served ad is one solid colour, so one pixel tells them apart.
	 */
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;
	private final AppDriver app = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();
	private HostServer hosts;

	@Before
	public void hosts() throws Exception {
		hosts = new HostServer(new File("target/hosts"));
		SongCatalogue.write(hosts);
		hosts.start();
	}

	@After
	public void stop() {
		hosts.stop();
	}

	/**
	 * Starts the splash as the app is started and waits, the clock held, until the stand-in's answer
	 * to its check has been handled: an ad shows, or the splash closes.
	 */
	private SplashActivity launch() throws InterruptedException {
		SplashActivity splash = (SplashActivity) app.start(SplashActivity.class);
		// The check is answered off the main thread: up to 250 rounds of 20 ms real time, the main
		// looper run without moving the clock.
		for (int i = 0; i < 250 && !splash.isFinishing() && splash.findViewById(R.id.splash_iv) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return splash;
	}

	/**
	 * The ad colours the splash shows (the placeholder and cross-fades left out), one entry per ad,
	 * until it closes; the last entry is the time it took (ms).
	 */
	private List<Integer> shown(SplashActivity splash) {
		List<Integer> colours = new ArrayList<>();
		int ms = 0;
		// Polled every 100 ms of clock, for at most 15 s, so ms ends as a multiple of 100.
		for (; !splash.isFinishing() && ms < 15000; ms += 100) {
			View ad = splash.findViewById(R.id.splash_iv);
			// The ad only counts while its layout is visible, which leaves out the placeholder.
			if (ad != null && splash.findViewById(R.id.splash_rl).getVisibility() == View.VISIBLE) {
				Bitmap bitmap = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
				ad.draw(new Canvas(bitmap));
				int colour = bitmap.getPixel(ad.getWidth() / 2, ad.getHeight() / 2);
				// Placeholder and cross-fade colours are none of the three; a colour repeating
				// from the last poll is one ad, not two.
				if (Arrays.asList(RED, GREEN, BLUE).contains(colour) && (colours.isEmpty() || colours.get(colours.size() - 1) != colour)) {
					colours.add(colour);
				}
			}
			app.run(100);
		}
		// Lets the screens after the splash open before the caller checks them.
		app.run(500);
		// e.g. three ads of 3 s each give 9000.
		colours.add(ms);
		return colours;
	}

	private static int colour(String file) {
		// The top-left pixel of the cached file names the ad it holds.
		return BitmapFactory.decodeFile(file).getPixel(0, 0);
	}

	/** The screens the last launch went through. */
	private List<String> screens() {
		// lastIndexOf drops the screens of earlier launches in the same test.
		return app.screens.subList(app.screens.lastIndexOf("SplashActivity"), app.screens.size());
	}

	/** No answer to the check: MainActivity opens, and no ad is fetched. */
	@Test
	public void noAnswerOpensMainActivity() throws Exception {
		// Binding port 0 and closing it gives a port nothing listens on, so the check is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", "" + closed.getLocalPort());
		app.start(SplashActivity.class);
		app.run(2000);
		assertEquals(Arrays.asList("SplashActivity", "MainActivity", "TabHost05"), app.screens);
		// No ad path is saved when the check gets no answer.
		assertNull(SPManager.getADFilePath(context));
	}

	/**
	 * Each launch downloads the next ad not yet cached and opens MainActivity; the cached ones show
	 * in order, 3 s each, then MainActivity opens.
	 */
	@Test
	public void adsDownloadOneALaunchAndShowInOrder() throws Exception {
		List<String> main = Arrays.asList("SplashActivity", "MainActivity", "TabHost05");
		launch();
		// The first launch only downloads and goes on to the home tabs.
		app.run(1000);
		assertEquals(main, screens());
		// The first download is cached as the first ad path.
		assertEquals(RED, colour(SPManager.getADFilePath(context)));
		// From the second launch on, each cached ad shows for 3 s before the next download.
		assertEquals(Arrays.asList(RED, 3000), shown(launch()));
		assertEquals(main, screens());
		assertEquals(GREEN, colour(SPManager.getADFilePath1(context)));
		assertEquals(Arrays.asList(RED, GREEN, 6000), shown(launch()));
		assertEquals(main, screens());
		assertEquals(BLUE, colour(SPManager.getADFilePath2(context)));
		assertEquals(Arrays.asList(RED, GREEN, BLUE, 9000), shown(launch()));
		assertEquals(main, screens());
	}

	/** Skip opens MainActivity at once; a tap on the ad opens its page under its title. */
	@Test
	public void skipOpensMainAndATapOpensTheAdPage() throws Exception {
		launch();
		// Two launches first, so an ad is cached and shows on the third.
		app.run(1000);
		launch();
		app.run(1000);
		app.tap("splash_bn");
		assertEquals(Arrays.asList("SplashActivity", "MainActivity", "TabHost05"), screens());
		launch();
		app.run(1000);
		app.tap("splash_rl");
		assertTrue(app.top() instanceof ADActivity);
		// The ad page's title and address come from the served ad data.
		assertEquals("ACME EVENTS", app.top().getTitle());
		WebView page = (WebView) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.event-site.example", shadowOf(page).getLastLoadedUrl());
	}
}

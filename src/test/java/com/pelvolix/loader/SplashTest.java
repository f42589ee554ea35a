package com.pelvolix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvolix.loader.splash.activities.ADActivity;
import com.pelvolix.loader.splash.activities.SplashActivity;
import com.pelvolix.loader.splash.bean.ADBean;
import com.pelvolix.loader.splash.util.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HostServer;
import standin.SongCatalogue;

/**
 * The splash ads. Its network check asks https://www.baidu.com, which this machine can't answer
 * (no network; the hosts stand-in is http only), so the check fails here: that is the no-answer
 * path. The answer path is run as the check's onResponse runs it: the first ad's bean, adWork.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {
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

	/** Starts the splash and goes on as an answer to its check does; the failed check's MainActivity is dropped. */
	private SplashActivity answered() throws Exception {
		SplashActivity splash = (SplashActivity) app.start(SplashActivity.class);
		for (int i = 0; i < 150 && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null; i++) {
			Thread.sleep(20);
		}
		ADBean bean = new ADBean("ACME EVENTS", "http://www.ad-server.example/", "http://www.event-site.example");
		Field field = SplashActivity.class.getDeclaredField("mAdBean");
		field.setAccessible(true);
		field.set(splash, bean);
		Method adWork = SplashActivity.class.getDeclaredMethod("adWork", ADBean.class);
		adWork.setAccessible(true);
		adWork.invoke(splash, bean);
		return splash;
	}

	/**
	 * The ad colours the splash shows (the placeholder and cross-fades left out), one entry per ad,
	 * until it closes; the last entry is the time it took (ms).
	 */
	private List<Integer> shown(SplashActivity splash) {
		List<Integer> colours = new ArrayList<>();
		int ms = 0;
		for (; !splash.isFinishing() && ms < 15000; ms += 100) {
			View ad = splash.findViewById(R.id.splash_iv);
			if (ad != null && splash.findViewById(R.id.splash_rl).getVisibility() == View.VISIBLE) {
				Bitmap bitmap = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
				ad.draw(new Canvas(bitmap));
				int colour = bitmap.getPixel(ad.getWidth() / 2, ad.getHeight() / 2);
				if (Arrays.asList(RED, GREEN, BLUE).contains(colour) && (colours.isEmpty() || colours.get(colours.size() - 1) != colour)) {
					colours.add(colour);
				}
			}
			app.run(100);
		}
		app.run(500);
		colours.add(ms);
		return colours;
	}

	private static int colour(String file) {
		return BitmapFactory.decodeFile(file).getPixel(0, 0);
	}

	/** The screens the last launch went through. */
	private List<String> launch() {
		return app.screens.subList(app.screens.lastIndexOf("SplashActivity"), app.screens.size());
	}

	/** No answer to the check: MainActivity opens. */
	@Test
	public void noAnswerOpensMainActivity() {
		app.start(SplashActivity.class);
		app.run(2000);
		assertEquals(Arrays.asList("SplashActivity", "MainActivity", "TabHost05"), app.screens);
	}

	/**
	 * Each launch downloads the next ad not yet cached and opens MainActivity; the cached ones show
	 * in order, 3 s each, then MainActivity opens.
	 */
	@Test
	public void adsDownloadOneALaunchAndShowInOrder() throws Exception {
		List<String> main = Arrays.asList("SplashActivity", "MainActivity", "TabHost05");
		answered();
		app.run(1000);
		assertEquals(main, launch());
		assertEquals(RED, colour(SPManager.getADFilePath(context)));
		assertEquals(Arrays.asList(RED, 3000), shown(answered()));
		assertEquals(main, launch());
		assertEquals(GREEN, colour(SPManager.getADFilePath1(context)));
		assertEquals(Arrays.asList(RED, GREEN, 6000), shown(answered()));
		assertEquals(main, launch());
		assertEquals(BLUE, colour(SPManager.getADFilePath2(context)));
		assertEquals(Arrays.asList(RED, GREEN, BLUE, 9000), shown(answered()));
		assertEquals(main, launch());
	}

	/** Skip opens MainActivity at once; a tap on the ad opens its page under its title. */
	@Test
	public void skipOpensMainAndATapOpensTheAdPage() throws Exception {
		answered();
		app.run(1000);
		answered();
		app.run(1000);
		app.tap("splash_bn");
		assertEquals(Arrays.asList("SplashActivity", "MainActivity", "TabHost05"), launch());
		answered();
		app.run(1000);
		app.tap("splash_rl");
		assertTrue(app.top() instanceof ADActivity);
		assertEquals("ACME EVENTS", app.top().getTitle());
		WebView page = (WebView) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.event-site.example", shadowOf(page).getLastLoadedUrl());
	}
}

/*
 * Tests the song catalogue through the app's screens. Before each test a HostServer in a fresh
 * temporary folder is filled by SongCatalogue.write and started. AppDriver then starts
 * StartActivity and lets three seconds pass. The tests tap, type and pick spinner positions, then
 * compare the shown names, MainActivity.alreadyls and the dialogs with the catalogue. Two tests
 * call the initials-range builders of SongUtils and CimovCommon directly.
 */
package com.pelvolix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.ORMLite.main.TabHost05;
import com.pelvolix.loader.Sglist.SongItem;
import com.pelvolix.loader.Sglist.StartActivity;
import com.pelvolix.loader.Sglist.sglist;
import com.pelvolix.loader.Util.CimovCommon;
import com.pelvolix.loader.Util.SongUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.HostServer;
import standin.SongCatalogue;

/** The song catalogue: fetched at start, searched and picked on the four list screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HostServer hosts;
	private final AppDriver app = new AppDriver();

	@Before
	public void startHosts() throws Exception {
		hosts = new HostServer(tmp.getRoot());
		SongCatalogue.write(hosts);
		hosts.start();
	}

	@After
	public void stopHosts() {
		hosts.stop();
		// The toggle test sets this static count to 1. Without the reset, a later test in the same
		// process would still see that song as present.
		sglist.getsgsongnum = 0;
	}

	private void startApp() {
		app.start(StartActivity.class);
		// Three seconds is the time the first test relies on for all four databases to arrive and
		// TabHost05 to be in front.
		app.run(3000);
	}

	/** The names shown in the list idName, without the footer and empty rows. */
	private List<String> names(String idName) {
		ListView list = (ListView) app.view(idName);
		List<String> names = new ArrayList<>();
		// getCount includes the footer views, which follow the data rows, so subtracting
		// getFooterViewsCount leaves only adapter rows. Rows with empty text are padding and are
		// skipped.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_tv)).getText().toString();
			if (name.length() > 0) {
				names.add(name);
			}
		}
		return names;
	}

	private void choose(String spinner, int position) {
		((Spinner) app.view(spinner)).setSelection(position);
		app.run(300);
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startFetchesTheFourDatabases() {
		startApp();
		for (String db : new String[] {"Msong.db", "allcloudsong.db", "newsong.db", "singer.db"}) {
			// Only lengths are compared: each copy under MainActivity.DBFilePath must be exactly
			// as long as the server's file of that name.
			assertEquals(db, new File(hosts.host("www.songdata.example"), db).length(), new File(MainActivity.DBFilePath, db).length());
		}
		assertTrue(app.top() instanceof TabHost05);
	}

	@Test
	public void aDatabaseTheServerLacksIsNotWritten() {
		// With newsong.db gone from the server, the start must leave no file of that name, while
		// Msong.db is still fetched.
		new File(hosts.host("www.songdata.example"), "newsong.db").delete();
		startApp();
		assertFalse(new File(MainActivity.DBFilePath, "newsong.db").exists());
		assertTrue(new File(MainActivity.DBFilePath, "Msong.db").exists());
	}

	@Test
	public void withoutNetworkTheCloudSongsComeFromTheAssetsAndTheListsAskForIt() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		startApp();
		try {
			assertTrue(new File(MainActivity.DBFilePath, "allcloudsong.db").length() > 0);
			assertFalse(new File(MainActivity.DBFilePath, "Msong.db").exists());
			app.tap("th05_search");
			assertTrue(dialogMessage().contains("Please check network!"));
			app.tap("downloadedsong");
			assertEquals(6, names("item04_mylist").size());
		} finally {
			// apknetworkstate is static, so whatever the offline run left in it is put back to 0,
			// even when an assertion above fails.
			ReflectionHelpers.setStaticField(MainActivity.class, "apknetworkstate", 0);
		}
	}

	@Test
	public void titlesFilterByLanguageAndInitialsAndATapTogglesTheSong() {
		startApp();
		app.tap("th05_search");
		assertEquals(12, names("item01_mylist").size());
		// Each spinner position is a filter on the 12 titles. Position 1 keeps 4 of them.
		choose("item01_spinner", 1);
		assertEquals(4, names("item01_mylist").size());
		choose("item01_spinner", 2);
		app.type("item01_et01", "ls");
		assertEquals(java.util.Arrays.asList("Love Story"), names("item01_mylist"));
		app.type("item01_et01", "let");
		assertEquals(java.util.Arrays.asList("Let It Be"), names("item01_mylist"));
		choose("item01_spinner", 4);
		assertEquals(java.util.Arrays.asList("Sukiyaki", "Arirang"), names("item01_mylist"));
		choose("item01_spinner", 5);
		app.type("item01_et01", "the b");
		assertEquals(java.util.Arrays.asList("Let It Be", "Yesterday"), names("item01_mylist"));
		// The first tap on a row adds its song number to MainActivity.alreadyls. A second tap on
		// the same row removes it.
		app.item("item01_mylist", 0);
		assertEquals(2002, MainActivity.alreadyls.get(0).get("value"));
		app.item("item01_mylist", 0);
		assertTrue(MainActivity.alreadyls.isEmpty());

		SongItem onDrive = new SongItem();
		onDrive.setSongNumber(2002);
		// A SongItem numbered 2002 in sglist.getsongList, with the count at 1, makes that song
		// count as downloaded. The tap then only shows the message and picks nothing.
		sglist.getsongList[0] = onDrive;
		sglist.getsgsongnum = 1;
		app.item("item01_mylist", 0);
		assertEquals("The song downloaded !", dialogMessage());
		assertTrue(MainActivity.alreadyls.isEmpty());
	}

	@Test
	public void singersBySexAndRegionThenTheirSongs() {
		startApp();
		app.tap("th05_control");
		assertEquals(10, names("item02_mylist").size());
		choose("item02_spinner", 2);
		assertEquals(java.util.Arrays.asList("Kim Sisters", "Taylor Swift"), names("item02_mylist"));
		choose("item02_spinner", 3);
		assertEquals(java.util.Arrays.asList("Freddie Aguilar", "Ogie Alcasid"), names("item02_mylist"));
		// A tap on a singer replaces the list with that singer's songs. A tap on a song picks it.
		// item02_btBack returns to the two singers of the filter.
		app.item("item02_mylist", 0);
		assertEquals(java.util.Arrays.asList("Anak"), names("item02_mylist"));
		app.item("item02_mylist", 0);
		assertEquals(1001, MainActivity.alreadyls.get(0).get("value"));
		app.tap("item02_btBack");
		assertEquals(2, names("item02_mylist").size());
	}

	@Test
	public void cloudAndNewSongsAreSearchedAndNewOnesPicked() {
		startApp();
		app.tap("downloadedsong");
		// item04_mylist serves both the downloadedsong screen (6 songs) and the item05_search
		// screen (5 songs). Typing one letter keeps the names starting with it.
		assertEquals(6, names("item04_mylist").size());
		app.type("item04_et01", "L");
		assertEquals(java.util.Arrays.asList("Love Story", "Let It Be"), names("item04_mylist"));
		app.back();
		app.tap("item05_search");
		assertEquals(5, names("item04_mylist").size());
		app.type("item04_et01", "Y");
		assertEquals(java.util.Arrays.asList("Yesterday"), names("item04_mylist"));
		app.item("item04_mylist", 0);
		assertEquals(31001, MainActivity.alreadyls.get(0).get("value"));
	}

	@Test
	public void theReservedListShowsEachPickedSong() {
		startApp();
		app.tap("th05_search");
		app.item("item01_mylist", 0);
		// Rows 0 and 3 of the unfiltered title list are picked. The reserved list keeps them in
		// that order, so row 1 is Love Story by Taylor Swift.
		app.item("item01_mylist", 3);
		app.tap("th01_control");
		ListView list = (ListView) app.view("already_mylist");
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Love Story", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals("Taylor Swift", ((TextView) row.findViewById(R.id.tvSinger)).getText().toString());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		startApp();
		String[][] buttons = {{"th05_search", "TabHost01"}, {"th05_control", "TabHost02"}, {"cloudmidi", "TabHost03"},
				{"downloadedsong", "TabHost04"}, {"item05_search", "TabHost06"}, {"manuals", "pdfview"}};
		for (String[] button : buttons) {
			app.tap(button[0]);
			assertEquals(button[1], app.top().getClass().getSimpleName());
			// finish followed by a 300 ms run lets AppDriver drop the finished screen and resume
			// the home screen before the next button.
			app.top().finish();
			app.run(300);
		}
		app.tap("video");
		// With no video present the button gives a dialog instead of a screen. Back on the home
		// screen shows a toast asking for a second press.
		assertEquals("NO File!", dialogMessage());
		app.back();
		assertEquals("\n\nRe-press Exit APP", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initialsSearchMatchesTheCatalogueCode() {
		int love = sglist.getsongsort("Love Story");
		String range = new SongUtils().RetNameSeekCodea("LS");
		// Non-digits become spaces, so a range text such as "x >= 120 and x < 180" splits into 120
		// and 180: the inclusive low bound and the exclusive high bound.
		String[] bounds = range.replaceAll("[^0-9 ]", " ").trim().split("\\s+");
		assertTrue(love >= Integer.parseInt(bounds[0]) && love < Integer.parseInt(bounds[1]));
		String[] one = new SongUtils().RetNameSeekCodea("L").replaceAll("[^0-9 ]", " ").trim().split("\\s+");
		// For the single initial L, La Bamba must be at or above the low bound, and Yesterday at
		// or above the high bound, past the L range.
		assertTrue(sglist.getsongsort("La Bamba") >= Integer.parseInt(one[0]) && sglist.getsongsort("Yesterday") >= Integer.parseInt(one[1]));
	}

	@Test
	public void aStalledServerDoesNotHoldTheStart() throws Exception {
		// the song-data server takes each request and never answers, until it lets go after 20 s
		java.net.ServerSocket stalled = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		// A CopyOnWriteArrayList is used because the accept thread adds sockets while letGo may
		// iterate them on another thread.
		List<java.net.Socket> held = new java.util.concurrent.CopyOnWriteArrayList<>();
		new Thread(() -> {
			try {
				while (true) {
					// accept blocks until a client connects. Closing the server socket makes it
					// throw, which ends this loop.
					held.add(stalled.accept());
				}
			} catch (java.io.IOException e) {
				// let go
			}
		}).start();
		Runnable letGo = () -> {
			try {
				stalled.close();
				for (java.net.Socket s : held) {
					s.close();
				}
			} catch (java.io.IOException e) {
				// already closed
			}
		};
		java.util.concurrent.Executors.newSingleThreadScheduledExecutor().schedule(letGo, 20, java.util.concurrent.TimeUnit.SECONDS);
		System.setProperty("http.proxyPort", "" + stalled.getLocalPort());
		startApp();
		// startApp gives the app about three seconds, well under the 20 s delay. A socket still
		// open proves the home screen came up while the requests went unanswered.
		assertFalse("the start waited for the server to let go", stalled.isClosed());
		assertTrue(app.top() instanceof TabHost05);
		// Closing now frees the accept thread and the held sockets without waiting for the
		// scheduled close.
		letGo.run();
	}

	@Test
	public void anEmptyRowBelowTheSingersIsNoSinger() {
		startApp();
		app.tap("th05_control");
		app.item("item02_mylist", 150); // a padding row below the 10 singers
		// After the padding row is tapped the 10 singers are still listed, so no singer's songs
		// were opened.
		assertEquals(10, names("item02_mylist").size());
	}

	/** Six letters after the first (a name of seven) still give a range holding that code. */
	@Test
	public void initialsSearchOfSevenLetters() {
		int code = sglist.getsongsort("A Boy Can Do Every Fine");
		// The same seven initials go through three range builders. Each resulting range must hold
		// the code of the seven-word title.
		String[] ranges = {new SongUtils().RetNameSeekCode("XABCDEF", 0), new CimovCommon(0).RetNameSeekCode("XABCDEF", 0),
				new CimovCommon(0).RetNameSeekCodea("XABCDEF")};
		for (String range : ranges) {
			String[] bounds = range.replaceAll("[^0-9 ]", " ").trim().split("\\s+");
			assertTrue(range, code >= Integer.parseInt(bounds[0]) && code < Integer.parseInt(bounds[1]));
		}
	}

	@Test
	public void cloudSongsSearchClosesTheCursorItReplaces() {
		startApp();
		app.tap("downloadedsong");
		// The cursor is read by reflection before the search, so the one the search replaces can
		// be checked afterwards.
		android.database.Cursor all = ReflectionHelpers.getField(app.top(), "tDbCursor");
		app.type("item04_et01", "L");
		assertTrue(all.isClosed());
		assertEquals(java.util.Arrays.asList("Love Story", "Let It Be"), names("item04_mylist"));
	}
}

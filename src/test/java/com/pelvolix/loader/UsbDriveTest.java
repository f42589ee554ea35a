/*
 * Robolectric tests of the app's USB drive jobs. ShadowDriveConnection shadows
 * UsbDeviceConnection, so drive traffic lands in a FAT image file, and a HostServer serves
 * catalogue and media files from target/hosts. Most tests start the app from StartActivity, tap
 * through screens with AppDriver and answer the job's dialogs. They then read the image back with
 * mtools and compare it with the served bytes, or parse SgList.dat with sglist.readsglist. Drive
 * roots and the song list live in static fields that outlive a test, so newProcess clears them
 * before and after each one. Failure tests remove a served file or write-protect the drive.
 */
package com.pelvolix.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvolix.loader.ORMLite.main.AlreadyActivity;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.ORMLite.main.TabHost01;
import com.pelvolix.loader.ORMLite.main.TabHost03;
import com.pelvolix.loader.ORMLite.main.TabHost05;
import com.pelvolix.loader.ORMLite.main.TabHost06;
import com.pelvolix.loader.Sglist.StartActivity;
import com.pelvolix.loader.Sglist.sglist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.HostServer;
import standin.SongCatalogue;

/** The USB drive jobs (issue 4), each from the app's start, reading the drive image back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDriveConnection.class)
public class UsbDriveTest {
	/**
	 * Every plugIn(IMAGE, true) formats this file anew, so each such test starts on an empty
	 * drive.
	 */
	private static final File IMAGE = new File("target/usb-test.img");
	private HostServer hosts;

	/** As in a new process: no drive root, no song list and no song database open. */
	private static void newProcess() {
		// Six screens hold the same static root; if it were left set, a later test would begin
		// with the previous test's drive root.
		MainActivity.cFolder = AlreadyActivity.cFolder = TabHost01.cFolder = null;
		TabHost03.cFolder = TabHost05.cFolder = TabHost06.cFolder = null;
		// Zeroing the count empties the song list; tSongDb1 is private, so it is cleared by
		// reflection.
		sglist.getsgsongnum = 0;
		ReflectionHelpers.setStaticField(sglist.class, "tSongDb1", null);
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
		hosts = new HostServer(new File("target/hosts"));
		SongCatalogue.write(hosts);
		hosts.start();
	}

	@After
	public void tearDown() {
		hosts.stop();
		newProcess();
	}

	/**
	 * With drive true, a freshly formatted image is plugged in before the app starts, so startup
	 * finds it; with false, whatever is plugged stays as it is. The run(3000) lets the start
	 * screen reach TabHost05.
	 */
	private static AppDriver start(boolean drive) throws Exception {
		if (drive) {
			ShadowDriveConnection.plugIn(IMAGE, true);
		}
		AppDriver app = new AppDriver();
		app.start(StartActivity.class);
		app.run(3000);
		return app;
	}

	private static String message(AppDriver app) {
		// The empty-string prefix turns a null message into the text "null" instead of throwing;
		// the cast throws if the front dialog is not an AlertDialog.
		return "" + shadowOf((AlertDialog) app.dialog()).getMessage();
	}

	/** Presses OK on the dialog in front and waits for the next dialog; returns its message. */
	private static String confirm(AppDriver app) {
		AlertDialog asked = (AlertDialog) app.dialog();
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits while the answered dialog or a progress dialog is still in front, for at most 50
		// rounds of run(200), so up to 10 s of app time.
		for (int i = 0; i < 50 && (app.dialog() == asked || app.dialog() instanceof ProgressDialog); i++) {
			app.run(200);
		}
		return message(app);
	}

	private byte[] served(String host, String name) throws Exception {
		// hosts.host gives the folder served for that host name, so this is the exact file the app
		// downloaded.
		return Files.readAllBytes(new File(hosts.host(host), name).toPath());
	}

	private static List<Integer> songsOnDrive() throws Exception {
		sglist.readsglist(ShadowDriveConnection.read("songs/SgList.dat"));
		List<Integer> numbers = new ArrayList<>();
		for (int i = 0; i < sglist.getsgsongnum; i++) {
			numbers.add(sglist.getsongList[i].getSongNumber());
		}
		// The numbers are sorted, so the check does not depend on the order records take in the
		// file.
		Collections.sort(numbers);
		return numbers;
	}

	private static List<Integer> dload() {
		// DLoad.db under DBFilePath lists the downloaded songs; ordering by idx makes the list
		// comparable.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.DBFilePath + "/DLoad.db", null, SQLiteDatabase.OPEN_READONLY);
		List<Integer> numbers = new ArrayList<>();
		try (Cursor c = db.rawQuery("select idx from songlist order by idx", null)) {
			while (c.moveToNext()) {
				numbers.add(c.getInt(0));
			}
		}
		db.close();
		return numbers;
	}

	@Test
	public void startOnDriveWithoutSongsThenWithoutDrive() throws Exception {
		AppDriver app = start(true);
		assertTrue(app.top() instanceof TabHost05);
		// A drive with no song list still gives a root: this toast, a count of 0 and an empty
		// DLoad.
		assertTrue(ShadowToast.showedToast("get root! USB device no songs!"));
		// This is an identity check: TabHost05 holds the very root object that MainActivity holds.
		assertTrue(TabHost01.cFolder != null && TabHost05.cFolder == MainActivity.cFolder);
		assertEquals(0, sglist.getsgsongnum);
		assertEquals(Collections.emptyList(), dload());

		ShadowDriveConnection.pullOut();
		// Started again with the drive pulled, the app still reaches TabHost05, with no root set.
		app = start(false);
		assertEquals(Arrays.asList("StartActivity", "MainActivity", "TabHost05"), app.screens);
		assertNull(TabHost01.cFolder);
	}

	@Test
	public void addToUsbFromTitlesThenStartAgainOnThatDrive() throws Exception {
		AppDriver app = start(true);
		app.tap("th05_search");
		app.item("item01_mylist", 0); // 1001 Anak
		app.item("item01_mylist", 3); // 2001 Love Story
		app.tap("addtousb");
		assertEquals("Download to usb ?", message(app));
		assertEquals("Download success!", confirm(app));
		// Each song lands in songs/<number / 1000>/, so 1001 goes to songs/1 and 2001 goes to
		// songs/2.
		assertArrayEquals(served("www.mediastore.example", "1001.mp4"), ShadowDriveConnection.read("songs/1/1001.mp4"));
		assertArrayEquals(served("www.mediastore.example", "2001.mp4"), ShadowDriveConnection.read("songs/2/2001.mp4"));
		// The downloaded copy under DBFilePath is removed once it is on the drive.
		assertFalse(new File(MainActivity.DBFilePath, "1001.mp4").exists());
		assertEquals(Arrays.asList(1001, 2001), dload());
		assertEquals(Arrays.asList(1001, 2001), songsOnDrive());

		// the app started anew on that drive reads the songs back and marks them downloaded
		newProcess();
		// fresh false keeps the image as the first run left it, with both songs and SgList.dat.
		ShadowDriveConnection.plugIn(IMAGE, false);
		app = new AppDriver();
		app.start(StartActivity.class);
		app.run(3000);
		assertTrue(ShadowToast.showedToast("get root success!"));
		// Both songs are read back from the drive's SgList.dat during startup.
		assertEquals(2, sglist.getsgsongnum);
		assertEquals("Anak", sglist.getsongList[0].getTitle());
		assertEquals(Arrays.asList(1001, 2001), dload());
		app.tap("th05_search");
		app.item("item01_mylist", 3);
		// Picking a song already on the drive brings up this message instead of selecting it, so
		// alreadyls stays empty.
		assertEquals("The song downloaded !", message(app));
		assertTrue(MainActivity.alreadyls.isEmpty());
	}

	@Test
	public void addToUsbFromNewSongsAndReservedListKeepsOldSongs() throws Exception {
		AppDriver app = start(true);
		app.tap("item05_search");
		app.tap("addtousb");
		assertEquals("Please select songs.", message(app));
		app.item("item04_mylist", 1); // 3001 Bamboleo
		app.tap("addtousb");
		assertEquals("Download success!", confirm(app));
		assertArrayEquals(served("songs.example", "3001.mp4"), ShadowDriveConnection.read("songs/3/3001.mp4"));

		app.item("item04_mylist", 2); // 27001 Sukiyaki
		// th04_control opens AlreadyActivity, whose control_next2 runs the download for the picked
		// song 27001.
		app.tap("th04_control");
		assertTrue(app.top() instanceof AlreadyActivity);
		app.tap("control_next2");
		assertEquals("Download success!", confirm(app));
		assertArrayEquals(served("www.songserver.example", "27001.mp4"), ShadowDriveConnection.read("songs/27/27001.mp4"));
		// The second job keeps 3001 from the first job, both in the drive's list and in DLoad.
		assertEquals(Arrays.asList(3001, 27001), songsOnDrive());
		assertEquals(Arrays.asList(3001, 27001), dload());
	}

	@Test
	public void songsGoIntoAFolderPerThousand() throws Exception {
		// two songs of the served catalogue whose numbers fall at the rule's edges
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(hosts.host("www.songdata.example"), "Msong.db").getPath(), null, 0);
		for (int n : new int[] {999, 12345}) {
			ContentValues cv = new ContentValues();
			cv.put("idx", n);
			cv.put("lang", 0);
			cv.put("name", "Song " + n);
			cv.put("singername", "Singer");
			db.insert("songlist", null, cv);
			Files.write(new File(hosts.host("www.songserver.example"), n + ".mp4").toPath(), ("media " + n).getBytes());
		}
		db.close();
		AppDriver app = start(true);
		app.tap("th05_search");
		app.tap("th01_control");
		// The picked songs go straight into the static alreadyls as Integer values instead of
		// being tapped on a list.
		for (int n : new int[] {999, 12345}) {
			Map<String, Object> m = new HashMap<>();
			m.put("value", n);
			MainActivity.alreadyls.add(m);
		}
		app.tap("control_next2");
		assertEquals("Download success!", confirm(app));
		// 999 / 1000 is 0, so the file goes to songs/0; 12345 / 1000 is 12, so it goes to
		// songs/12. The folder is the integer quotient.
		assertEquals("media 999", new String(ShadowDriveConnection.read("songs/0/999.mp4")));
		assertEquals("media 12345", new String(ShadowDriveConnection.read("songs/12/12345.mp4")));
	}

	@Test
	public void songListLayoutWrittenAndReadBack() throws Exception {
		File dir = new File("target/sglist-test");
		dir.mkdirs();
		Files.copy(new File(hosts.host("www.songdata.example"), "Msong.db").toPath(), new File(dir, "Msong.db").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// DBFilePath points at the copy, so sglist reads Msong.db and writes SgList.dat there.
		MainActivity.DBFilePath = dir.getPath();
		List<Map<String, Object>> picked = new ArrayList<>();
		Map<String, Object> m = new HashMap<>();
		m.put("value", 27001);
		picked.add(m);
		sglist.getsongdata(picked); // an old song, already on the drive
		sglist.createsglist();
		// After copylist, the second createsglist writes three records: 27001 from the first round
		// plus the two new ones.
		sglist.copylist();
		picked.clear();
		for (int n : new int[] {2002, 1001}) {
			m = new HashMap<>();
			m.put("value", n);
			picked.add(m);
		}
		sglist.getsongdata(picked); // two new ones
		sglist.createsglist();
		byte[] b = Files.readAllBytes(new File(MainActivity.DBFilePath, "SgList.dat").toPath());
		ByteBuffer f = ByteBuffer.wrap(b);
		byte sum = 0;
		for (int i = 0; i < 20; i++) {
			// Byte 1 holds the sum of header bytes 0 to 19 other than itself, added as bytes, so
			// it wraps modulo 256.
			sum += i == 1 ? 0 : b[i];
		}
		assertEquals((byte) 0xEC, b[0]);
		assertEquals(sum, b[1]);
		// ByteBuffer reads big-endian: 3 songs as a short at offset 2, then a header length of 20
		// as an int at offset 4.
		assertEquals(3, f.getShort(2));
		assertEquals(20, f.getInt(4));
		// records: number (3 bytes), country, title, tab, singer, tab, tab, tab
		int[] sizes = {9 + 11 + 8, 4 + 15 + 8, 8 + 12 + 8};
		int context = f.getInt(8);
		assertEquals(32, context); // (3*3 + 20) rounded up to the next multiple of 4
		// From offset 20 come three 3-byte big-endian record offsets from context: 0, then 28 at
		// bytes 23 to 25, then 55, whose low byte is b[28].
		assertEquals(sizes[0], (b[23] & 0xff) << 16 | (b[24] & 0xff) << 8 | (b[25] & 0xff));
		assertEquals(sizes[0] + sizes[1], b[28] & 0xff);
		// The record number fills the top three bytes of the int, hence >>> 8, and the fourth byte
		// is the country.
		assertEquals(2002, f.getInt(context) >>> 8);
		assertEquals(0, b[context + 3]);
		assertEquals("Let It Be\tThe Beatles\t\t\t", new String(b, context + 4, 24));
		assertEquals(27001, f.getInt(context + sizes[0] + sizes[1]) >>> 8);
		assertEquals(27, b[context + sizes[0] + sizes[1] + 3]);
		int numbers = f.getInt(12);
		// Records end at 32 + 28 + 27 + 28 = 115; 115 / 4 * 4 + 4 gives 116, the start of the
		// number table.
		assertEquals((context + sizes[0] + sizes[1] + sizes[2]) / 4 * 4 + 4, numbers);
		// by number: 1001 (record 1), 2002 (record 0), 27001 (record 2)
		int[][] byNumber = {{1001, 1}, {2002, 0}, {27001, 2}};
		for (int i = 0; i < 3; i++) {
			// Entries are 5 bytes each, a 3-byte number then a 2-byte record index, sorted by
			// number.
			assertEquals(byNumber[i][0], f.getInt(numbers + i * 5) >>> 8);
			assertEquals(byNumber[i][1], f.getShort(numbers + i * 5 + 3));
		}
		// The next table starts at (116 + 15) / 4 * 4 + 4 = 132, past three 5-byte entries.
		assertEquals((numbers + 15) / 4 * 4 + 4, f.getInt(16));
		assertEquals(4 * 29, f.getInt(f.getInt(16)));
		assertEquals("UUU", new String(b, b.length - 3, 3));

		sglist.getsgsongnum = 0;
		sglist.readsglist(b);
		assertEquals(3, sglist.getsgsongnum);
		// Songs are read back in record order (2002, 1001, 27001), not by number.
		String[] titles = {"Let It Be", "Anak", "Sukiyaki"};
		String[] singers = {"The Beatles", "Freddie Aguilar", "Kyu Sakamoto"};
		int[] countries = {0, 6, 27};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], sglist.getsongList[i].getTitle());
			assertEquals(singers[i], sglist.getsongList[i].getSongSinger());
			assertEquals(countries[i], sglist.getsongList[i].getCountry());
		}
		assertEquals(27001, sglist.getsongList[2].getSongNumber());
	}

	@Test
	public void cloudMidiCopiesTheFourFilesThenSaysUpToDate() throws Exception {
		AppDriver app = start(true);
		app.tap("cloudmidi");
		assertTrue(app.top() instanceof TabHost03);
		app.tap("th03_control");
		ok(app, "Downloading MIDI to usb?");
		assertTrue(shows(app, "Midi downloaded!"));
		// Each pair is the served name and the name the file gets under midi/ on the drive.
		String[][] files = {{"230midisglist.dat", "sglist.dat"}, {"230midisgmsg.dat", "sgmsg.dat"},
				{"230midisgmusic.dat", "sgmusic.dat"}, {"midisongsbook.pdf", "songsbook.pdf"}};
		for (String[] file : files) {
			// The drive name is the assertion message, so a failure tells which of the four files
			// differs.
			assertArrayEquals(file[1], served("www.songfiles.example", file[0]), ShadowDriveConnection.read("midi/" + file[1]));
		}
		app.tap("th03_control");
		assertTrue(shows(app, "download Success!"));
	}

	@Test
	public void preDownloadPutsTheSongListPdfOnTheDriveAndReplacesIt() throws Exception {
		AppDriver app = start(true);
		app.tap("pre_download");
		assertEquals("Download success!", confirm(app));
		assertArrayEquals(served("www.songstore.example", "allcloudsonglist.pdf"), ShadowDriveConnection.read("songlist/songlist.pdf"));
		// a changed list on the server replaces the one on the drive
		File pdf = new File(hosts.host("www.songstore.example"), "allcloudsonglist.pdf");
		// Arrays.copyOf pads with 16 zero bytes, so the served list changes in both length and
		// content.
		Files.write(pdf.toPath(), Arrays.copyOf(Files.readAllBytes(pdf.toPath()), (int) pdf.length() + 16));
		app.tap("pre_download");
		assertEquals("Download success!", confirm(app));
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), ShadowDriveConnection.read("songlist/songlist.pdf"));
	}

	@Test
	public void pullingTheDriveOutClearsEveryRoot() throws Exception {
		AppDriver app = start(true);
		assertTrue(AlreadyActivity.cFolder != null);
		ShadowDriveConnection.pullOut();
		// The 300 ms lets the detach broadcast reach the app before the checks.
		app.run(300);
		assertEquals("USB device has pulled out!", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.cFolder == null && AlreadyActivity.cFolder == null && TabHost01.cFolder == null);
		assertTrue(TabHost03.cFolder == null && TabHost05.cFolder == null && TabHost06.cFolder == null);
		app.tap("th05_search");
		app.item("item01_mylist", 0);
		app.tap("addtousb");
		// With the roots cleared, addtousb reports no device instead of asking to download.
		assertEquals("No USB device detected ?", message(app));
	}

	@Test
	public void reservedListJobFailsOnAMissingSongThenOnAWriteProtectedDrive() throws Exception {
		AppDriver app = start(true);
		app.tap("th05_search");
		app.tap("th01_control");
		File media = new File(hosts.host("www.songserver.example"), "1001.mp4");
		byte[] bytes = Files.readAllBytes(media.toPath());
		// With 1001 no longer served, the first pass fails on the download; the second pass serves
		// it again and write-protects the drive, so it fails on the write.
		media.delete();
		for (int run = 0; run < 2; run++) {
			MainActivity.alreadyls.addAll(picked(1001));
			app.tap("control_next2");
			fails(app, "Download to usb ?");
			Files.write(media.toPath(), bytes);
			ShadowDriveConnection.writeProtect(true);
		}
		// the song not copied is kept for the next try
		assertArrayEquals(bytes, Files.readAllBytes(new File(MainActivity.DBFilePath, "1001.mp4").toPath()));
	}

	@Test
	public void startReadsASongListLargerThanOneRead() throws Exception {
		// 2200 songs of four 120-byte fields: a list of more than 1 MiB, the size of a read
		java.io.ByteArrayOutputStream list = new java.io.ByteArrayOutputStream();
		// The header holds 0xEC, a zero byte 1, 2200 as a big-endian short (0x08, 0x98), an int 20
		// for the header length and an int 20 where the records start.
		list.write(new byte[] {(byte) 0xEC, 0, 2200 >> 8, (byte) 2200, 0, 0, 0, 20, 0, 0, 0, 20});
		list.write(new byte[8]);
		for (int n = 1; n <= 2200; n++) {
			list.write(new byte[] {0, (byte) (n >> 8), (byte) n, 0});
			for (int field = 0; field < 4; field++) {
				// Four fields of 120 characters plus a tab, with the 4-byte head, make 488 bytes
				// per song; 2200 songs and the 20-byte header come to 1,073,620 bytes.
				list.write((title(n) + "\t").getBytes());
			}
		}
		File dat = new File("target/SgList-large.dat");
		Files.write(dat.toPath(), list.toByteArray());
		ShadowDriveConnection.plugIn(IMAGE, true);
		ShadowDriveConnection.mtools("mmd", "::songs");
		ShadowDriveConnection.mtools("mcopy", dat.getPath(), "::songs/SgList.dat");
		// start(false) is used because start(true) would format the image and lose the list just
		// copied.
		start(false);
		assertTrue(ShadowToast.showedToast("get root success!"));
		assertTrue(sglist.getsgsongnum > 2000);
		for (int n : new int[] {1, 2000}) {
			assertEquals(n, sglist.getsongList[n - 1].getSongNumber());
			assertEquals(title(n), sglist.getsongList[n - 1].getTitle());
		}
	}

	/** The showing dialog that says said, or null. */
	private static AlertDialog showing(String said) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dismissed dialogs, so only the ones still showing count;
			// the "" + prefix keeps a null message from throwing.
			if (d.isShowing() && d instanceof AlertDialog && said.equals("" + shadowOf((AlertDialog) d).getMessage())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static String title(int n) {
		// Pads with x and cuts to exactly 120 characters, e.g. "Song 7 " followed by 113 x.
		return ("Song " + n + " " + "x".repeat(120)).substring(0, 120);
	}

	/** Waits up to ten seconds for a dialog that says said; true when it shows. */
	private static boolean shows(AppDriver app, String said) {
		for (int i = 0; i < 50 && showing(said) == null; i++) {
			app.run(200);
		}
		return showing(said) != null;
	}

	/** Waits for the dialog that says said and presses its OK. */
	private static void ok(AppDriver app, String said) {
		assertTrue(said, shows(app, said));
		// The assert comes first, so a missing dialog fails with its text rather than a
		// NullPointerException.
		showing(said).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Presses OK on the dialog asking and waits for the failure toast; no success said, the progress gone. */
	private static void fails(AppDriver app, String asking) {
		// The count taken before OK lets the loop see when a new toast has been shown.
		int toasts = ShadowToast.shownToastCount();
		ok(app, asking);
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) {
			app.run(200);
		}
		assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs owned by the screen on top are judged, so other screens' earlier
			// dialogs are left out.
			if (d.getOwnerActivity() == app.top()) { // the job's screen's dialogs
				String said = ("" + shadowOf((AlertDialog) d).getMessage()).toLowerCase();
				// No progress dialog may still show, and no lowercased message may end in
				// "success!" or "downloaded!".
				assertFalse(said, d instanceof ProgressDialog && d.isShowing() || said.matches(".*(success|downloaded)!"));
			}
		}
	}

	@Test
	public void addToUsbFromTitlesFailsOnASongNotServedOrADriveThatRefusesWrites() throws Exception {
		AppDriver app = start(true);
		app.tap("th05_search");
		File media = new File(hosts.host("www.mediastore.example"), "1001.mp4");
		byte[] served = Files.readAllBytes(media.toPath());
		media.delete();
		app.item("item01_mylist", 0); // 1001 Anak
		app.tap("addtousb");
		fails(app, "Download to usb ?");
		Files.write(media.toPath(), served);
		// Second failure: the file is served again, but the drive refuses writes.
		ShadowDriveConnection.writeProtect(true);
		app.item("item01_mylist", 0);
		app.tap("addtousb");
		fails(app, "Download to usb ?");
		// The downloaded file stays under DBFilePath after the failed copy.
		assertTrue(new File(MainActivity.DBFilePath, "1001.mp4").exists());
	}

	@Test
	public void cloudMidiFailsOnAFileNotServedOrADriveThatRefusesWrites() throws Exception {
		AppDriver app = start(true);
		app.tap("cloudmidi");
		File msg = new File(hosts.host("www.songfiles.example"), "230midisgmsg.dat");
		byte[] served = Files.readAllBytes(msg.toPath());
		msg.delete();
		app.tap("th03_control");
		fails(app, "Downloading MIDI to usb?");
		Files.write(msg.toPath(), served);
		ShadowDriveConnection.writeProtect(true);
		app.tap("th03_control");
		fails(app, "Downloading MIDI to usb?");
	}

	@Test
	public void cloudMidiLeavesAFileOfTheSameNameInTheRootAlone() throws Exception {
		ShadowDriveConnection.plugIn(IMAGE, true);
		File own = new File("target/sglist.dat");
		Files.write(own.toPath(), "the user's own file".getBytes());
		// A file named like one of the MIDI files sits in the drive's root before the app starts.
		ShadowDriveConnection.mtools("mcopy", own.getPath(), "::sglist.dat");
		AppDriver app = start(false);
		app.tap("cloudmidi");
		app.tap("th03_control");
		ok(app, "Downloading MIDI to usb?");
		assertTrue(shows(app, "Midi downloaded!"));
		assertEquals("the user's own file", new String(ShadowDriveConnection.read("sglist.dat")));
		assertArrayEquals(served("www.songfiles.example", "230midisglist.dat"), ShadowDriveConnection.read("midi/sglist.dat"));
	}

	/** The catalogue's Msong.db copied to a folder of its own, with these rows (idx, lang, name, singer) added. */
	private SQLiteDatabase songDb(Object[]... rows) throws Exception {
		File dir = new File("target/sglist-test");
		dir.mkdirs();
		File db = new File(dir, "Msong.db");
		// REPLACE_EXISTING restores the plain catalogue on each call, dropping rows an earlier
		// test added.
		Files.copy(new File(hosts.host("www.songdata.example"), "Msong.db").toPath(), db.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		MainActivity.DBFilePath = dir.getPath();
		SQLiteDatabase songs = SQLiteDatabase.openDatabase(db.getPath(), null, 0);
		for (Object[] row : rows) {
			songs.execSQL("insert into songlist (idx, lang, name, singername) values (?, ?, ?, ?)", row);
		}
		// The database is returned open, and callers close it before sglist reads the file.
		return songs;
	}

	/**
	 * Each number becomes a map under the key value, the shape that alreadyls and getsongdata
	 * take.
	 */
	private static List<Map<String, Object>> picked(int... numbers) {
		List<Map<String, Object>> picked = new ArrayList<>();
		for (int n : numbers) {
			Map<String, Object> m = new HashMap<>();
			m.put("value", n);
			picked.add(m);
		}
		return picked;
	}

	/**
	 * Names are written as their bytes (non-ASCII, and cut at a character past 127 bytes), a song
	 * not in the table keeps its number without names, and titles sharing a first byte are ordered.
	 */
	@Test
	public void songListNamesInBytesAndASongNotInTheTable() throws Exception {
		String longName = String.join("", Collections.nCopies(130, "a"));
		songDb(new Object[] {50001, 0, "\u611b\u60c5", "Caf\u00e9"}, new Object[] {50002, 0, "\u611b\u4eba", longName}).close();
		// 59999 has no row in songlist, so it is written with empty names.
		sglist.getsongdata(picked(50001, 50002, 59999));
		sglist.createsglist();
		byte[] b = Files.readAllBytes(new File(MainActivity.DBFilePath, "SgList.dat").toPath());
		sglist.readsglist(b);
		assertEquals(3, sglist.getsgsongnum);
		// The 130-byte singer comes back as 127 bytes, hence longName.substring(3).
		String[][] names = {{"\u611b\u60c5", "Caf\u00e9"}, {"\u611b\u4eba", longName.substring(3)}, {"", ""}};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i][0], sglist.getsongList[i].getTitle());
			assertEquals(names[i][1], sglist.getsongList[i].getSongSinger());
		}
		assertEquals(59999, sglist.getsongList[2].getSongNumber());
		// the title pairs of language 0 (4-byte key, 2-byte locate) in title order: 50002, 50001, the unnamed one
		ByteBuffer f = ByteBuffer.wrap(b);
		int pairs = f.getInt(16) + f.getInt(f.getInt(16)) + 67 * 4;
		for (int i = 0; i < 3; i++) {
			// Each pair is 6 bytes, a 4-byte key then the 2-byte record index: records 1, 0 and 2,
			// that is 50002, 50001 and 59999.
			assertEquals(new int[] {1, 0, 2}[i], f.getShort(pairs + i * 6 + 4));
		}
	}

	/** More than 512 songs of one language (the list allows 5001) are all written. */
	@Test
	public void songListOfManySongsInOneLanguage() throws Exception {
		// There are 513 songs, one past 512, all in language 1.
		int[] numbers = new int[513];
		SQLiteDatabase songs = songDb();
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = 60000 + i;
			songs.execSQL("insert into songlist (idx, lang, name, singername) values (?, 1, ?, 'Singer')", new Object[] {numbers[i], "Song " + i});
		}
		songs.close();
		sglist.getsongdata(picked(numbers));
		sglist.createsglist();
		sglist.readsglist(Files.readAllBytes(new File(MainActivity.DBFilePath, "SgList.dat").toPath()));
		assertEquals(513, sglist.getsgsongnum);
		assertEquals("Song 512", sglist.getsongList[512].getTitle());
	}

	@Test
	public void preDownloadThatFailsSaysSo() throws Exception {
		File pdf = new File(hosts.host("www.songstore.example"), "allcloudsonglist.pdf");
		byte[] list = Files.readAllBytes(pdf.toPath());
		pdf.delete();
		AppDriver app = start(true);
		app.tap("pre_download");
		fails(app, "Download to usb ?"); // the list is not served
		Files.write(pdf.toPath(), list);
		ShadowDriveConnection.writeProtect(true);
		app.tap("pre_download");
		fails(app, "Download to usb ?"); // its folder can't be made
		// a drive that has the folder but can't take the file
		newProcess();
		ShadowDriveConnection.plugIn(IMAGE, true);
		// The songlist folder is made with mtools, so only the file write can fail.
		ShadowDriveConnection.mtools("mmd", "::songlist");
		app = start(false);
		// Write protection comes after startup, so reading the drive at start is not affected.
		ShadowDriveConnection.writeProtect(true);
		app.tap("pre_download");
		fails(app, "Download to usb ?");
	}

	@Test
	public void newSongsThatFailSaySoAndKeepTheirFiles() throws Exception {
		AppDriver app = start(true);
		app.tap("item05_search");
		app.item("item04_mylist", 3); // 31001 Yesterday
		app.tap("addtousb");
		showing("Download to usb ?").cancel(); // a cancelled question keeps the selection
		app.run(300);
		// The cancelled question left the one picked song in alreadyls.
		assertEquals(1, MainActivity.alreadyls.size());
		ShadowDriveConnection.writeProtect(true);
		app.tap("addtousb");
		fails(app, "Download to usb ?"); // the folder songs can't be made
		// The downloaded file stays under DBFilePath when the drive refuses it.
		assertTrue(new File(MainActivity.DBFilePath, "31001.mp4").exists());
		ShadowDriveConnection.writeProtect(false);
		app.item("item04_mylist", 3);
		app.tap("addtousb");
		assertEquals("Download success!", confirm(app));

		File served = new File(hosts.host("songs.example"), "31002.mp4");
		byte[] media = Files.readAllBytes(served.toPath());
		served.delete();
		app.item("item04_mylist", 4); // 31002 Ikaw
		app.tap("addtousb");
		fails(app, "Download to usb ?"); // the song is not served
		Files.write(served.toPath(), media);
		ShadowDriveConnection.writeProtect(true);
		app.item("item04_mylist", 4);
		app.tap("addtousb");
		fails(app, "Download to usb ?"); // its folder songs/31 is there, the file can't be made
		assertTrue(new File(MainActivity.DBFilePath, "31002.mp4").exists());
	}
}

package com.pelvolix.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvolix.loader.ORMLite.main.AlreadyActivity;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.ORMLite.main.RemoteActivity;
import com.pelvolix.loader.Sglist.StartActivity;
import com.pelvolix.loader.Util.CimovNet;
import com.pelvolix.loader.Util.CimovUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.PlayerStandIn;

/** The player link (issue 5): the app, started as the README does, against the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final PlayerStandIn player = new PlayerStandIn();
	private AppDriver app;

	@Before
	public void linkUp() throws Exception {
		player.start();
		wifi(SupplicantState.COMPLETED);
		MainActivity.tCimovPlayStatus = 1;	// the code's start values (other tests may have moved them)
		MainActivity.tCimovMuteFlag = 0;
		MainActivity.tVolVal = 10;
		MainActivity.tToneVal = 6;
		MainActivity.tXuanLvVal = 8;
		MainActivity.tGaoYingVal = 8;
		app = new AppDriver();
		app.start(StartActivity.class);
		// Allows up to twenty real seconds for the first link to open.
		until(() -> player.connections() == 1 && MainActivity.tCimovNet.RetConnectFlag() > 0, 20);
	}

	@After
	public void linkDown() {
		player.stop();
	}

	private static void wifi(SupplicantState state) {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSupplicantState(state);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
	}

	/** Lets the app run until the condition holds, at most that many real seconds. */
	private void until(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + 1000L * seconds;
		// The condition is checked before each 100 ms run, so one that already holds returns at
		// once. The limit counts real time, not driver time.
		while (!condition.getAsBoolean()) {
			assertTrue("still waiting after " + seconds + " s", System.currentTimeMillis() < end);
			app.run(100);
		}
	}

	private String text(String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** The commands (0..255) the app sent since `from`, keep-alives and refresh requests left out. */
	private List<Integer> commands(int from) {
		List<Integer> out = new ArrayList<>();
		List<int[]> all = player.received();
		// from is a count taken before the test's actions, so only messages those actions caused
		// are kept. m[0] is the command byte.
		for (int[] m : all.subList(from, all.size())) {
			if (m[0] != 0xF0 && m[0] != 0x80) {
				out.add(m[0]);
			}
		}
		return out;
	}

	private static List<Integer> values(List<Map<String, Object>> list) {
		List<Integer> out = new ArrayList<>();
		for (Map<String, Object> m : list) {
			out.add((Integer) m.get("value"));
		}
		return out;
	}

	private int background(String id) {
		// The play and mute buttons swap drawables, so they are compared by the resource id each
		// background was made from.
		return shadowOf(app.view(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void messageLayout() throws Exception {
		byte[] m = PlayerStandIn.message(0x44, 1, 0x01020304, -2);
		// Byte 0 is the command and byte 1 is 1; bytes 2 and 3 are zero. Bytes 4 to 7 hold
		// 0x01020304 low byte first (4, 3, 2, 1), and bytes 8 to 11 hold -2, that is 0xFFFFFFFE,
		// as -2, -1, -1, -1. Bytes 12 to 15 are zero. parse returns the command, both ints, then
		// byte 1.
		assertArrayEquals(new byte[] {0x44, 1, 0, 0, 4, 3, 2, 1, -2, -1, -1, -1, 0, 0, 0, 0}, m);
		assertArrayEquals(new int[] {0x44, 0x01020304, -2, 1}, PlayerStandIn.parse(m));

		// app to player: command byte, zeros, little-endian ints at 4 and 8
		MainActivity.tCimovNet.SendMsg((byte) 0x47, 0x0A0B0C0D, 300);
		until(() -> player.last(0x47) != null, 5);
		// SendMsg leaves byte 1 at 0, hence the last element.
		assertArrayEquals(new int[] {0x47, 0x0A0B0C0D, 300, 0}, player.last(0x47));
		// player to app: the same layout read back
		player.send(0x44, 0x01020304, 0);
		// The player's 0x44 carries the volume, which the app stores in MainActivity.tVolVal.
		until(() -> MainActivity.tVolVal == 0x01020304, 5);
	}

	@Test
	public void alreadyActivityControlsAndTheAnswersLabels() throws Exception {
		app.start(AlreadyActivity.class);
		int from = player.received().size();

		app.tap("control_play2");	// stopped -> resume; the player's answer shows "playing"
		until(() -> player.playing && background("control_play2") == R.drawable.control_stop02, 5);
		app.tap("control_play2");	// pause
		until(() -> !player.playing && background("control_play2") == R.drawable.control_play, 5);
		app.tap("control_mute2");
		until(() -> player.muted, 5);
		assertEquals(R.drawable.control_mute, background("control_mute2"));
		app.tap("control_mute2");
		until(() -> !player.muted, 5);

		SeekBar bar = (SeekBar) app.view("control_seekbar2");	// the user drags the volume to 4
		bar.setProgress(4);
		// setProgress alone does not end a drag, so the test calls onStopTrackingTouch itself.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		until(() -> player.volume == 4, 5);

		app.tap("control_more2");	// the second panel
		assertEquals(View.VISIBLE, app.view("control_second_layout2").getVisibility());
		for (String id : new String[] {"control_volume011", "control_melody011", "control_melody011",
				"control_tempo011", "control_key022", "control_volume022", "control_tempo022",
				"control_melody022", "control_key011", "effect_applause2", "effect_drums2",
				"effect_whistle2", "effect_trumpet2"}) {
			app.tap(id);
		}
		// Eighteen commands in all: play and pause (0x33, 0x32), mute on and off (0x42, 0x43), and
		// the drag (0x44). Then comes one per panel tap, with all four effects sending 0x90.
		until(() -> commands(from).size() == 18, 5);
		assertEquals(Arrays.asList(0x33, 0x32, 0x42, 0x43, 0x44, 0x44, 0x48, 0x48, 0x47, 0x46, 0x44, 0x47,
				0x48, 0x46, 0x90, 0x90, 0x90, 0x90), commands(from));
		assertEquals(4, player.volume);
		assertEquals(7, player.melody);
		assertEquals(8, player.tempo);
		assertEquals(8, player.key);
		// The last 0x90 is the trumpet tap's, and its first int is 4.
		assertEquals(4, player.last(0x90)[1]);

		// the player's own answers set the labels
		player.send(0x44, 9, 0);
		player.send(0x48, 11, 0);
		player.send(0x47, 5, 0);
		player.send(0x46, 15, 0);
		// The melody, tempo and key labels show the value less 8: 11 gives 3, 5 gives -3 and 15
		// gives 7. Volume 9 shows as 9 on the label, in "Volume:9" and on the bar.
		until(() -> text("control_volumeValue2").equals("9") && text("control_keyValue2").equals("7"), 5);
		assertEquals("Volume:9", text("control_vol"));
		assertEquals(9, ((SeekBar) app.view("control_seekbar2")).getProgress());
		assertEquals("3", text("control_melodyValue2"));
		assertEquals("-3", text("control_tempoValue2"));
		app.back();	// left with the panel open; the screen opened again shows it on the first tap
		app.start(AlreadyActivity.class);
		assertEquals(View.GONE, app.view("control_second_layout2").getVisibility());
		app.tap("control_more2");
		assertEquals(View.VISIBLE, app.view("control_second_layout2").getVisibility());
	}

	@Test
	public void remotePadSendsEveryButtonAndNextDropsTheHead() throws Exception {
		MainActivity.add_alreadyls(101);	// two picked songs
		MainActivity.add_alreadyls(102);
		app.start(RemoteActivity.class);
		int from = player.received().size();
		String[] buttons = {"bt_remote_power", "bt_remote_usb", "bt_remote_title", "bt_remote_artist",
				"bt_remote_reclist", "bt_remote_number", "bt_remote_rec", "bt_remote_stop",
				"bt_remote_return", "bt_remote_center", "bt_remote_top", "bt_remote_bottom",
				"bt_remote_left", "bt_remote_right"};
		for (String id : buttons) {
			app.tap(id);
		}
		app.tap("bt_remote_tunning");
		assertEquals(View.VISIBLE, app.view("rl_remote_second").getVisibility());
		for (String id : new String[] {"bt_remote_volplus", "bt_remote_volmin", "bt_remote_keyplus",
				"bt_remote_keymin", "bt_remote_tempoplus", "bt_remote_tempomin", "bt_remote_melodyplus",
				"bt_remote_melodymin"}) {
			app.tap(id);
		}
		app.tap("iv_remote_cancel2");
		assertEquals(View.GONE, app.view("rl_remote_second").getVisibility());
		app.tap("bt_remote_next");
		// Twenty-three commands: one per each of the 14 buttons, then two each for volume (0x44),
		// key (0x46), tempo (0x47) and melody (0x48), and 0x30 for next.
		until(() -> commands(from).size() == 23, 5);
		assertEquals(Arrays.asList(0x9F, 0x9D, 0x92, 0x93, 0x94, 0x9E, 0x95, 0xA0, 0x96, 0x9B, 0x97, 0x98,
				0x99, 0x9A, 0x44, 0x44, 0x46, 0x46, 0x47, 0x47, 0x48, 0x48, 0x30), commands(from));
		// Next drops 101, the head of alreadyls, leaving 102.
		assertEquals(Arrays.asList(102), values(MainActivity.alreadyls));

		player.send(0x44, 3, 0);	// the player's answers set the pad's labels
		player.send(0x46, 10, 0);
		player.send(0x47, 7, 0);
		player.send(0x48, 9, 0);
		// The same less-8 rule applies here: key 10 gives 2, tempo 7 gives -1, melody 9 gives 1.
		// Volume 3 shows as 3.
		until(() -> text("tv_remote_volvalue").equals("3") && text("tv_remote_melodyvalue").equals("1"), 5);
		assertEquals("2", text("tv_remote_keyvalue"));
		assertEquals("-1", text("tv_remote_tempovalue"));
	}

	@Test
	public void playerMessagesAddRemoveAndMoveReservedSongs() throws Exception {
		File catalogue = new File(MainActivity.DBFilePath, "Msong.db");	// a song catalogue is there
		catalogue.getParentFile().mkdirs();
		// Only the file's presence is set up; it is created empty.
		catalogue.createNewFile();
		for (int song : new int[] {201, 202, 203, 204, 202}) {
			// Message 96 reserves a song. The second 202 is not added again, so four songs remain.
			player.send(96, song, 0);
		}
		until(() -> MainActivity.alreadyls.size() == 4, 5);
		// The extra 300 ms gives late handling of the duplicate time to show before the exact list
		// is compared.
		app.run(300);
		assertEquals(Arrays.asList(201, 202, 203, 204), values(MainActivity.alreadyls));
		player.send(98, 1, 0);	// the second waiting song to the top of the waiting ones
		// The head, 201, is not a waiting song. Index 1 of the waiting songs 202, 203, 204 is 203,
		// which moves before 202.
		until(() -> values(MainActivity.alreadyls).equals(Arrays.asList(201, 203, 202, 204)), 5);
		player.send(97, 0, 0);	// the first waiting song is played directly
		// Index 0 of the waiting songs is now 203, and playing it directly removes it.
		until(() -> values(MainActivity.alreadyls).equals(Arrays.asList(201, 202, 204)), 5);
	}

	@Test
	public void databaseUpdateInParts() throws Exception {
		File db = new File(Environment.getExternalStorageDirectory(), "song.db");
		Files.write(db.toPath(), "old".getBytes());
		byte[] data = new byte[300000];	// three parts of at most 128 KiB
		// The fixed seed gives the same bytes on every run.
		new Random(5).nextBytes(data);
		int from = player.received().size();
		player.offer(0, data);
		until(() -> player.last(0xD5) != null, 10);	// the app has all parts
		List<int[]> asked = new ArrayList<>();
		for (int[] m : player.received().subList(from, player.received().size())) {
			if (m[0] == 0xD0) {
				asked.add(new int[] {m[1], m[2]});
			}
		}
		assertEquals(3, asked.size());
		assertArrayEquals(new int[] {0, 131072}, asked.get(0));
		assertArrayEquals(new int[] {131072, 131072}, asked.get(1));
		// 300000 bytes take requests at offsets 0, 131072 and 262144. The last still asks for
		// 131072 bytes, though only 37856 remain.
		assertArrayEquals(new int[] {262144, 131072}, asked.get(2));
		Dialog wait = app.dialog();	// "Updating the database, please wait" until it is written
		assertTrue(wait.isShowing());
		until(() -> !wait.isShowing(), 10);
		assertArrayEquals(data, Files.readAllBytes(db.toPath()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "song.tmp").exists());
	}

	@Test
	public void cimovUpdateWritesPartsThenOverridesTheOldFile() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		Files.write(new File(dir, "singer.db").toPath(), "old".getBytes());
		CimovUpdate update = new CimovUpdate(RuntimeEnvironment.getApplication());
		// Probe compares the size with the present singer.db, "old" at 3 bytes: 3 gives 0 and 6
		// gives 1.
		assertEquals(0, update.Probe(CimovUpdate.dSingerDb, 3));	// same size: nothing to fetch
		assertEquals(1, update.Probe(CimovUpdate.dSingerDb, 6));
		// Only the stated count is written: of "abcXX" with count 3, just "abc" reaches
		// singer.tmp. The call at offset 3 then appends "def".
		assertEquals(0, update.FileUpdate(CimovUpdate.dSingerDb, 0, 3, "abcXX".getBytes()));
		assertEquals(0, update.FileUpdate(CimovUpdate.dSingerDb, 3, 3, "def".getBytes()));
		assertEquals("abcdef", new String(Files.readAllBytes(new File(dir, "singer.tmp").toPath())));
		assertEquals("old", new String(Files.readAllBytes(new File(dir, "singer.db").toPath())));
		update.FileOverrideByNew(CimovUpdate.dSingerDb);
		assertEquals("abcdef", new String(Files.readAllBytes(new File(dir, "singer.db").toPath())));
		assertFalse(new File(dir, "singer.tmp").exists());
		assertEquals(0, update.FileUpdate(CimovUpdate.dSingerDb, 0, 2, "zz".getBytes()));	// offset 0 starts anew
		assertEquals("zz", new String(Files.readAllBytes(new File(dir, "singer.tmp").toPath())));
	}

	@Test
	public void wifiDownLetsThePlayerGoWifiUpLinksAgain() throws Exception {
		wifi(SupplicantState.DISCONNECTED);
		// With Wi-Fi down, the app clears pServerIp and drops the link.
		until(() -> CimovNet.pServerIp.isEmpty() && MainActivity.tCimovNet.RetConnectFlag() <= 0, 5);
		long quiet = System.currentTimeMillis() + 3000;
		// Three quiet real seconds show that no new link opens while Wi-Fi is down.
		until(() -> System.currentTimeMillis() > quiet, 5);
		assertEquals(1, player.connections());	// no link while Wi-Fi is down
		wifi(SupplicantState.COMPLETED);	// back: the setup hands the player's address on again
		until(() -> player.connections() == 2, 20);
		assertEquals("127.0.0.1", CimovNet.pServerIp);
	}

	@Test
	public void linkLostTheKeeperNoticesTheSilenceAndReconnects() throws Exception {
		player.silent = true;	// the player stops answering, its connection stays open
		// Allows up to 60 s for the app to notice the silence and open a second link.
		until(() -> player.connections() == 2, 60);
		player.silent = false;
		assertEquals(2, player.received().stream().filter(m -> m[0] == 0x80).count());	// a refresh a link
		player.send(0x44, 6, 0);	// the new link carries the player's messages and the app's
		until(() -> MainActivity.tVolVal == 6, 5);
		MainActivity.tCimovNet.SendMsg((byte) 0x48, 9);
		until(() -> player.melody == 9, 5);
	}
}

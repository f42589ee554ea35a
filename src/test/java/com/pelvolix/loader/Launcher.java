package com.pelvolix.loader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvolix.loader.Sglist.StartActivity;
import com.pelvolix.loader.splash.util.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import standin.HostServer;
import standin.PlayerStandIn;
import standin.SongCatalogue;

/**
 * The app's start under Robolectric (README): starts the stand-in hosts, drive and player, starts StartActivity
 * (or the activity class -Dloader.screen names), lets the app go on by
 * itself for loader.seconds (default 8), prints the screens it reaches and saves a picture of
 * the last one to target/screen.png; -Dloader.log=true prints the app's log; -Dloader.taps=id,id
 * then taps those views in turn, a second apart (list#n taps row n of the list, ok presses
 * OK on the dialog in front). A dialog still in front at the end is saved to target/dialog.png. The stand-in USB drive on target/drive.img (made
 * when missing) is plugged in before the start; -Dloader.readonly=true makes it refuse writes after the start. The splash ads the app has cached are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDriveConnection.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads the system property, not an environment variable.
		if (Boolean.getBoolean("loader.log")) {
			ShadowLog.stream = System.out;
		}
		HostServer hosts = new HostServer(new File("target/hosts"));
		SongCatalogue.write(hosts);
		hosts.start();
		// Plugged in before the app starts, so the start already finds the drive.
		ShadowDriveConnection.plugIn(new File("target/drive.img"), false);
		PlayerStandIn player = new PlayerStandIn();	// the karaoke player on 127.0.0.1 (README: Stand-ins)
		player.start();
		WifiInfo wifi = ShadowWifiInfo.newInstance();	// and the Wi-Fi link to it up
		shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		AppDriver app = new AppDriver();
		// loader.screen must name an Activity subclass; asSubclass throws ClassCastException
		// otherwise.
		app.start(Class.forName(System.getProperty("loader.screen", StartActivity.class.getName())).asSubclass(Activity.class));
		app.run(1000L * Integer.getInteger("loader.seconds", 8));
		// Switched only after the start, so the writes made at the start still succeed.
		ShadowDriveConnection.writeProtect(Boolean.getBoolean("loader.readonly"));	// a drive that refuses writes
		// With loader.taps unset, the split gives one empty id, which the isEmpty check below
		// skips.
		for (String id : System.getProperty("loader.taps", "").split(",")) {
			if (id.equals("ok")) {
				// "ok" needs an AlertDialog in front, or the cast fails. After OK the app gets 5
				// s, longer than after a tap.
				System.out.println("dialog: " + shadowOf((AlertDialog) app.dialog()).getMessage() + " [OK]");
				((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				app.run(5000);
			} else if (id.contains("#")) {
				// For "list#n", the text before # is the list's id and the text after it is the
				// row.
				app.item(id.split("#")[0], Integer.parseInt(id.split("#")[1]));
			} else if (!id.isEmpty()) {
				app.tap(id);
				app.run(1000);
			}
		}
		System.out.println("player: " + player.connections() + " link(s), " + player.received().size() + " message(s) from the app");
		System.out.println("last screen: " + app.top().getClass().getSimpleName()
				+ ", picture: " + app.shot(new File("target/screen.png")));
		// dialog() gives the latest dialog even after it is dismissed, hence the isShowing check.
		if (app.dialog() != null && app.dialog().isShowing()) {
			System.out.println("dialog in front: " + (app.dialog() instanceof AlertDialog
					? shadowOf((AlertDialog) app.dialog()).getMessage() : "") + ", picture: " + app.shot(app.dialog(), new File("target/dialog.png")));
		}
		System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		Context context = RuntimeEnvironment.getApplication();
		for (String ad : new String[] {SPManager.getADFilePath(context), SPManager.getADFilePath1(context), SPManager.getADFilePath2(context)}) {
			// A null path means no ad was cached for that slot.
			if (ad != null) {
				System.out.println("splash ad cached: " + ad + " (" + new File(ad).length() + " bytes)");
			}
		}
	}
}

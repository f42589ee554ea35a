package com.pelvolix.loader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import standin.UsbDrive;

/**
 * The connection to the stand-in USB drive (standin.UsbDrive): what libaums sends through
 * UsbDeviceConnection goes to the drive's bulk-only transport. Also plugs the drive in (the
 * device registered with ShadowUsbManager, permission granted), pulls it out (the detach
 * broadcast) and reads its image back with mtools.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowDriveConnection {
	/**
	 * Static so every shadowed connection talks to the same drive; null means nothing is plugged
	 * in.
	 */
	static UsbDrive drive;
	static File image;
	/** When set, every WRITE(10) command fails, as on a write-protected or failing drive. */
	static boolean writeProtected;

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		// Claiming fails while no drive is plugged in.
		return drive != null;
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		// -1 is the failure value controlTransfer returns.
		return drive == null ? -1 : drive.control(requestType, request, buffer, length);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		try {
			// A 31-byte transfer is a bulk-only command block wrapper; byte 15 is the first
			// command byte, and 0x2A is the SCSI WRITE(10) opcode.
			if (drive == null || writeProtected && length == 31 && buffer[offset + 15] == 0x2A) {
				return -1;
			}
			// 0x80 is the IN direction bit: device to host goes to bulkIn.
			return endpoint.getDirection() == 0x80 ? drive.bulkIn(buffer, offset, length) : drive.bulkOut(buffer, offset, length);
		} catch (java.io.IOException e) {
			// A drive I/O error reaches libaums as a failed transfer.
			return -1;
		}
	}

	private static UsbManager usb() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** Plugs in a drive on img, made anew with mkfs.fat when fresh or missing. */
	public static void plugIn(File img, boolean fresh) throws Exception {
		// fresh formats the image anew and loses its files; otherwise a later start sees what an
		// earlier one wrote.
		if (fresh || !img.exists()) {
			UsbDrive.format(img, 40);
		}
		if (drive != null) {
			// The previous drive is closed before a new one opens the same image.
			drive.close();
		}
		image = img;
		// Every plug-in starts writable.
		writeProtected = false;
		drive = new UsbDrive(img);
		// true grants permission, so the app gets no permission prompt.
		shadowOf(usb()).addOrUpdateUsbDevice(drive.device(), true);
	}

	/** Makes the plugged-in drive refuse every write from now on. */
	public static void writeProtect(boolean on) {
		writeProtected = on;
	}

	/** Pulls the drive out: the device leaves the list and Android's detach broadcast goes out. */
	public static void pullOut() throws Exception {
		UsbDrive d = drive;
		// Cleared first, so any transfer after this point fails as on a pulled drive.
		drive = null;
		// A drive must be plugged in: d is null otherwise and this throws.
		shadowOf(usb()).removeUsbDevice(d.device());
		d.close();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d.device()));
	}

	/** Runs an mtools command on the image ("mdir", "::songs" ...) and returns what it prints. */
	static String mtools(String... cmd) throws Exception {
		// mtools wants -i and the image right after the command name: ("mdir", "::songs") runs
		// "mdir -i target/usb-test.img ::songs".
		String[] full = new String[cmd.length + 2];
		full[0] = cmd[0];
		full[1] = "-i";
		full[2] = image.getPath();
		System.arraycopy(cmd, 1, full, 3, cmd.length - 1);
		// Errors come back in the returned text too.
		ProcessBuilder pb = new ProcessBuilder(full).redirectErrorStream(true);
		// Keeps mtools from refusing the image on its sanity checks.
		pb.environment().put("MTOOLS_SKIP_CHECK", "1");
		Process p = pb.start();
		// Output is read before waitFor, so a full pipe can't stall the process.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		return out;
	}

	/** The bytes of a file on the drive, copied out with mcopy; null when it is not there. */
	public static byte[] read(String path) throws Exception {
		File out = new File("target/drive-read.tmp");
		// Deleted first, so an earlier copy is never taken for this file.
		out.delete();
		// -n lets mcopy overwrite the local file without asking.
		mtools("mcopy", "-n", "::" + path, out.getPath());
		// mcopy writes nothing when the file is missing on the drive, so that reads as null.
		return out.exists() ? Files.readAllBytes(out.toPath()) : null;
	}
}

/*
 * Stand-in for a USB flash drive plugged into the phone, written for this project: no drive
 * can be plugged into the JVM that runs the app.
 *
 * What it really does: describes the drive as the Android USB host API shows it (a UsbDevice
 * with one mass-storage interface: class 8, subclass 6 (SCSI), protocol 0x50 (bulk-only
 * transport), a bulk-in and a bulk-out endpoint) and plays the drive's side of bulk-only
 * transport on a disk image file of 512-byte blocks: it takes the 31-byte command blocks (CBW),
 * carries out INQUIRY, TEST UNIT READY, READ CAPACITY(10), READ(10), WRITE(10) and
 * REQUEST SENSE on the image (any other command fails with ILLEGAL REQUEST sense), answers
 * GET MAX LUN, and returns the 13-byte status blocks (CSW). format() makes an image with
 * dosfstools' mkfs.fat: FAT32 with a one-partition MBR, the layout libaums reads.
 */
package standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UsbDrive {
	public static final int BLOCK = 512;
	private final RandomAccessFile image;
	private final long blocks;
	private final UsbDevice device;
	/** Data for the host's next bulk-in transfers, then the CSW. */
	private byte[] dataIn;
	private int dataInPos;
	private byte[] csw;
	/** A WRITE(10) waiting for its data: where it goes and what is still to come. */
	private long writeBlock;
	private byte[] writeData;
	private int writePos;
	private int writeTag;
	private int senseKey;
	private int senseCode;

	/** Makes a FAT32 image of the given size in MiB (at least 33) with mkfs.fat. */
	public static File format(File img, int mib) throws IOException, InterruptedException {
		img.getParentFile().mkdirs();
		img.delete();
		String mkfs = new File("/usr/sbin/mkfs.fat").exists() ? "/usr/sbin/mkfs.fat" : "mkfs.fat";
		Process p = new ProcessBuilder(mkfs, "-F", "32", "--mbr=y", "-n", "SONGLOADER", "-C",
				img.getPath(), "" + mib * 1024).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		if (p.waitFor() != 0) {
			throw new IOException("mkfs.fat failed: " + out);
		}
		return img;
	}

	public UsbDrive(File img) throws IOException {
		image = new RandomAccessFile(img, "rw");
		blocks = image.length() / BLOCK;
		UsbEndpoint in = new UsbEndpoint(0x81, 2, 512, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, 2, 512, 0);
		UsbInterface storage = new UsbInterface(0, 0, "Mass Storage", 8, 6, 0x50);
		storage.setEndpoints(new Parcelable[] {in, out});
		UsbConfiguration config = new UsbConfiguration(1, "drive", 0x80, 50);
		config.setInterfaces(new Parcelable[] {storage});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d6b, 0x0104, 0, 0, 0, "Stand-in",
				"USB Flash Drive", "1.00", new UsbConfiguration[] {config}, "0001",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	public UsbDevice device() {
		return device;
	}

	public void close() throws IOException {
		image.close();
	}

	/** The class request GET MAX LUN (0xA1, 0xFE): one LUN, number 0. */
	public synchronized int control(int requestType, int request, byte[] buffer, int length) {
		if (requestType == 0xA1 && request == 0xFE && buffer != null && length >= 1) {
			buffer[0] = 0;
			return 1;
		}
		return -1;
	}

	/** Host to drive: a CBW, or the data of the WRITE(10) before it. */
	public synchronized int bulkOut(byte[] b, int off, int len) throws IOException {
		if (writeData != null) {
			int n = Math.min(len, writeData.length - writePos);
			System.arraycopy(b, off, writeData, writePos, n);
			writePos += n;
			if (writePos == writeData.length) {
				// A WRITE past the last block grows the image file, where a drive would reject it
				// with ILLEGAL REQUEST sense; blocks, read at construction, stays the same.
				image.seek(writeBlock * BLOCK);
				image.write(writeData);
				writeData = null;
				csw = status(writeTag, 0, 0);
			}
			return n;
		}
		ByteBuffer cbw = ByteBuffer.wrap(b, off, len).slice().order(ByteOrder.LITTLE_ENDIAN);
		// A malformed CBW only returns -1 here; a drive following bulk-only transport would
		// instead stall its endpoints until the host does a reset recovery.
		if (len != 31 || cbw.getInt(0) != 0x43425355) {
			return -1;
		}
		int tag = cbw.getInt(4);
		int length = cbw.getInt(8);
		byte[] cb = new byte[16];
		cbw.position(15);
		cbw.get(cb);
		command(tag, length, cb);
		return len;
	}

	/** Drive to host: the data of the last command, then its CSW. */
	public synchronized int bulkIn(byte[] b, int off, int len) {
		byte[] from = dataIn != null ? dataIn : csw;
		if (from == null) {
			return -1;
		}
		int pos = dataIn != null ? dataInPos : 0;
		int n = Math.min(len, from.length - pos);
		System.arraycopy(from, pos, b, off, n);
		if (dataIn != null) {
			dataInPos += n;
			if (dataInPos == dataIn.length) {
				dataIn = null;
			}
		} else {
			csw = null;
		}
		return n;
	}

	private void command(int tag, int length, byte[] cb) throws IOException {
		ByteBuffer c = ByteBuffer.wrap(cb);
		byte[] data = null;
		int status = 0;
		switch (cb[0] & 0xff) {
			case 0x00: // TEST UNIT READY
				break;
			case 0x03: // REQUEST SENSE, fixed format
				data = new byte[18];
				data[0] = 0x70;
				data[2] = (byte) senseKey;
				data[7] = 10;
				data[12] = (byte) senseCode;
				senseKey = 0;
				senseCode = 0;
				break;
			case 0x12: // INQUIRY: removable direct-access device
				data = new byte[36];
				data[1] = (byte) 0x80;
				data[2] = 4;
				data[3] = 2;
				data[4] = 31;
				System.arraycopy("StandIn USB Flash Drive 1.00".getBytes("US-ASCII"), 0, data, 8, 28);
				break;
			case 0x25: // READ CAPACITY(10): last block address, block length
				data = ByteBuffer.allocate(8).putInt((int) (blocks - 1)).putInt(BLOCK).array();
				break;
			case 0x28: // READ(10)
				data = new byte[(c.getShort(7) & 0xffff) * BLOCK];
				image.seek((c.getInt(2) & 0xffffffffL) * BLOCK);
				// A READ past the last block ends in an EOFException, where a drive would fail the
				// command with ILLEGAL REQUEST sense.
				image.readFully(data);
				break;
			case 0x2A: // WRITE(10): the data follows on bulk-out
				writeBlock = c.getInt(2) & 0xffffffffL;
				writeData = new byte[(c.getShort(7) & 0xffff) * BLOCK];
				writePos = 0;
				writeTag = tag;
				if (writeData.length > 0) {
					return;
				}
				writeData = null;
				break;
			default: // ILLEGAL REQUEST, INVALID COMMAND OPERATION CODE
				senseKey = 5;
				senseCode = 0x20;
				status = 1;
		}
		if (data != null && data.length > length) {
			byte[] cut = new byte[length];
			System.arraycopy(data, 0, cut, 0, length);
			data = cut;
		}
		dataIn = data != null && data.length > 0 ? data : null;
		dataInPos = 0;
		csw = status(tag, length - (data == null ? 0 : data.length), status);
	}

	private static byte[] status(int tag, int residue, int status) {
		return ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(0x53425355).putInt(tag).putInt(residue).put((byte) status).array();
	}
}

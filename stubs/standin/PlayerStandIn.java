/*
 * Stand-in for the karaoke player, the device the app remote-controls over Wi-Fi (written for
 * this project, since no player is at hand). A TCP server on 127.0.0.1, port 20234, speaking the
 * 16-byte messages of com.pelvolix.loader.Util.CimovNet: byte 0 the command, byte 1 a sub-type
 * (file data only), two little-endian ints at 4 and 8, the rest zero.
 *
 * What it does, as the player would:
 *  - keep-alive (0xF0) is answered with a keep-alive;
 *  - each setting command (volume 0x44, mic 0x45, key 0x46, tempo 0x47, melody 0x48, effect 0x90,
 *    vocal 0x40/0x41) is stored and answered with the value set; mute 0x42 / unmute 0x43 and
 *    next 0x30 / pause 0x32 / resume 0x33 change its mute and play state and are answered too;
 *  - it sends the app any message (send): 96/97/98 add, remove and move reserved songs;
 *  - it offers a database file (offer: "0xD0+db, sub-type 0, size") and serves it part by part
 *    as CimovNet asks ("0xD0+db, 0, offset, length" -> "0xD0+db, sub-type 1, offset, n" then n
 *    bytes); "0xD5" says the app has them all;
 *  - silent: it reads but answers nothing, as a player whose link is lost.
 * Every message the app sends is kept (received()). The pad's link is the newest connection the
 * app has sent a message over (the app also probes the address with a silent connection).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerStandIn {
	public static final int PORT = 20234;

	/** The player's state, as the commands set it. */
	public volatile int volume = 10, mic, key = 8, tempo = 8, melody = 6, vocal = 0x40;
	public volatile boolean playing, muted, silent;

	private final List<int[]> received = new ArrayList<>();
	private final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
	private final List<Socket> links = new ArrayList<>();
	private ServerSocket server;
	private volatile int connections;

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					daemon(() -> serve(s));
				}
			} catch (IOException end) {
				// stopped
			}
		});
	}

	public synchronized void stop() {
		close(server);
		synchronized (links) {
			links.forEach(PlayerStandIn::close);
		}
	}

	/** Links the app has talked over so far (a reconnect makes it grow). */
	public int connections() {
		return connections;
	}

	/** The messages the app sent, oldest first, each {command (0..255), arg1, arg2, sub-type}. */
	public List<int[]> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** The last message the app sent with this command (0..255), or null. */
	public int[] last(int command) {
		List<int[]> all = received();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i)[0] == command) {
				return all.get(i);
			}
		}
		return null;
	}

	/** Sends the app one message. */
	public void send(int command, int arg1, int arg2) throws IOException {
		write(message(command, 0, arg1, arg2), null);
	}

	/** Offers database number db (0 song.db, 1 singer.db, ...) with these bytes. */
	public void offer(int db, byte[] data) throws IOException {
		files.put(db, data);
		write(message(0xD0 + db, 0, data.length, 0), null);
	}

	/** A 16-byte message: command, sub-type, little-endian arg1 at 4 and arg2 at 8. */
	public static byte[] message(int command, int sub, int arg1, int arg2) {
		byte[] m = new byte[16];
		m[0] = (byte) command;
		m[1] = (byte) sub;
		for (int i = 0; i < 4; i++) {
			m[4 + i] = (byte) (arg1 >> (8 * i));
			m[8 + i] = (byte) (arg2 >> (8 * i));
		}
		return m;
	}

	/** {command (0..255), arg1, arg2, sub-type} of a 16-byte message. */
	public static int[] parse(byte[] m) {
		int a1 = 0, a2 = 0;
		for (int i = 3; i >= 0; i--) {
			a1 = (a1 << 8) | (m[4 + i] & 0xff);
			a2 = (a2 << 8) | (m[8 + i] & 0xff);
		}
		return new int[] {m[0] & 0xff, a1, a2, m[1] & 0xff};
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			byte[] m = new byte[16];
			for (int count = 0; ; count++) {
				for (int n = 0; n < 16; ) {
					int r = in.read(m, n, 16 - n);
					if (r < 0) {
						throw new IOException("closed by the app");
					}
					n += r;
				}
				if (count == 0) {
					synchronized (links) {
						links.add(s);
					}
					connections++;
				}
				int[] msg = parse(m);
				synchronized (received) {
					received.add(msg);
				}
				if (!silent && s == pad()) {
					answer(msg);
				}
			}
		} catch (IOException end) {
			close(s);
			synchronized (links) {
				links.remove(s);
			}
		}
	}

	private Socket pad() {
		synchronized (links) {
			return links.isEmpty() ? null : links.get(links.size() - 1);
		}
	}

	private void answer(int[] msg) throws IOException {
		int c = msg[0], v = msg[1];
		switch (c) {
			case 0xF0: send(0xF0, 0, 0); break;
			case 0x44: volume = v; send(c, v, 0); break;
			case 0x45: mic = v; send(c, v, 0); break;
			case 0x46: key = v; send(c, v, 0); break;
			case 0x47: tempo = v; send(c, v, 0); break;
			case 0x48: melody = v; send(c, v, 0); break;
			case 0x90: send(c, v, 0); break;
			case 0x40: case 0x41: vocal = c; send(c, 0, 0); break;
			case 0x42: case 0x43: muted = c == 0x42; send(c, 0, 0); break;
			case 0x30: case 0x33: playing = true; send(c, 0, 0); break;
			case 0x32: playing = false; send(c, 0, 0); break;
			default:
				byte[] file = files.get(c - 0xD0);
				if (file != null && msg[3] == 0) {
					int n = Math.max(0, Math.min(msg[2], file.length - v));
					byte[] part = new byte[n];
					System.arraycopy(file, v, part, 0, n);
					write(message(c, 1, v, n), part);
				}
		}
	}

	private synchronized void write(byte[] head, byte[] data) throws IOException {
		Socket s = pad();
		if (s == null) {
			throw new IOException("no pad connected");
		}
		OutputStream out = s.getOutputStream();
		out.write(head);
		if (data != null) {
			out.write(data);
		}
		out.flush();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "player-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ignored) {
			// closing anyway
		}
	}
}

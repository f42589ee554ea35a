/*
 * Stand-in for the song-data server's files, written for this project: the real catalogue
 * can't be had here.
 *
 * What it really does: writes a small catalogue into a HostServer's folders, with the schema
 * the app's queries use: Msong.db, allcloudsong.db and newsong.db hold
 * songlist(idx, lang, name, abbr, namelen, singername, allname), singer.db holds
 * singerlist(name, nbr, sex, dist, abbr). abbr is the base-27 initials code computed by the
 * app's own rule (sglist.getsongsort). Every language the spinners use (OPM 6, English 0,
 * Spanish 2, Other 27) and every singer sex (1, 2) and region (1, 2) has rows. Each song also
 * gets a small media file <idx>.mp4 on the media hosts. www.songfiles.example gets the four MIDI
 * files the cloud MIDI screen fetches (230midisglist.dat, 230midisgmsg.dat, 230midisgmusic.dat:
 * plain listings of the songs, which the app only copies; midisongsbook.pdf), and
 * www.songstore.example the song-list PDF allcloudsonglist.pdf; both PDFs are written with PDFBox
 * and list the catalogue's songs.
 * The ad host www.ad-server.example gets the three splash ad images the app asks for (its
 * root "/", kept as "index", ad2.png, ad3.png): small PNGs written with javax.imageio, each one
 * plain colour (AD_COLOURS) to tell them apart.
 */
package standin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelvolix.loader.Sglist.sglist;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class SongCatalogue {
	/** idx, lang, name, singer; the singers' sex and region are in SINGERS. */
	public static final Object[][] SONGS = {
			{1001, 6, "Anak", "Freddie Aguilar"},
			{1002, 6, "Bakit Ngayon Ka Lang", "Ogie Alcasid"},
			{1003, 6, "Dahil Sa Iyo", "Nora Aunor"},
			{2001, 0, "Love Story", "Taylor Swift"},
			{2002, 0, "Let It Be", "The Beatles"},
			{2003, 0, "My Way", "Frank Sinatra"},
			{3001, 2, "Bamboleo", "Gipsy Kings"},
			{3002, 2, "La Bamba", "Ritchie Valens"},
			{27001, 27, "Sukiyaki", "Kyu Sakamoto"},
			{27002, 27, "Arirang", "Kim Sisters"},
			{31001, 0, "Yesterday", "The Beatles"},
			{31002, 6, "Ikaw", "Nora Aunor"},
	};
	/** name, sex (1 male, 2 female), region (1 local, 2 foreign) */
	public static final Object[][] SINGERS = {
			{"Freddie Aguilar", 1, 1}, {"Ogie Alcasid", 1, 1}, {"Nora Aunor", 2, 1},
			{"Kim Sisters", 2, 2}, {"Taylor Swift", 2, 2}, {"The Beatles", 1, 2},
			{"Frank Sinatra", 1, 2}, {"Gipsy Kings", 1, 2}, {"Ritchie Valens", 1, 2},
			{"Kyu Sakamoto", 1, 2},
	};
	/** The ad images' names on the ad host and their colours (RGB): red, green, blue. */
	public static final String[] ADS = {"index", "ad2.png", "ad3.png"};
	public static final int[] AD_COLOURS = {0xff0000, 0x00ff00, 0x0000ff};
	/** Songs of newsong.db, by their place in SONGS. */
	static final int[] NEW_SONGS = {3, 6, 8, 10, 11};
	/** Songs of allcloudsong.db. */
	static final int[] CLOUD_SONGS = {0, 3, 4, 6, 9, 10};

	public static void write(HostServer hosts) throws IOException {
		File data = hosts.host("www.songdata.example");
		int[] all = new int[SONGS.length];
		for (int i = 0; i < all.length; i++) {
			all[i] = i;
		}
		songs(new File(data, "Msong.db"), all);
		songs(new File(data, "allcloudsong.db"), CLOUD_SONGS);
		songs(new File(data, "newsong.db"), NEW_SONGS);
		singers(new File(data, "singer.db"));
		for (String host : new String[] {"www.mediastore.example", "songs.example", "www.songserver.example"}) {
			for (Object[] song : SONGS) {
				try (FileOutputStream out = new FileOutputStream(new File(hosts.host(host), song[0] + ".mp4"))) {
					out.write(("media of song " + song[0] + " " + song[2] + "\n").getBytes("UTF-8"));
				}
			}
		}
		System.setProperty("java.awt.headless", "true");
		for (int i = 0; i < ADS.length; i++) {
			BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
			for (int p = 0; p < 320 * 480; p++) {
				image.setRGB(p % 320, p / 320, AD_COLOURS[i]);
			}
			javax.imageio.ImageIO.write(image, "png", new File(hosts.host("www.ad-server.example"), ADS[i]));
		}
		File files = hosts.host("www.songfiles.example");
		for (String name : new String[] {"230midisglist.dat", "230midisgmsg.dat", "230midisgmusic.dat"}) {
			try (FileOutputStream out = new FileOutputStream(new File(files, name))) {
				for (Object[] song : SONGS) {
					out.write((name + "\t" + song[0] + "\t" + song[2] + "\t" + song[3] + "\n").getBytes("UTF-8"));
				}
			}
		}
		pdf(new File(files, "midisongsbook.pdf"), "MIDI songs book");
		pdf(new File(hosts.host("www.songstore.example"), "allcloudsonglist.pdf"), "Song list");
	}

	/** A one-page PDF: the title, then one line per song (number, title, singer). */
	private static void pdf(File file, String title) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 14);
				text.newLineAtOffset(60, 720);
				text.showText(title);
				text.setFont(PDType1Font.HELVETICA, 11);
				for (Object[] song : SONGS) {
					text.newLineAtOffset(0, -20);
					text.showText(song[0] + "   " + song[2] + " - " + song[3]);
				}
				text.endText();
			}
			doc.save(file);
		}
	}

	private static SQLiteDatabase create(File file) {
		file.delete();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	private static void songs(File file, int[] rows) {
		SQLiteDatabase db = create(file);
		db.execSQL("create table songlist (idx integer PRIMARY KEY, lang int, name varchar, abbr int, namelen int, singername varchar, allname varchar)");
		for (int row : rows) {
			Object[] song = SONGS[row];
			String name = (String) song[2];
			ContentValues cv = new ContentValues();
			cv.put("idx", (Integer) song[0]);
			cv.put("lang", (Integer) song[1]);
			cv.put("name", name);
			cv.put("abbr", sglist.getsongsort(name));
			cv.put("namelen", name.length());
			cv.put("singername", (String) song[3]);
			cv.put("allname", name.replace(" ", ""));
			db.insert("songlist", null, cv);
		}
		db.close();
	}

	private static void singers(File file) {
		SQLiteDatabase db = create(file);
		db.execSQL("create table singerlist (name varchar, nbr int, sex int, dist int, abbr int)");
		for (Object[] singer : SINGERS) {
			int count = 0;
			for (Object[] song : SONGS) {
				if (song[3].equals(singer[0])) {
					count++;
				}
			}
			ContentValues cv = new ContentValues();
			cv.put("name", (String) singer[0]);
			cv.put("nbr", count);
			cv.put("sex", (Integer) singer[1]);
			cv.put("dist", (Integer) singer[2]);
			cv.put("abbr", sglist.getsongsort((String) singer[0]));
			db.insert("singerlist", null, cv);
		}
		db.close();
	}
}

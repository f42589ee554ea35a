/*
 * Robolectric tests, drawn with native graphics, that open single screens through an AppDriver and
 * check their output. The manual's view is rendered and its dark pixels counted, the video view's
 * shadow is read, the about texts are checked, and the database screen's handler writes a row that
 * is read back with SQLiteDatabase. The adapter tests seed MainActivity's static carts and flatten
 * each row that getView builds through row().
 */
package com.pelvolix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvolix.loader.ORMLite.Song;
import com.pelvolix.loader.ORMLite.main.AboutActivity;
import com.pelvolix.loader.ORMLite.main.Activitydatashujuku;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.ORMLite.main.videoview;
import com.pelvolix.loader.Sglist.StartActivity;
import com.pelvolix.loader.Util.BuySongAdapter;
import com.pelvolix.loader.Util.MyOrderAdapter;
import com.pelvolix.loader.Util.MyPaypalAdapter;
import com.pelvolix.loader.Util.MyyoutubeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The manual, video, about and test-database screens and the list adapters no screen uses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	private final AppDriver app = new AppDriver();

	/** The home screen's manual button shows users.pdf: its page's black text is drawn. */
	@Test
	public void manualShowsTheUsersPdf() {
		app.start(StartActivity.class);
		app.run(3000);
		app.tap("manuals");
		View pdf = app.view("pdfView");
		// The bitmap takes the view's laid-out size, and Bitmap.createBitmap throws on a zero
		// width or height, so the view must be measured and laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888);
		pdf.draw(new Canvas(bitmap));
		int dark = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Masking with 0xffffff drops the alpha byte, so the RGB value is compared as one
				// number: black text (0x000000) counts and a white page (0xffffff) does not.
				dark += (bitmap.getPixel(x, y) & 0xffffff) < 0x303030 ? 1 : 0;
			}
		}
		assertTrue("text pixels: " + dark, dark > 50);
	}

	@Test
	public void videoPlaysItsAddress() {
		app.start(videoview.class);
		ShadowVideoView video = shadowOf((VideoView) app.view("mVideoView"));
		assertEquals("http://www.youtube.com/watch?v=iVUvn2qa0H4", video.getVideoPath());
		// START is the state the shadow enters once start() has been called on the view.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void aboutShowsItsTextAndTheBackImageClosesIt() {
		Activity about = app.start(AboutActivity.class);
		assertTrue(((TextView) app.view("about_states")).getText().toString().startsWith("For more than a decade"));
		assertTrue(((TextView) app.view("about_contacts")).getText().toString().contains("Tel Nos"));
		app.tap("about_iv01");
		// isFinishing() turns true once finish() has been called, so the tap on the image closed
		// the screen.
		assertTrue(about.isFinishing());
	}

	@Test
	public void createsTestDbWithItsTableAndRow() {
		Activitydatashujuku screen = (Activitydatashujuku) app.start(Activitydatashujuku.class);
		// The click handler is called directly with a null View, which works only while the
		// handler does not use its argument.
		screen.chuangjiansjkonclick(null);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(screen.getDatabasePath("test.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor row = db.rawQuery("select idx, lang, name, abbr, namelen, singername from user", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(Arrays.asList(89000, 0, "aaaa", 32424, 4, "bbbb"), Arrays.asList(row.getInt(0), row.getInt(1),
				row.getString(2), row.getInt(3), row.getInt(4), row.getString(5)));
		row.close();
		db.close();
	}

	/** Texts, cloud icon, check box and background of row n, e.g. "Yesterday|The Beatles|3$|cloud|checked|ffffe082". */
	private static String row(BaseAdapter adapter, int n) {
		View v = adapter.getView(n, null, null);
		// The background must be a ColorDrawable or the cast throws; its colour prints as eight
		// hex digits with alpha first, e.g. ffffe082.
		return ((TextView) v.findViewById(R.id.item_tv)).getText() + "|" + ((TextView) v.findViewById(R.id.item_tv02)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.item_tv03)).getText()
				+ (v.findViewById(R.id.iv_cloud).getVisibility() == View.VISIBLE ? "|cloud" : "|-")
				+ (((CheckBox) v.findViewById(R.id.cb_selected)).isChecked() ? "|checked|" : "|-|")
				+ Integer.toHexString(((ColorDrawable) v.getBackground()).getColor());
	}

	/**
	 * Arguments come as key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException
	 * at keysAndValues[i + 1]. Every value is a String, which lets the unchecked cast below treat
	 * these maps as Map<String, String>.
	 */
	private static Map<String, Object> map(String... keysAndValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** Rows drawn from their lists: cart rows marked, cloud icons by number, stripes otherwise. */
	@SuppressWarnings("unchecked")
	@Test
	public void adaptersDrawTheirRows() {
		app.start(StartActivity.class);
		app.run(3000);
		// songCart is static, so song 31001 put here is what marks the second BuySongAdapter row
		// as checked and highlighted.
		MainActivity.songCart.add(new Song(31001, "Yesterday", "The Beatles", 3));
		Map<String, String> inCart = new HashMap<String, String>();
		inCart.put("idx", "31002");
		// buyCart holds maps keyed by idx, and idx 31002 marks the matching MyPaypalAdapter row as
		// checked.
		MainActivity.buyCart.add(inCart);
		Activity host = app.top();

		BuySongAdapter buy = new BuySongAdapter(host, Arrays.asList(new Song(2001, "Love Story", "Taylor Swift", 2),
				new Song(31001, "Yesterday", "The Beatles", 3)));
		assertEquals("Love Story|Taylor Swift|2$|-|-|ffffffff", row(buy, 0));
		// Trace: 31001 is in songCart, so this row is checked with background ffffe082. Row 0
		// (2001, not in the cart) stays white, ffffffff, and the price text is the number 3 with $
		// appended.
		assertEquals("Yesterday|The Beatles|3$|cloud|checked|ffffe082", row(buy, 1));

		List<?> orders = Arrays.asList(map("songname", "Anak", "artist", "Freddie Aguilar", "idx", "1001"),
				map("songname", "Ikaw", "idx", "800001"));
		MyOrderAdapter order = new MyOrderAdapter(host, (List<Map<String, String>>) orders);
		assertEquals("Anak|Freddie Aguilar|1001|-|-|ffe8eaf6", row(order, 0));
		// The second map has no artist key, so its row shows an empty second text.
		assertEquals("Ikaw||800001|cloud|-|ffe8eaf6", row(order, 1));

		MyPaypalAdapter paypal = new MyPaypalAdapter(host, Arrays.asList(map("value", "Bamboleo", "value02", "Gipsy Kings", "value03", "3001"),
				map("value", "Ikaw", "value02", "Nora Aunor", "value03", "31002")));
		assertEquals("Bamboleo|Gipsy Kings|3001$|-|-|ffffffff", row(paypal, 0));
		assertEquals("Ikaw|Nora Aunor|31002$|cloud|checked|ffffe082", row(paypal, 1));

		// A one-element array lets the anonymous listener count calls, since a captured local must
		// be effectively final.
		final int[] loads = {0};
		MyyoutubeListView list = new MyyoutubeListView(host);
		list.setListViewListener(new MyyoutubeListView.ListViewListener() {
			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setAdapter(paypal);
		assertEquals(3, list.getAdapter().getCount()); // two rows and the footer
		// Position 2 is the footer, past the two adapter rows, and clicking it calls onLoadMore
		// once.
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals(1, loads[0]);
	}

	/** A row reused from a cloud song's row for a song with no cloud icon hides the icon. */
	@Test
	public void buySongRowReusedHidesTheCloudIcon() {
		app.start(StartActivity.class);
		app.run(3000);
		BuySongAdapter buy = new BuySongAdapter(app.top(), Arrays.asList(new Song(31001, "Yesterday", "The Beatles", 3),
				new Song(2001, "Love Story", "Taylor Swift", 2)));
		View cloud = buy.getView(0, null, null);
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.iv_cloud).getVisibility());
		// The same view is passed back as convertView for row 1 (2001), so the adapter has to set
		// the icon GONE itself rather than rely on a fresh inflate.
		assertEquals(View.GONE, buy.getView(1, cloud, null).findViewById(R.id.iv_cloud).getVisibility());
	}
}

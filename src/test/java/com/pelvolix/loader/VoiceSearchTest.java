package com.pelvolix.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.Sglist.StartActivity;
import com.pelvolix.loader.mystt1.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.HostServer;
import standin.SongCatalogue;

/** Voice search on the titles, cloud songs and new songs screens (mystt1/AudioVerification). */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
	private final AppDriver app = new AppDriver();
	private HostServer hosts;

	/**
	 * The catalogue is written before the server and the app start, so it is in place from the
	 * beginning.
	 */
	private void home() throws Exception {
		hosts = new HostServer(new File("target/hosts"));
		SongCatalogue.write(hosts);
		hosts.start();
		app.start(StartActivity.class);
		app.run(3000);
	}

	@After
	public void stop() {
		if (hosts != null) {
			hosts.stop();
		}
		// Cleared so a later test in the same JVM hears nothing left over from this one.
		System.clearProperty("loader.speech.words");
	}

	/** Taps the mic with words heard; true when its animation started. */
	private boolean mic(String words) {
		// Set before the click because the recognizer reads the words when listening starts.
		System.setProperty("loader.speech.words", words);
		app.view("mic").performClick();
		// Read before run(500): the answer arrives later on the main looper, and an error answer
		// stops the animation.
		boolean started = ((AnimationDrawable) app.view("mic").getBackground()).isRunning();
		app.run(500);
		return started;
	}

	/** The words heard land in the search field of the screen in front and filter its list. */
	@Test
	public void wordsHeardFillTheSearchFieldAndFilterTheList() throws Exception {
		home();
		String[][] tries = { // home button, field, list, words heard, the one song found
				{"th05_search", "item01_et01", "item01_mylist", "love story", "Love Story"},
				{"downloadedsong", "item04_et01", "item04_mylist", "bamboleo", "Bamboleo"},
				{"item05_search", "item04_et01", "item04_mylist", "yesterday", "Yesterday"}};
		for (String[] t : tries) {
			app.tap(t[0]);
			assertTrue(t[0], mic(t[3]));
			assertEquals(t[3], ((TextView) app.view(t[1])).getText().toString());
			ListView list = (ListView) app.view(t[2]);
			// The adapter a ListView hands out counts its footer views too, so only song rows are
			// compared.
			assertEquals(t[0], 1, list.getAdapter().getCount() - list.getFooterViewsCount());
			TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_tv);
			assertEquals(t[4], name.getText().toString());
			// Back to the home screen, where the next row's button is.
			app.back();
		}
	}

	/** Nothing heard: onError stops the mic's animation and the field stays empty. */
	@Test
	public void nothingHeardStopsTheAnimation() throws Exception {
		home();
		app.tap("item05_search");
		assertTrue(mic(""));
		assertFalse(((AnimationDrawable) app.view("mic").getBackground()).isRunning());
		assertEquals("", ((TextView) app.view("item04_et01")).getText().toString());
	}

	/** The first candidate of each word slot, joined; anything else gives "". */
	@Test
	public void parsesTheDictationJson() {
		// Only the first candidate of each slot counts (" lat" is dropped), and the leading blanks
		// are kept, hence the leading space. A candidate without "sc" still counts.
		assertEquals(" let it be", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":["
				+ "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\" let\"},{\"sc\":0,\"w\":\" lat\"}]},"
				+ "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\" it\"}]},{\"bg\":0,\"cw\":[{\"w\":\" be\"}]}]}"));
		// Text that is not JSON gives "" rather than an exception.
		assertEquals("", JsonParser.parseIatResult("no result"));
	}

	/** A final result with no words (nothing said) leaves the search field empty. */
	@Test
	public void aFinalResultWithoutWordsLeavesTheFieldEmpty() throws Exception {
		home();
		app.tap("item05_search");
		mic("");	// a listening session begins, its buffer empty
		// The listener is taken by reflection to hand it a final result with an empty "ws", which
		// the recognizer never sends.
		RecognizerListener listener = ReflectionHelpers.getField(MainActivity.mAudioVerification, "mRecognizerListener");
		// RecognizerResult's constructor is package-private, so it is called through reflection.
		listener.onResult(ReflectionHelpers.callConstructor(RecognizerResult.class,
				ReflectionHelpers.ClassParameter.from(String.class, "{\"sn\":1,\"ls\":true,\"ws\":[]}")), true);
		assertEquals("", ((TextView) app.view("item04_et01")).getText().toString());
	}
}

/*
 * Tests the TesteaRadios screen through the app's database and ShadowMediaPlayer. Each test marks
 * some radios as already checked with marcadas, registers fake streams with emisoras, and presses
 * the test button. It then polls the genero column through marca, which reads "S" once a radio
 * played, "N" once it failed and null while untested. A stream left unregistered, like Berlin
 * Classical in the first test, does not start, so its radio fails only when its 15-second limit
 * runs out on the idled main looper.
 */
package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TesteaRadiosTest {

	/**
	 * Opens and closes its own connection on each call, so Hosts.waitFor can poll it; it returns
	 * the genero of the row with that _id.
	 */
	private static String marca(int radio) {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		Cursor c = bd.recuperaRegistrosLibre("select genero from radios where _id = " + radio);
		c.moveToFirst();
		String marca = c.getString(0);
		bd.desconectarBD();
		return marca;
	}

	/** Marks the radios as checked before the test run, working or not. */
	private static void marcadas(boolean funciona, String... radios) {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		for (String radio : radios)
			bd.setFuncionaRadio(radio, funciona);
		bd.desconectarBD();
	}

	/**
	 * MediaInfo(3600000, 10) is a one-hour stream that finishes preparing after 10 ms; every URL
	 * given shares that one info.
	 */
	private static void emisoras(MediaInfo info, String... urls) {
		for (String url : urls)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
	}

	/**
	 * Returns right after the click, with the run started, so callers poll for its results.
	 */
	private static ActivityController<TesteaRadios> pruebaRadios() {
		ActivityController<TesteaRadios> controller = Robolectric.buildActivity(TesteaRadios.class).setup();
		controller.get().findViewById(R.id.ButtonTestear).performClick();
		return controller;
	}

	@Test
	public void testsEachUncheckedRadioInTurnAndMarksIt() {
		// marked earlier: not tested again, though radio 1 would play now
		marcadas(false, "1");
		// Only radios 4 and 5 are left unchecked, so only they are tested, 4 first.
		marcadas(true, "2", "3");
		emisoras(new MediaInfo(3600000, 10), "http://stream.example.com/madridrock.mp3", "http://stream.example.com/barcelonapop.mp3");

		ActivityController<TesteaRadios> controller = pruebaRadios();
		// Barcelona Pop plays
		Hosts.waitFor(() -> "S".equals(marca(4)));
		// Radio 5 is still unmarked when radio 4 is marked, so radios are tested one at a time.
		assertEquals(null, marca(5));
		// Berlin Classical does not start within its 15 seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("N", marca(5));
		assertEquals("N", marca(1));
		controller.destroy();
	}

	@Test
	public void eachRadioPreparedReplacesTheProgressThread() throws Exception {
		marcadas(true, "1", "2", "3");
		emisoras(new MediaInfo(3600000, 10), "http://stream.example.com/barcelonapop.mp3", "http://stream.example.com/berlin.mp3");
		ActivityController<TesteaRadios> controller = pruebaRadios();
		// The field is read by reflection; its first value belongs to radio 4, the first unchecked
		// radio. It must end within two seconds of radio 5 being marked, so the next radio's
		// thread replaces it rather than running beside it.
		Hosts.waitFor(() -> ReflectionHelpers.getField(controller.get(), "updateProgressThread") != null);
		Thread primero = ReflectionHelpers.getField(controller.get(), "updateProgressThread");
		Hosts.waitFor(() -> "S".equals(marca(5)));
		primero.join(2000);
		assertFalse(primero.isAlive());
		controller.destroy();
	}

	@Test
	public void playlistRadioIsFetchedOffTheUiThreadAndItsEntriesStayWithIt() throws Exception {
		// The latch goes to the server and is counted down only after the click returns, so the
		// timing assert shows the click does not wait for the playlist.
		CountDownLatch suelta = new CountDownLatch(1);
		HttpServer servidor = Hosts.sirve(Map.of("/list.m3u", "BASE/three\nBASE/four\nBASE/five\n"), suelta);
		String base = Hosts.base(servidor);
		// Only radios 1 and 3 stay unchecked, and radio 3 is tested first.
		marcadas(true, "2", "4", "5");
		// Classic Rock USA, tested first, plays the second entry of its list; then Madrid Rock, a
		// stream of no playlist type, fails
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("radioindroid.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update radios set url = ?, tipo = 'M3U' where _id = 3", new Object[] { base + "/list.m3u" });
		db.execSQL("update radios set tipo = '' where _id = 1");
		db.close();
		MediaInfo falla = new MediaInfo(3600000, 10);
		// These streams fail with an IO error 1 ms into playback, so the playlist's first entry
		// fails before its second plays.
		falla.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		emisoras(falla, base + "/three", "http://stream.example.com/madridrock.mp3");
		emisoras(new MediaInfo(3600000, 10), base + "/four", base + "/five");

		ActivityController<TesteaRadios> controller = Robolectric.buildActivity(TesteaRadios.class).setup();
		long antes = System.currentTimeMillis();
		controller.get().findViewById(R.id.ButtonTestear).performClick();
		assertTrue(System.currentTimeMillis() - antes < 2000);
		suelta.countDown();
		Hosts.waitFor(() -> "S".equals(marca(3)));
		// time for a wrongly taken entry to be found playing, as radio 3 was
		long fin = System.currentTimeMillis() + 3000;
		Hosts.waitFor(() -> System.currentTimeMillis() > fin);
		// Sixteen seconds of looper time let radio 1's 15-second limit run out, so it ends marked
		// N.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("N", marca(1));
		controller.destroy();
		servidor.stop(0);
	}
}

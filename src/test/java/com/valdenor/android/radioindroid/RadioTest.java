/*
 * Drives the Radio player under Robolectric. Streams are media registered on ShadowMediaPlayer,
 * and playlists come from a local HttpServer built by Hosts. Stations reach the player only
 * through intents built by tapping a Radios list, so it gets the same extras it gets in the app.
 * TextViewInfo shows the playback state, and tests wait on its text with espera. The private
 * fields mediaPlayer and updateProgressThread are read by reflection. tearDown destroys the
 * activity and stops the server after each test.
 */
package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	private ActivityController<Radio> controller;
	private HttpServer servidor;

	/**
	 * Destroying the controller ends the activity's lifecycle. stop(0) closes the server without
	 * waiting for open exchanges.
	 */
	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
		if (servidor != null)
			servidor.stop(0);
	}

	/** The intent that a tap on row posicion of the list opens the player with. */
	private static Intent desdeLista(Intent lista, int posicion) {
		// Taps the row with a null view and the position as id. The Radios screen builds the
		// player's intent from that row.
		Radios radios = Robolectric.buildActivity(Radios.class, lista).setup().get();
		ListView lv = radios.findViewById(R.id.LstRadios);
		lv.performItemClick(null, posicion, posicion);
		return shadowOf(radios).getNextStartedActivity();
	}

	private Radio start(Intent intent) {
		// The controller is kept so tearDown can destroy it.
		controller = Robolectric.buildActivity(Radio.class, intent).setup();
		return controller.get();
	}

	private static String info(Activity radio) {
		return ((TextView) radio.findViewById(R.id.TextViewInfo)).getText().toString();
	}

	private static void espera(Radio radio, int texto) {
		Hosts.waitFor(() -> info(radio).equals(radio.getString(texto)));
	}

	/**
	 * Reads the private field by name, so renaming mediaPlayer in Radio breaks these tests.
	 */
	private static MediaPlayer reproductor(Radio radio) {
		return ReflectionHelpers.getField(radio, "mediaPlayer");
	}

	/**
	 * ShadowMediaPlayer can only prepare a data source it has media info for. Here the media is
	 * one hour long with a 10 ms preparation delay.
	 */
	private static void emisora(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(3600000, 10));
	}

	@Test
	public void mp3RadioConnectsThenPlaysAndPauses() {
		emisora("http://stream.example.com/madridrock.mp3");
		Radio radio = start(desdeLista(new Intent().putExtra("pais", "1").putExtra("genero", "1"), 0));
		assertEquals("Madrid Rock", ((TextView) radio.findViewById(R.id.TextViewRadio)).getText().toString());
		radio.findViewById(R.id.ButtonPlay).performClick();
		// After one short pass of the main looper, the station is still connecting.
		Hosts.waitFor(() -> true);
		assertEquals(radio.getString(R.string.conectando), info(radio));
		espera(radio, R.string.reproduciendo);
		assertTrue(reproductor(radio).isPlaying());
		radio.findViewById(R.id.ButtonPause).performClick();
		espera(radio, R.string.pausa);
		assertFalse(reproductor(radio).isPlaying());
	}

	/** Serves list.pls and list.m3u (see Hosts.sirve), the first held back until suelta is down. */
	private String sirve(String pls, String m3u, CountDownLatch suelta) throws Exception {
		// Map.of rejects null values, so both playlists must always be given.
		servidor = Hosts.sirve(Map.of("/list.pls", pls, "/list.m3u", m3u), suelta);
		return Hosts.base(servidor);
	}

	private String sirve(String pls, String m3u) throws Exception {
		// The latch is already at zero, so playlists are sent at once.
		return sirve(pls, m3u, new CountDownLatch(0));
	}

	/** An own radio, opened from the "my radios" list. */
	private Radio propia(String url, String tipo) {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		bd.agregaMiRadio("Own", url, tipo);
		bd.desconectarBD();
		// With tipobusqueda 3, row 0 is opened from the list of own radios.
		return start(desdeLista(new Intent().putExtra("tipobusqueda", 3), 0));
	}

	/**
	 * BASE becomes the server's address, so the entries point back to the same server at paths it
	 * serves as streams. The PLS has two entries, and the M3U has three after its header, blank
	 * line and EXTINF line.
	 */
	private static final String PLS = "[playlist]\nNumberOfEntries=2\nFile1=BASE/one\nTitle1=One\n\nFile2=BASE/two\n";
	private static final String M3U = "#EXTM3U\n\n#EXTINF:-1,Three\nBASE/three\nBASE/four\nBASE/five\n";

	/**
	 * Media that reports MEDIA_ERROR_IO 1 ms into playback.
	 */
	private static MediaInfo falla() {
		MediaInfo falla = new MediaInfo(3600000, 10);
		falla.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		return falla;
	}

	@Test
	public void plsRadioIsFetchedOffTheUiThreadAndPlaysTheFirstUrlOfItsPlaylist() throws Exception {
		CountDownLatch suelta = new CountDownLatch(1);
		String base = sirve(PLS, M3U, suelta);
		emisora(base + "/one");
		Radio radio = propia(base + "/list.pls", "PLS");
		// The click must return within 2 seconds while the server still holds the playlist back,
		// so the download cannot run on the UI thread.
		long antes = System.currentTimeMillis();
		radio.findViewById(R.id.ButtonPlay).performClick();
		assertTrue(System.currentTimeMillis() - antes < 2000);
		// Releasing the latch lets the playlist through. Its first entry, /one, is the one that
		// must play.
		suelta.countDown();
		espera(radio, R.string.reproduciendo);
		assertEquals(DataSource.toDataSource(base + "/one"), shadowOf(reproductor(radio)).getDataSource());
	}

	@Test
	public void m3uRadioMovesOnPastEachUrlThatFails() throws Exception {
		String base = sirve(PLS, M3U);
		// three and four fail once they are playing. The player must move on to the next entry
		// each time and end up playing five.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/three"), falla());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/four"), falla());
		emisora(base + "/five");
		Radio radio = propia(base + "/list.m3u", "M3U");
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.reproduciendo);
		assertEquals(DataSource.toDataSource(base + "/five"), shadowOf(reproductor(radio)).getDataSource());
	}

	@Test
	public void aFailedDownloadPlaysNoUrlOfTheStationBefore() throws Exception {
		String base = sirve(PLS, M3U);
		emisora(base + "/one");
		emisora(base + "/two");
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		bd.agregaMiRadio("Own 2", base + "/list.m3u", "M3U");
		bd.desconectarBD();
		// The PLS station plays first. After the server stops, the next station's playlist cannot
		// be fetched. The player must then show error_conexion and must not play a URL from the
		// station before, even 3 seconds later.
		Radio radio = propia(base + "/list.pls", "PLS");
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.reproduciendo);
		servidor.stop(0);
		servidor = null;
		radio.findViewById(R.id.ImageButtonSiguiente).performClick();
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.error_conexion);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(reproductor(radio).isPlaying());
	}

	@Test
	public void pauseWhileConnectingKeepsTheStationFromPlaying() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.example.com/madridrock.mp3"),
				new MediaInfo(3600000, 1000));
		// Preparation takes 1 second here, which leaves time to press pause while the player is
		// PREPARING. Two seconds later it must still not be playing.
		Radio radio = start(desdeLista(SPAIN, 1));
		radio.findViewById(R.id.ButtonPlay).performClick();
		Hosts.waitFor(() -> shadowOf(reproductor(radio)).getState() == ShadowMediaPlayer.State.PREPARING);
		radio.findViewById(R.id.ButtonPause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(reproductor(radio).isPlaying());
	}

	@Test
	public void unreachableUrlEndsInConnectionError() throws Exception {
		// Uses the address of a server that has already stopped, so the playlist request fails to
		// connect.
		String base = sirve(PLS, M3U);
		servidor.stop(0);
		servidor = null;
		Radio radio = propia(base + "/list.pls", "PLS");
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.error_conexion);
		assertFalse(reproductor(radio).isPlaying());
	}

	/**
	 * Country 1 with every genre: row 0 is Barcelona Pop and row 1 is Madrid Rock.
	 */
	private static final Intent SPAIN = new Intent().putExtra("pais", "1").putExtra("genero", "0");

	@Test
	public void eachStationPreparedReplacesTheProgressThread() throws Exception {
		emisora("http://stream.example.com/barcelonapop.mp3");
		emisora("http://stream.example.com/madridrock.mp3");
		Radio radio = start(desdeLista(SPAIN, 0));
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.reproduciendo);
		// The first station's progress thread must end within 2 seconds after the second station
		// is prepared, so only one such thread is left running.
		Thread primero = ReflectionHelpers.getField(radio, "updateProgressThread");
		radio.findViewById(R.id.ImageButtonSiguiente).performClick();
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.reproduciendo);
		primero.join(2000);
		assertFalse(primero.isAlive());
	}

	private static String nombre(Radio radio) {
		return ((TextView) radio.findViewById(R.id.TextViewRadio)).getText().toString();
	}

	@Test
	public void nextAndPreviousWalkTheListUpToItsEnds() {
		Radio radio = start(desdeLista(SPAIN, 0));
		View anterior = radio.findViewById(R.id.ImageButtonAnterior);
		View siguiente = radio.findViewById(R.id.ImageButtonSiguiente);
		assertEquals("Barcelona Pop", nombre(radio));
		// On the first row Anterior is disabled, and on the last row Siguiente is disabled.
		assertFalse(anterior.isEnabled());
		assertTrue(siguiente.isEnabled());
		siguiente.performClick();
		assertEquals("Madrid Rock", nombre(radio));
		assertTrue(anterior.isEnabled());
		assertFalse(siguiente.isEnabled());
		anterior.performClick();
		assertEquals("Barcelona Pop", nombre(radio));
	}

	@Test
	public void favouriteButtonTogglesItsIconAndTheFavourites() {
		// Row 1, Madrid Rock, is expected to carry radio id 1, the id checked among the
		// favourites.
		Radio radio = start(desdeLista(SPAIN, 1));
		ImageButton favorito = radio.findViewById(R.id.ButtonFavorito);
		favorito.performClick();
		assertEquals(radio.getString(R.string.insertado_favorito), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favoritos_borrar, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		AplicacionBD bd = new AplicacionBD(radio);
		assertTrue(bd.existeRadioFavorito(1));
		favorito.performClick();
		assertEquals(radio.getString(R.string.borrado_favorito), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favoritos, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		assertFalse(bd.existeRadioFavorito(1));
		bd.desconectarBD();
	}

	@Test
	public void favouriteButtonFollowsTheStationShown() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		bd.agregaRadioFavorito(4);
		bd.desconectarBD();
		// Barcelona Pop, a favourite, given here with empty genres and no third one, then Madrid Rock
		Intent intent = desdeLista(SPAIN, 0).putExtra("genero1", "").putExtra("genero2", "");
		intent.removeExtra("genero3");
		Radio radio = start(intent);
		ImageButton favorito = radio.findViewById(R.id.ButtonFavorito);
		// For this station the button is expected to be disabled while its icon shows it as a
		// favourite. On Madrid Rock the button is enabled and shows the add icon.
		assertFalse(favorito.isEnabled());
		assertEquals(R.drawable.favoritos_borrar, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		radio.findViewById(R.id.ImageButtonSiguiente).performClick();
		assertTrue(favorito.isEnabled());
		assertEquals(R.drawable.favoritos, shadowOf(favorito.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void homeLeavesANotification() {
		Radio radio = start(desdeLista(SPAIN, 1));
		radio.findViewById(R.id.ButtonHome).performClick();
		// Home starts an intent with CATEGORY_HOME and leaves exactly one notification.
		assertTrue(shadowOf(radio).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		NotificationManager nm = (NotificationManager) radio.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}

	/** Opens the options from the menu, sets them with ajusta, and hands back their result. */
	private static void opciones(Radio radio, java.util.function.Consumer<RadioOptions> ajusta) {
		// The opciones menu item starts RadioOptions for a result. The test builds that activity
		// from the same intent and lets ajusta set it. It then feeds the result intent back with
		// RESULT_OK, as onActivityResult would receive it.
		assertTrue(shadowOf(radio).clickMenuItem(R.id.opciones));
		Intent pedido = shadowOf(radio).getNextStartedActivityForResult().intent;
		RadioOptions opciones = Robolectric.buildActivity(RadioOptions.class, pedido).setup().get();
		ajusta.accept(opciones);
		opciones.findViewById(R.id.ButtonAceptar).performClick();
		assertTrue(opciones.isFinishing());
		shadowOf(radio).receiveResult(pedido, Activity.RESULT_OK, shadowOf(opciones).getResultIntent());
		Hosts.waitFor(() -> true);
	}

	@Test
	public void sleepTimerCountsDownAndPausesAtItsEnd() {
		emisora("http://stream.example.com/madridrock.mp3");
		Radio radio = start(desdeLista(SPAIN, 1));
		radio.findViewById(R.id.ButtonPlay).performClick();
		espera(radio, R.string.reproduciendo);
		// Ticking only CheckBoxSleep turns the timer on. After 60 seconds the display reads 04:00,
		// so the countdown started at five minutes. Four minutes later the player is paused and
		// the count is hidden.
		opciones(radio, o -> o.findViewById(R.id.CheckBoxSleep).performClick());
		TextView cuenta = radio.findViewById(R.id.TextViewSegundos);
		assertEquals(View.VISIBLE, cuenta.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("04:00", cuenta.getText().toString());
		assertTrue(reproductor(radio).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertFalse(reproductor(radio).isPlaying());
		assertEquals(radio.getString(R.string.pausa), info(radio));
		assertEquals(View.INVISIBLE, cuenta.getVisibility());
	}

	/** Sets the alarm in the options to the time of hora. */
	private static void alarma(Radio radio, Calendar hora) {
		opciones(radio, o -> {
			o.findViewById(R.id.CheckBoxAlarma).performClick();
			// Checking the alarm box opens a TimePickerDialog, which is the latest dialog shown.
			// Its positive button sets the chosen hour and minute.
			TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
			reloj.updateTime(hora.get(Calendar.HOUR_OF_DAY), hora.get(Calendar.MINUTE));
			reloj.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		});
	}

	@Test
	public void alarmIsShownAndPlaysAtItsTime() {
		emisora("http://stream.example.com/madridrock.mp3");
		Radio radio = start(desdeLista(SPAIN, 1));
		Calendar ahora = Calendar.getInstance();
		alarma(radio, ahora);
		assertEquals(String.format("%02d:%02d", ahora.get(Calendar.HOUR_OF_DAY), ahora.get(Calendar.MINUTE)),
				((TextView) radio.findViewById(R.id.TextViewHoraAlarma)).getText().toString());
		assertFalse(reproductor(radio).isPlaying());
		// A TIME_TICK broadcast during the alarm's minute starts playback.
		radio.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		espera(radio, R.string.reproduciendo);
	}

	@Test
	public void alarmForAMinuteAlreadyPastWaitsForTomorrow() {
		Radio radio = start(desdeLista(SPAIN, 1));
		Calendar antes = Calendar.getInstance();
		antes.add(Calendar.MINUTE, -1);
		// Set one minute in the past, so the tick must not start playback: Play stays enabled and
		// the info text stays empty.
		alarma(radio, antes);
		radio.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Hosts.waitFor(() -> true);
		assertTrue(radio.findViewById(R.id.ButtonPlay).isEnabled());
		assertEquals("", info(radio));
	}

	@Test
	public void shakeTogglesPlayAndPause() {
		emisora("http://stream.example.com/madridrock.mp3");
		SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registered before the activity starts, so the activity finds an accelerometer to listen
		// to.
		shadowOf(sensores).addSensor(acelerometro);
		Radio radio = start(desdeLista(SPAIN, 1));
		// Sends three readings along x: 15, then 0, then 15. The first burst must start playback,
		// and the second must pause it.
		Runnable sacude = () -> {
			for (float x : new float[] { 15, 0, 15 })
				shadowOf(sensores).sendSensorEventToListeners(
						SensorEventBuilder.newBuilder(acelerometro, new float[] { x, 0, 0 }).build());
		};
		sacude.run();
		espera(radio, R.string.reproduciendo);
		sacude.run();
		espera(radio, R.string.pausa);
		assertFalse(reproductor(radio).isPlaying());
	}
}

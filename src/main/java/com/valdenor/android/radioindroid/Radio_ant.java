/*
 * Plays one internet radio station chosen by the launching intent, shows its name, country, genre
 * and bitrate, binds a volume bar to the music stream and toggles the station in the AplicacionBD
 * favourites. The first press of play runs listen() on a worker thread. For the station's own URL
 * of type m3u, pls or mp3, listen() first resolves a list of stream URLs. MediaPlayer then
 * prepares asynchronously, onPrepared starts playback and a status-refresh thread, and
 * onCompletion moves to the next list entry. A phone-state listener pauses playback during calls.
 * The synchronized player controls do nothing until isPrepared is set.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.valdenor.android.comun.M3uParser;
import com.valdenor.android.comun.Mp3Parser;
import com.valdenor.android.comun.PlaylistParser;
import com.valdenor.android.comun.PlsParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class Radio_ant extends Activity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener {
	
	// para notificacion
	final int NOT_ID = 1;
	NotificationManager mNotificationManager;

	/**
	 * Milliseconds rewound when resuming after a call, floored at 0: a pause at 1200 ms resumes at
	 * 0, one at 10000 ms resumes at 7000.
	 */
	private static final int RESUME_REWIND_TIME = 3000;
	private AudioManager audioManager;
	private ImageButton botonpause, botonplay, botonback, botonhome,
			botonfavorito;
	private TextView tvinfo, tvinforadio, tvradio;
	/**
	 * Station data copied from the intent extras in onCreate; these stay empty when the activity
	 * starts without extras.
	 */
	private String urlradio = "";
	private String tiporadio = "";
	private String nombreradio = "";
	private String bitrate = "";
	private String generos = "";
	private String paises = "";

	/**
	 * Built in the constructor, so the Handler is bound to the thread that creates the activity;
	 * runnables posted from worker threads run there.
	 */
	private final Handler handler;
	/**
	 * Set in onPrepared and cleared by stop; every player control checks it before touching
	 * mediaPlayer.
	 */
	private boolean isPrepared = false;
	/**
	 * Marks a pause caused by a call, so the idle state resumes only that pause and never one made
	 * by the user.
	 */
	private boolean isPausedInCall = false;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer mediaPlayer;
	private TelephonyManager telephonyManager;
	private PhoneStateListener listener;
	/**
	 * Stream URLs still to play: listen takes the first entry and onCompletion takes each next
	 * one.
	 */
	private List<String> playlistUrls;
	private Thread updateProgressThread;
	private File downloadingMediaFile;
	@SuppressWarnings("unused")
	private boolean isInterrupted;
	@SuppressWarnings("unused")
	private int lastBufferPercent = 0;
	private int idradio = 0;
	@SuppressWarnings("unused")
	private int totalKbRead = 0;
	/**
	 * Set as soon as listen starts, so later presses of play resume the player instead of
	 * reconnecting.
	 */
	private boolean iscreated = false;
	/**
	 * Mirrors whether this station is stored as a favourite and decides which icon the favourite
	 * button shows.
	 */
	private boolean existefavorito = false;
	AplicacionBD appBD;
	String UrlPlaying = "";

	/**
	 * A field rather than a local, so the posted runnable reads the latest text; two quick calls
	 * can both show the second text.
	 */
	private String estado = "";
	AdView adView;

	InputStream inputStreamRadio;
	FileOutputStream fileOutputStreamRadio;
	

	private boolean recording = false;

	public Radio_ant() {
		handler = new Handler();
	}

	public synchronized boolean isPlaying() {
		if (this.isPrepared) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public synchronized int getPosition() {
		if (this.isPrepared) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public synchronized int getDuration() {
		if (this.isPrepared) {
			return this.mediaPlayer.getDuration();
		}
		return 0;
	}

	public synchronized int getCurrentPosition() {
		if (this.isPrepared) {
			return this.mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public synchronized void seekTo(int pos) {
		if (this.isPrepared) {
			this.mediaPlayer.seekTo(pos);
		}
	}

	public synchronized void play() {
		if (isPrepared) {
			mediaPlayer.start();
		}
	}

	public synchronized void pause() {
		if (this.isPrepared) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Clearing isPrepared makes play, pause and seekTo no-ops until the next onPrepared.
	 */
	public synchronized void stop() {
		if (this.isPrepared) {
			this.mediaPlayer.stop();
			this.isPrepared = false;
		}
	}

	/**
	 * Called from worker threads; the text is set on the handler's thread, and any exception from
	 * setText is swallowed.
	 */
	private void actualizaInformacion(String texto) {

		estado = texto;
		Runnable updater = new Runnable() {
			public void run() {

				try {
					tvinfo.setText(estado);
				} catch (Exception e) {

				}

			}
		};
		handler.post(updater);
	}

	/**
	 * Called from the home button; posts an auto-cancelling notification with the station name.
	 * Its intent reopens this activity with CLEAR_TOP and SINGLE_TOP, bringing the running
	 * instance forward instead of stacking a new one.
	 */
	private void ponerNotificacion() {
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		Notification notification = new Notification(R.drawable.icon,
				getString(R.string.app_name), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, Radio_ant.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(),
				getString(R.string.app_name), this.nombreradio, contentIntent);

		mNotificationManager.notify(NOT_ID, notification);
	}

	/**
	 * Does nothing in an instance that has not yet posted a notification, because the manager is
	 * fetched only in ponerNotificacion.
	 */
	private void quitarNotificacion() {
		if (mNotificationManager != null) {
			try {
				mNotificationManager.cancel(NOT_ID);
			} catch (Exception ex) {

			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argumentos = this.getIntent().getExtras();
		if (argumentos != null) {
			urlradio = argumentos.getString("urlradio");
			tiporadio = argumentos.getString("tiporadio");
			nombreradio = argumentos.getString("nombreradio");
			// The id arrives as a string, so a missing or non-numeric "radio" extra makes
			// Integer.valueOf throw here.
			idradio = Integer.valueOf(argumentos.getString("radio"));
			bitrate = argumentos.getString("bitrate");
			generos = argumentos.getString("generos");
			paises = argumentos.getString("paises");
		}

		quitarNotificacion();
		Window w = getWindow();
		// Window features must be requested before setContentView, so this order is required.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.radio);
		setTitle(getString(R.string.app_name) + " - " + nombreradio);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		// Admob
		try {
			// Failures while loading the ad are swallowed so the player screen still opens.
			adView = (AdView) findViewById(R.id.ad);
			adView.loadAd(new AdRequest());
		} catch (Exception ex) {
		}

		botonplay = (ImageButton) findViewById(R.id.ButtonPlay);
		botonpause = (ImageButton) findViewById(R.id.ButtonPause);
		botonback = (ImageButton) findViewById(R.id.ButtonSalir);
		botonfavorito = (ImageButton) findViewById(R.id.ButtonFavorito);
		botonhome = (ImageButton) findViewById(R.id.ButtonHome);
		tvradio = (TextView) findViewById(R.id.TextViewRadio);
		tvinfo = (TextView) findViewById(R.id.TextViewInfo);
		tvinforadio = (TextView) findViewById(R.id.TextViewInfoRadio);
		// Pause stays disabled until play has been pressed.
		botonpause.setEnabled(false);
		// VOLUMEN
		this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		SeekBar volControl = (SeekBar) findViewById(R.id.volbar);
		// The bar's range matches the music stream's volume steps, so progress maps one to one to
		// the volume index that onProgressChanged writes.
		volControl.setMax(maxVolume);
		volControl.setProgress(curVolume);
		volControl
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, arg1, 0);
					}
				});

		// If the database cannot be opened or queried, existefavorito stays false and the button
		// keeps the plain favourite icon.
		try {
			this.appBD = new AplicacionBD(this);
			this.existefavorito = this.appBD.existeRadioFavorito(this.idradio);
		} catch (Exception ex) {

		}
		if (this.existefavorito) {
			botonfavorito.setImageResource(R.drawable.favoritos_borrar);
			this.existefavorito = this.appBD.existeRadioFavorito(this.idradio);
		}

		// The connection is closed after the check; each press of the favourite button opens it
		// again.
		try {
			appBD.desconectarBD();
		} catch (Exception ex) {

		}
		
		//Sistema para llamadas
		this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnBufferingUpdateListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnInfoListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		// Ringing or off-hook pauses playback only when it is playing; returning to idle rewinds
		// RESUME_REWIND_TIME and plays again.
		this.listener = new PhoneStateListener() {
			
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
	  			case TelephonyManager.CALL_STATE_RINGING:
	  				if (Radio_ant.this.isPlaying()) {
	  					Radio_ant.this.pause();
	  					Radio_ant.this.isPausedInCall = true;
	  				}
	  				break;
	  			case TelephonyManager.CALL_STATE_IDLE:
	  				if (Radio_ant.this.isPausedInCall ) {
	  					Radio_ant.this.isPausedInCall = false;
	  					// seek to a few seconds before where we paused
	  					Radio_ant.this.seekTo(Math.max(0, Radio_ant.this.getPosition() - RESUME_REWIND_TIME));
	  					Radio_ant.this.play();
	  				}
	  				break;
	  			}
			}
		};
		// Undone in onDestroy with LISTEN_NONE.
		this.telephonyManager.listen(this.listener,PhoneStateListener.LISTEN_CALL_STATE);

		this.tvradio.setText(this.nombreradio);
		
		// With paises "Spain", generos "Rock" and bitrate "128", the info line reads "Spain - Rock
		// - " followed by the bitrate label and 128. When bitrate is empty, the info line is left
		// unset even if genres exist.
		if (generos == null)
			generos = "";
		generos = generos.trim();
		if (paises == null)
			paises = "";
		paises = paises.trim();
		if (paises.length() > 0) {
			if (generos.length() > 0) {
				generos = paises + " - " + generos;
			} else
				generos = paises;
		}
		if (bitrate != null && bitrate.length() > 0) {
			if (generos.length() > 0) {
				tvinforadio.setText(generos + " - " + getString(R.string.bitrate)
						+ bitrate);
			} else
				tvinforadio.setText(getString(R.string.bitrate) + bitrate);
		}

		// The first press connects through listen(), on another thread; iscreated is then true, so
		// later presses only resume, even if connecting failed.
		botonplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (iscreated) {
					tvinfo.setText(getString(R.string.reproduciendo));
					play();
				} else {
					tvinfo.setText(getString(R.string.conectando));
					// The playlist is downloaded off the UI thread.
					new Thread(new Runnable() {
						public void run() {
							try {
								listen(urlradio, true);
							} catch (Exception ex) {
							}
						}
					}).start();
				}
				// The buttons switch at once, before the connection attempt has succeeded or
				// failed.
				botonplay.setEnabled(false);
				botonpause.setEnabled(true);
			}
		});

		// Pausing leaves iscreated true, so the next press of play only calls play().
		botonpause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pausa la reproduccion de la radio
				tvinfo.setText(getString(R.string.pausa));
				botonplay.setEnabled(true);
				botonpause.setEnabled(false);
				pause();
			}
		});
		botonback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Leaves this activity and its player running behind the home screen, with the
		// notification as the way back.
		botonhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);

				ponerNotificacion();

			}
		});

		// Deletes or inserts the favourite, treating a result of 0 or more as success. It then
		// re-reads the stored state and sets the icon from that, not from the result. An exception
		// skips the rest, including desconectarBD.
		botonfavorito.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long correcto;
				try {
					appBD.conectarBD();
					if (existefavorito) {
						correcto = appBD.borrarRadioFavorito(idradio);
						if (correcto >= 0) {
							Toast ts = Toast.makeText(getApplicationContext(),
									R.string.borrado_favorito, Toast.LENGTH_SHORT);
							ts.show();
						} else {
							Toast tn = Toast.makeText(getApplicationContext(),
									R.string.error_borrado_favorito, Toast.LENGTH_SHORT);
							tn.show();
						}
						existefavorito = appBD.existeRadioFavorito(idradio);
						if (!existefavorito)
							botonfavorito.setImageResource(R.drawable.favoritos);
					} else {
						correcto = agregarFavorito();
						if (correcto >= 0) {
							Toast ts = Toast.makeText(getApplicationContext(),
									R.string.insertado_favorito, Toast.LENGTH_SHORT);
							ts.show();
						} else {
							Toast tn = Toast.makeText(getApplicationContext(),
									R.string.error_insertado_favorito, Toast.LENGTH_SHORT);
							tn.show();
						}
						existefavorito = appBD.existeRadioFavorito(idradio);
						if (existefavorito)
							botonfavorito
									.setImageResource(R.drawable.favoritos_borrar);
					}
					appBD.desconectarBD();
				} catch (Exception ex) {

				}
			}
		});
	}

	/**
	 * Returns -1 when the insert throws, so the caller shows the error toast.
	 */
	private long agregarFavorito() {
		long correcto = -1;
		try {
			correcto = appBD.agregaRadioFavorito(idradio);
		} catch (Exception ex) {

		}
		return correcto;
	}

	/**
	 * Runs on a worker thread from the play button or from onCompletion. If the station's list
	 * yields no URLs, it returns before touching the player. Otherwise the player is reset and
	 * prepared asynchronously, and onPrepared continues the flow. The lock keeps release() from
	 * running halfway through this setup.
	 */
	public void listen(String url, boolean stream)
			throws IllegalArgumentException, IllegalStateException, IOException {
		iscreated = true;
		if (isPlaying()) {
			stop();
		}
		// Only the station's own url, by tiporadio; the URLs taken from its list are streams.
		if (isPlaylist(url)) {
			downloadPlaylist(url);
			if (playlistUrls == null || playlistUrls.size() <= 0)
				return;
			// Removing the first entry leaves exactly the URLs that onCompletion will walk
			// through.
			url = playlistUrls.remove(0);
		}
		String playUrl = url;
		UrlPlaying = url;
		synchronized (this) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playUrl);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
			} catch (Exception ex) {
				actualizaInformacion(getString(R.string.error_conexion));
			}

		}
	}

	/**
	 * Only m3u and pls are fetched over the network and saved to the cache file playlist_data. For
	 * mp3, the URL itself goes to Mp3Parser. Any other type, or a failed connection, returns with
	 * playlistUrls unchanged.
	 */
	private void downloadPlaylist(String aurl)
	throws MalformedURLException, IOException {
		String url = aurl;
		File downloadingMediaFile = null;
		if (tiporadio.toLowerCase().equals("m3u") || tiporadio.toLowerCase().equals("pls")) {
			URL urlr;
			URLConnection cn;
			InputStream stream;
			try {
				// radio externa
				urlr = new URL(url);
				cn = urlr.openConnection();
				// Connecting times out after 20 s; that failure posts the connection-error text.
				cn.setConnectTimeout(20000);
				cn.connect();
			} catch (Exception ex) {
				actualizaInformacion(getString(R.string.error_conexion));
				return;
			}
			stream = cn.getInputStream();

			downloadingMediaFile = new File(
					getCacheDir(), "playlist_data");

			FileOutputStream out = new FileOutputStream(downloadingMediaFile);
			byte buf[] = new byte[16384];
			int totalBytesRead = 0;
			while (true) {
				int numread = stream.read(buf);
				// The limit is checked before each write, so the file can pass 100000 bytes by one
				// buffer: six reads of 16384 total 98304, and a seventh is still written, giving
				// 114688.
				if (numread <= 0 || totalBytesRead >= 100000) {
					break;
				}
				out.write(buf, 0, numread);
				totalBytesRead += numread;
			}
			stream.close();
			out.close();
		}

		PlaylistParser parser;
		if (tiporadio.toLowerCase().equals("m3u")) {
			parser = new M3uParser(downloadingMediaFile);
		} else if (tiporadio.toLowerCase().equals("pls")) {
			parser = new PlsParser(downloadingMediaFile);
		} else if (tiporadio.toLowerCase().equals("mp3")) {
			parser = new Mp3Parser(url);
		} else {
			// Unrecognised format
			return;
		}
		playlistUrls = parser.getUrls();
	}

	/**
	 * Buffering updates that arrive before preparation are ignored.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (isPrepared) {
			lastBufferPercent = percent;
			updateProgress();
		}
	}

	/**
	 * Runs on the refresh thread and on buffering callbacks; while playing, it replaces the status
	 * text with the playing message.
	 */
	private void updateProgress() {
		if (isPrepared && mediaPlayer != null && isPlaying()) {
			getCurrentPosition();
			getDuration();
			actualizaInformacion(getString(R.string.reproduciendo));
		}
	}

	/**
	 * isPrepared is set only while the player has not been released, so a late callback after
	 * release() cannot mark it prepared.
	 */
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			if (this.mediaPlayer != null) {
				isPrepared = true;
			}
		}
		play();
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(mp);
		}
		// Waits 2 s, then refreshes every 500 ms until interrupted, or replaced by the next one.
		if (updateProgressThread != null) {
			updateProgressThread.interrupt();
		}
		updateProgressThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					return;
				}
				while (true) {
					updateProgress();
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
						break;
					}
				}
			}
		});
		updateProgressThread.start();
	}

	/**
	 * The refresh thread is interrupted and given up to 3 s to end. The player is then stopped,
	 * released on a separate thread, and the call listener unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		quitarNotificacion();
		// Cleanup MediaPlayer here.
		if (updateProgressThread != null) {

			updateProgressThread.interrupt();
			try {
				updateProgressThread.join(3000);
			} catch (InterruptedException ex) {
			}
		}
		stop();
		Thread t = new Thread() {
			public void run() {
				release();
			}
		};
		t.start();

		// Limpiar la escucha del telefono
		telephonyManager.listen(this.listener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Nulling mediaPlayer under the lock makes the later checks in onPrepared and updateProgress
	 * skip it.
	 */
	public void release() {
		synchronized (this) {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.release();
				} catch (Exception ex) {
				}
				mediaPlayer = null;
			}
		}
	}

	/**
	 * First forwards to any external listener, then plays the next list entry. When the list is
	 * empty, it stops the player if it is not playing.
	 */
	public void onCompletion(MediaPlayer mp) {

		synchronized (this) {
		}
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion(mp);
		}
		if (playlistUrls != null && playlistUrls.size() > 0) {
			String url = playlistUrls.remove(0);
			try {
				listen(url, true);
			} catch (IllegalArgumentException ex) {
			} catch (IllegalStateException ex) {
			} catch (IOException ex) {
			}
		} else {
			if (!this.isPlaying()) {
				this.stop();
			}
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (this) {
		}

		return false;
	}

	public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
		return false;
	}

	/**
	 * True only for the station's own URL with type m3u, pls or mp3, so URLs taken from the list
	 * go straight to the player.
	 */
	private boolean isPlaylist(String url) {
		return url.equals(urlradio) && (tiporadio.toLowerCase().equals("m3u")
				|| tiporadio.toLowerCase().equals("pls")
				|| tiporadio.toLowerCase().equals("mp3"));
	}

	/**
	 * These listeners are invoked from onCompletion and onPrepared after this activity's own
	 * handling.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	@Override
	public void onRestart() {
		quitarNotificacion();
		try {
		// recargamos el anuncio
		adView.loadAd(new AdRequest());
		} catch(Exception ex){}
		
		super.onRestart();
	}

	@Override
	public void onResume() {
		quitarNotificacion();
		super.onResume();
	}

	@Override
	public void onStart() {
		quitarNotificacion();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration nuevaconfig) {
		super.onConfigurationChanged(nuevaconfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radiooptions_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.opciones:
			abreOpciones();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Opens RadioOptions with request code 1; its result comes back in onActivityResult.
	 */
	public void abreOpciones() {
		Bundle argumentos = new Bundle();
		argumentos.putString("prueba", "1");

		Intent myIntent = new Intent(this, RadioOptions.class);
		myIntent.putExtras(argumentos);
		startActivityForResult(myIntent, 1);
	}

	/**
	 * Shows the "SOMETHING" extra for any request code, or fixed text when no extras come back.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extras = intent != null ? intent.getExtras() : null;
		Toast t;
		if (extras != null) {
			t = Toast.makeText(getApplicationContext(),
					extras.getString("SOMETHING"), Toast.LENGTH_LONG);
		} else {
			t = Toast.makeText(getApplicationContext(), "NADA RETORNADO",
					Toast.LENGTH_LONG);
		}
		t.show();
	}
}

/*
 * An Android activity that plays one internet radio station and can step through a list of
 * stations passed in as parallel arrays. Launch extras fill the station fields, and
 * configuraPantalla draws the genre icons, the info line and the button states. The play button
 * starts a thread that runs escucharRadio, which may first download and parse a playlist, then
 * prepares the MediaPlayer asynchronously while a 30-second countdown watches for a stalled
 * connection. onPrepared starts playback and a polling thread that switches the status text once
 * audio is heard, and onCompletion moves on to the next playlist URL. Phone calls pause and resume
 * playback, a shake toggles play and pause, and the options screen returns an alarm time, checked
 * on each clock tick, and a sleep countdown that presses pause when it ends.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.valdenor.android.comun.M3uParser;
import com.valdenor.android.comun.Mp3Parser;
import com.valdenor.android.comun.PlaylistParser;
import com.valdenor.android.comun.PlsParser;
import com.valdenor.android.comun.ShakeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The activity is registered on its own MediaPlayer in onCreate as the buffering, completion, info
 * and prepared listener. Error callbacks go to an anonymous listener instead.
 */
public class Radio  extends Activity 
implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener{
	
	/**
	 * Station fields are filled from the launch extras, or from the arrays at arposicion in
	 * cambiaRadio. isPlaylist compares URLs against urlradio to tell the station's own address
	 * from the URLs taken from its list.
	 */
	private String urlradio = "";
	private String tiporadio = "";
	private String nombreradio = "";
	
 	private String bitrate = "";
 	private String genero1 = "";
 	private String genero2 = "";
 	private String genero3 = "";
 	private String generos = "";
 	private String paises  = "";
	/**
	 * Holds the last text passed to actualizaInformacion, whichever view it was meant for.
	 */
	private String estado = "";
	/**
	 * The last URL handed to the player by escucharRadio.
	 */
	private String UrlPlaying="";
	
	private int lastBufferPercent = 0;
	private int idradio = 0;
	private int totalKbRead = 0;
	private int minutosdormir= 0;
	private int horaalarma=0;
	private int minutoalarma=0;
	private int diaalarma=0;
	/**
	 * A single notification ID is used both to post and to cancel, so each new post replaces the
	 * previous one.
	 */
	private final int NOT_ID = 1; 

	
	private TextView tvradio;
	private TextView tvinfo;
	private TextView tvinforadio;
	private TextView tvalarma;
	private TextView tvzzz;
	
	private ImageButton botonplay;
	private ImageButton botonpause;
	private ImageButton botonfavorito;
	private ImageButton botonhome;
	private ImageButton botonsiguiente;
	private ImageButton botonanterior;
	
	private ImageView imgradio;
	private ImageView imggenero1;
	private ImageView imggenero2;
	private ImageView imggenero3;
	private ImageView imgAlarma;
	private ImageView imgZZZ;
	
	private RelativeLayout relativelayoutgenero1;
	private RelativeLayout relativelayoutgenero2;
	private RelativeLayout relativelayoutgenero3;
	
	private AplicacionBD appBD;
	
	/**
	 * URLs still to try from the last parsed playlist. escucharRadio takes the first one, and
	 * onCompletion takes each later one in order.
	 */
	private List<String> playlistUrls;

    private MyCount contador;
	
	/**
	 * isPrepared gates the player wrappers below. iscreated means a source is set or being set for
	 * the current station. isPausedInCall marks a pause caused by a phone call, so only that pause
	 * is undone when the call ends.
	 */
	private boolean isInterrupted;
	private boolean isPrepared=false;
	private boolean isPausedInCall=false;
	private boolean iscreated=false;
	private boolean existefavorito=false;
	private boolean recording=false;
	private boolean alarma=false;
	private boolean dormir=false;

	private ProgressBar barraprogreso;
	private SeekBar volControl;

	private MediaPlayer mediaPlayer;
	private TelephonyManager telephonyManager;
	private PhoneStateListener listener;
	
	private AdView adView;

	/**
	 * Milliseconds subtracted from the position before resuming after a call.
	 */
	private static final int RESUME_REWIND_TIME = 3000;
	/**
	 * Byte limit for a downloaded m3u or pls file. A larger download is treated as the stream
	 * itself.
	 */
	private static final int MAX_PLAYLIST_SIZE = 100000;
	
	/**
	 * Optional extra listeners, set through the setters below. They are called after the
	 * activity's own prepared handling, and before its completion handling.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private SensorManager mSensorManager;
	private Contadorconexion contadorconexion;
	private Vibrator vibrador;
	private NotificationManager mNotificationManager;
	private ShakeListener mSensorListener;
	private AudioManager audioManager;
	
	private Thread updateProgressThread;
	
	/**
	 * Parallel arrays describing the station list, all indexed by arposicion. cambiaRadio reads
	 * the same index from every array, so they must line up entry for entry with aridradios.
	 */
	private String[] arurls;
	private String[] artipos;
	private String[] arradios;
	private String[] aridradios;
	private String[] arbitrates;
	private String[] argeneros;
	private String[] arpaises;
	private String[] argeneros1;
	private String[] argeneros2;
	private String[] argeneros3;
	private int arposicion;

    private InputStream inputStreamRadio;
    private FileOutputStream fileOutputStreamRadio;
    

    
	public Radio() {
	
	}

	/**
	 * Runs the alarm check on each minute tick and whenever the clock or the time zone changes. It
	 * is registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context arg0, Intent intent ) {
            String action = intent.getAction();
            
            if ( action.equals( Intent.ACTION_TIME_CHANGED ) || 
            	 action.equals( Intent.ACTION_TIMEZONE_CHANGED )  ||
            	 action.equals( Intent.ACTION_TIME_TICK )
                ){
            	controlAlarma();
            }
        }
    };
    
    private static IntentFilter s_intentFilter;
    
    static {
      // The filter is built once for the class and covers the same three actions the receiver
      // tests.
      s_intentFilter = new IntentFilter();
      s_intentFilter.addAction( Intent.ACTION_TIME_TICK );
      s_intentFilter.addAction( Intent.ACTION_TIMEZONE_CHANGED );
      s_intentFilter.addAction( Intent.ACTION_TIME_CHANGED );
    }

    /**
     * @return boolean - playing
     */
    public synchronized boolean isPlaying()
    {
    	// Before preparation this reports not playing without touching the player, so callers
    	// never query a player that has no prepared source.
    	if (isPrepared) {
    		return mediaPlayer.isPlaying();
    	} else {
        	return false;	
        }
    }

    public synchronized int getPosition()
    {
    	// Returns 0 until prepared. The phone listener uses this value to compute its rewind
    	// target.
    	if (isPrepared) {
    		return mediaPlayer.getCurrentPosition();
    	} else {
        	return 0;	
        }
    }

    public synchronized int getDuration()
    {
    	if (isPrepared) {
    		return mediaPlayer.getDuration();
    	} else {
        	return 0;	
        }
    }
    
    public synchronized int getCurrentPosition()
    {
    	if (isPrepared) {
    		return mediaPlayer.getCurrentPosition();
    	} else {
        	return 0;	
        }
    }

    public synchronized void seekTo(int pos)
    {
    	// Ignored until prepared, like play, pause and stop below.
    	if (isPrepared) {
    		mediaPlayer.seekTo(pos);
    	}
    	
    }

    public synchronized void play()
    {
    	if (isPrepared) {
    		mediaPlayer.start();
    	}
    }

    public synchronized void pause()
    {
    	if (isPrepared) {
    		mediaPlayer.pause();
    	}
    }
    
    public synchronized void stop()
    {
    	if (isPrepared) {
    		// Clearing isPrepared turns every gated wrapper into a no-op until onPrepared sets it
    		// again. The player needs a reset and a new preparation before it can play again.
    		mediaPlayer.stop();
    		isPrepared = false;
    	}
    }

    public synchronized void reset()
    {
    	// Unlike the other wrappers, this one is not gated on isPrepared, so it also clears a
    	// player that is still preparing.
    	mediaPlayer.reset();
    }
 
    /**
     * Posts the update through handler so it can be called from the progress thread, timers and
     * phone callbacks. Each runnable shows the text it was posted with.
     */
    private void actualizaInformacion(TextView tv, String texto ) {
        // estado changes at once on the calling thread, while the view changes only when the
        // handler runs the posted runnable.
        estado = texto; 
        final TextView ttv = tv;
        final String ttexto = texto;
        Runnable updater = new Runnable() {
            public void run() 
            {
                try
                {
                    // Any failure while setting the text is ignored.
                    ttv.setText(ttexto);
                }
                catch(Exception ex)
                {
                }
            }
        };
        handler.post(updater);
    }
    
    /**
     * Posts a notification titled with the app name and showing the station name. It is
     * auto-cancelled when tapped.
     */
    private void ponerNotificacion() {
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	CharSequence tickerText = getString(R.string.app_name);
    	Notification notification = new Notification(R.drawable.icon,tickerText, System.currentTimeMillis());
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;

    	Context context = getApplicationContext();
    	CharSequence contentTitle = getString(R.string.app_name);
    	CharSequence contentText = nombreradio;
    	Intent notificationIntent = new Intent(this, Radio.class);
    	// CLEAR_TOP with SINGLE_TOP brings back the existing Radio instance instead of stacking a
    	// new one, so playback state is kept.
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	
    	mNotificationManager.notify(NOT_ID, notification);

    }
 
    private void quitarNotificacion() {
        // The manager is only fetched in ponerNotificacion, so if nothing was ever posted there is
        // nothing to cancel.
        if (mNotificationManager!= null)
        {
        	try {
        		mNotificationManager.cancel(NOT_ID);
        	} catch (Exception cex) {}
        }	
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        Bundle argumentos = getIntent().getExtras();
        if (argumentos!=null) {
        	urlradio = argumentos.getString("urlradio");
        	tiporadio = argumentos.getString("tiporadio");
            nombreradio = argumentos.getString("nombreradio");
			// The station id arrives as a string extra and is parsed to an int. cambiaRadio parses
			// the aidradios entries the same way.
			idradio  = Integer.valueOf(argumentos.getString("radio"));
            bitrate = argumentos.getString("bitrate");
        	generos = argumentos.getString("generos");
            paises  = argumentos.getString("paises");
        	genero1 = argumentos.getString("genero1");
        	genero2 = argumentos.getString("genero2");
        	genero3 = argumentos.getString("genero3");
        	// The list arrays are optional. Missing ones stay null, and configuraPantalla then
        	// leaves next and previous disabled.
        	try {
				arposicion = argumentos.getInt("aposicion");
				arurls = argumentos.getStringArray("aurls");
				artipos = argumentos.getStringArray("atipos");
				arradios = argumentos.getStringArray("aradios");
				aridradios = argumentos.getStringArray("aidradios");
				arbitrates = argumentos.getStringArray("abitrates");
				argeneros = argumentos.getStringArray("ageneros");
				arpaises = argumentos.getStringArray("apaises");
				argeneros1 = argumentos.getStringArray("ageneros1");
				argeneros2 = argumentos.getStringArray("ageneros2");
				argeneros3 = argumentos.getStringArray("ageneros3");
			} catch (Exception aex) {}
	    }
        quitarNotificacion();
        
        // Starts the alarm checks. From here on controlAlarma runs about once a minute while the
        // activity lives.
        registerReceiver( m_timeChangedReceiver, s_intentFilter );
        
        Window w = getWindow(); // in Activity's onCreate() for instance
        // A window feature has to be requested before setContentView. The drawable for it is set
        // after the layout is in place.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.radio);
        setTitle(getString(R.string.app_name) + " - " + nombreradio);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
       	adView = (AdView)findViewById(R.id.ad);
        try{
        	adView.loadAd(new AdRequest());
        } catch(Exception ex) {}
      
    	botonplay = (ImageButton) findViewById(R.id.ButtonPlay);
		botonpause = (ImageButton) findViewById(R.id.ButtonPause);
    	botonfavorito = (ImageButton) findViewById(R.id.ButtonFavorito);
    	botonhome = (ImageButton) findViewById(R.id.ButtonHome);
    	botonsiguiente = (ImageButton) findViewById(R.id.ImageButtonSiguiente);
    	botonanterior = (ImageButton) findViewById(R.id.ImageButtonAnterior);
    	tvradio = (TextView) findViewById(R.id.TextViewRadio);
    	tvinfo = (TextView) findViewById(R.id.TextViewInfo);
    	tvinforadio = (TextView) findViewById(R.id.TextViewInfoRadio);
    	tvalarma = (TextView) findViewById(R.id.TextViewHoraAlarma);
    	tvzzz = (TextView) findViewById(R.id.TextViewSegundos);
		imgAlarma = (ImageView) findViewById(R.id.ImageViewAlarma);
		imgZZZ = (ImageView) findViewById(R.id.ImageViewZZZ);
		imggenero1 = (ImageView) findViewById(R.id.ImageViewGenero1);
		imggenero2 = (ImageView) findViewById(R.id.ImageViewGenero2);
		imggenero3 = (ImageView) findViewById(R.id.ImageViewGenero3);
		relativelayoutgenero1 = (RelativeLayout) findViewById(R.id.RelativeLayoutGenero1);
		relativelayoutgenero2 = (RelativeLayout) findViewById(R.id.RelativeLayoutGenero2);
		relativelayoutgenero3 = (RelativeLayout) findViewById(R.id.RelativeLayoutGenero3);
    	imgradio = (ImageView) findViewById(R.id.ImageViewTRadio);
    	barraprogreso = (ProgressBar) findViewById(R.id.progressBar1);
    	// A 30-second timeout with 1-second ticks. Its onTick does nothing, so only onFinish
    	// matters.
    	contadorconexion = new Contadorconexion(30000, 1000);
    	    	
    	// This needs the views looked up above and the station fields read from the extras.
    	configuraPantalla();
      
        audioManager = (AudioManager)
        this.getSystemService(Context.AUDIO_SERVICE);
        // The seek bar maximum equals the stream's maximum index, so progress values map one to
        // one onto music volume levels.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                
        volControl = (SeekBar) findViewById(R.id.volbar); 
        volControl.setMax(maxVolume);
        volControl.setProgress(curVolume);
        volControl.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {    
       
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            // This also fires when onKeyDown or onKeyUp set the progress, which writes the same
            // volume back. Flag 0 shows no system volume UI.
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {                
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg1, 0);
            }
        });
        
	    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	    // One player serves the whole activity across station changes. Each new source goes
	    // through reset, and the player is released only in onDestroy.
	    mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                  return false;               
            }
        });
        
        // OFFHOOK falls through to RINGING, so answering or ringing both pause playback. On IDLE,
        // playback rewinds and resumes only if a call caused the pause. For example, paused at
        // 10,000 ms it resumes at 7,000, and paused at 2,000 it clamps to 0.
        listener = new PhoneStateListener() {
                  
            public void onCallStateChanged( int state, String incomingNumber ) {
                  switch ( state ) {
                        case TelephonyManager.CALL_STATE_IDLE:
                              if ( isPausedInCall ) {
                                    isPausedInCall = false;
                                    
                                    seekTo(Math.max(0, getPosition()-RESUME_REWIND_TIME));                                  
                                    play();
                              }
                              break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:

                        case TelephonyManager.CALL_STATE_RINGING:

                              if ( isPlaying() ) {
                            	  pause();
                                    isPausedInCall = true;
                              }
                              break;
                        default:
                              break;
                  }
            }
      };
      // The listener stays active until onDestroy switches it to LISTEN_NONE.
      telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

    	
    	botonplay.setOnClickListener( new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			// iscreated means a source has already been set for this station, so play only
    			// resumes it; otherwise a new connection is made on another thread, since a
    			// playlist is downloaded first. The buttons are toggled whatever the outcome.
    			if (iscreated) {
    				actualizaInformacion(tvinfo,  getString(R.string.reproduciendo));
    				play();	
    			} else {
    				actualizaInformacion(tvinfo,  getString(R.string.conectando));
    				new Thread(new Runnable() {
    					public void run() {
    						try {
    							// The station's own URL is always passed, so isPlaylist decides
    							// whether a list is downloaded first.
    							escucharRadio(urlradio, true);
    						} catch (Exception  ex) {}
    					}
    				}).start();
        		}
    			botonplay.setEnabled(false);
    			botonpause.setEnabled(true);
    		}
    	});
    	
    	botonpause.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                  // When playing, only pause, so the player stays prepared. Otherwise, while
                  // connecting or paused, stop fully, reset so a preparation under way never
                  // starts, and clear iscreated so the next play reconnects.
                  if (isPlaying()) {
                	  actualizaInformacion(tvinfo,  getString(R.string.pausa));
					  botonplay.setEnabled(true);
					  botonpause.setEnabled(false);
					  pause();
                  } else {
	          		actualizaInformacion(tvinfo, "");
	                stop();
	                reset();
	                iscreated = false;
	              	// This hides the spinner and cancels the connection timeout through the
	              	// main-thread handler.
	              	finalizarcontadorconexion();
					botonplay.setEnabled(true);
					botonpause.setEnabled(false);
                  }
            }
      });
    	
    	
    	// Sends the user to the home screen without finishing the activity, so playback goes on.
    	// The notification offers the way back.
    	botonhome.setOnClickListener(new View.OnClickListener() {  
			
			public void onClick(View v) {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				ponerNotificacion();
			}
		});
    	
    	botonfavorito.setOnClickListener(new View.OnClickListener() {   

			
			public void onClick(View v) {
				try {
				// Each action opens and closes its own connection. If any call throws, the rest of
				// the click, including the disconnect, is skipped.
				appBD.conectarBD();
			    if (existefavorito) {
		    		// Any result of 0 or more counts as success for the toast.
		    		int i=appBD.borrarRadioFavorito(idradio);
		    		
		    		if (i >= 0) {
						Toast ts = Toast.makeText(getApplicationContext(),  R.string.borrado_favorito, Toast.LENGTH_SHORT);
						ts.show();
					} else {
						Toast tn = Toast.makeText(getApplicationContext(),  R.string.error_borrado_favorito, Toast.LENGTH_SHORT);
						tn.show();
					}
			    	// The icon follows the re-read database state rather than the delete result,
			    	// so a failed delete leaves the remove icon in place.
			    	existefavorito=appBD.existeRadioFavorito(idradio);
			    	if (!existefavorito) botonfavorito.setImageResource(R.drawable.favoritos);
			    	
			    	
		    	} else {
		    		if (agregarFavorito()>=0) {
						Toast ts = Toast.makeText(getApplicationContext(),  R.string.insertado_favorito, Toast.LENGTH_SHORT);
						ts.show();
					} else {
						Toast tn = Toast.makeText(getApplicationContext(),  R.string.error_insertado_favorito, Toast.LENGTH_SHORT);
						tn.show();
					}
		    		// As above, after an insert the icon switches only if the station is now found
		    		// in favourites.
		    		existefavorito=appBD.existeRadioFavorito(idradio);
		    		if (existefavorito) botonfavorito.setImageResource(R.drawable.favoritos_borrar);
		    		
			    }
				appBD.desconectarBD();
				} catch (Exception ex) {}
			}
		});
    	
    	
    	botonsiguiente.setOnClickListener(new View.OnClickListener() {   

			
			public void onClick(View v) {
				cambiaRadio(true);
			}
		});
    	
    	botonanterior.setOnClickListener(new View.OnClickListener() {   

			public void onClick(View v) {
				cambiaRadio(false);
			}
		});
    	
    	
    	// Shake detection uses the accelerometer at UI rate. onResume registers the listener again
    	// and onStop removes it. A shake while playing presses pause, but only if pause is
    	// enabled; otherwise it presses play. Each press comes with a 150 ms vibration.
    	mSensorListener = new ShakeListener(); 
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, 
    		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
    		SensorManager.SENSOR_DELAY_UI);
        mSensorListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
    	    public void onShake() {
    	 	    try {
    				if (isPlaying()) { 
    	   			if (botonpause.isEnabled()) {
    						vibrador.vibrate(150);
    	    				botonpause.performClick();
    	    			}
    	    		} else {
    	    			vibrador.vibrate(150);
    					botonplay.performClick();
    	    		}
    			} catch (Exception ex) { }
    	    }
    	});        
    }

    /**
     * Returns -1 if the insert throws, and otherwise whatever the database call returns, which the
     * caller reads as success when it is 0 or more.
     */
    private long agregarFavorito () {
    	long correcto=-1;
    	try {
    		correcto = appBD.agregaRadioFavorito( idradio);
    	} catch(Exception ex) {}
		return correcto;
	}
    
    
    /**
     * Order matters. The spinner and timeout start first. Then any current playback is stopped.
     * Then a playlist type is resolved to URLs. The first URL is played, and the rest are kept for
     * onCompletion to try in turn. Runs on the play button's thread, so the spinner is posted.
     */
    public void escucharRadio(String url, boolean stream) throws IllegalArgumentException, IllegalStateException, IOException
    {
  		// This runs on a worker thread, so the spinner is shown through the handler.
  		handler.post(new Runnable() {
  			public void run() {
  				barraprogreso.setVisibility(View.VISIBLE);
  			}
  		});
	  	// This first start covers the playlist download. The timer is restarted after
	  	// prepareAsync, so the 30 seconds are counted again from preparation.
	  	contadorconexion.start();
		// Set before the download so a pause pressed meanwhile can clear it, which the check after
		// the playlist branch then detects.
		iscreated = true;
		String playUrl = null;
		
		if (isPlaying()) {
			stop();
		}
		
		// If the download throws, the error is already shown, and the null or empty check below
		// then returns.
		if( isPlaylist(url) ) {
			try {
				descargarLista(url);
			} catch (Exception eex) {
				actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
				iscreated = false;
              	finalizarcontadorconexion();
			}
			
			if( playlistUrls == null || playlistUrls.size() <= 0 ) {
				actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
				iscreated = false;
              	finalizarcontadorconexion();
				return;
			}
	        
			// The first URL is played now; the rest stay queued for onCompletion.
			url = playlistUrls.remove( 0 );
		}
		// Pause was pressed while the playlist was downloading.
		if (!iscreated) return;
		playUrl = url;
		
		UrlPlaying = url;
		
		
		
		
		// The same lock as the wrappers, so play, pause and stop from the UI can't interleave with
		// reset, setDataSource and prepareAsync.
		synchronized( this ) {
			
			try  {
		        // A used player has to be reset before it can take a new data source.
		        mediaPlayer.reset();
		        
				if (playUrl != null) {
	        		if (playUrl.length()>0) {
	        			mediaPlayer.setDataSource( playUrl );		        
	        			mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
	        			// This returns at once; preparation finishes later in onPrepared, or the
	        			// timeout fires first.
	        			mediaPlayer.prepareAsync();
	        			contadorconexion.cancel();
	        			contadorconexion.start();
	        		} else {
	        			actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
						iscreated = false;
                      	finalizarcontadorconexion();
	        		}
	        	} else {
	    			actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
					iscreated = false;
                  	finalizarcontadorconexion();
	        	}
			} catch (Exception ex) {
				actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
				iscreated = false;
              	finalizarcontadorconexion();
			}
		}
    }
    
    /**
     * Only m3u and pls are downloaded, to the cache file "playlist_data", which is overwritten on
     * each call. For mp3 the URL itself goes to Mp3Parser. The previous list is dropped first, so
     * if the connection fails, the error is shown and playlistUrls stays null.
     */
    private void descargarLista( String aurl) throws MalformedURLException, IOException
	{
   		boolean berrordownload=false;
   		String url = aurl;
 		File downloadingMediaFile = null;
 		// Clearing the list first means any early return, including an unknown type, leaves
 		// playlistUrls null, which escucharRadio reports as a connection error.
 		playlistUrls = null;

		
		// Only m3u and pls are downloaded. For mp3, downloadingMediaFile stays null and the URL
		// goes straight to Mp3Parser.
		if (tiporadio.toLowerCase().equals("m3u") || tiporadio.toLowerCase().equals("pls")){ 
	   		URLConnection cn;
	   		try {
	   			cn = new URL(url).openConnection();
				// A 20-second connect timeout, inside the 30-second countdown started by
				// escucharRadio.
				cn.setConnectTimeout(20000);
				cn.connect();
	   		} catch (Exception eex) {
				actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
				iscreated = false;
              	finalizarcontadorconexion();
		   		return;
	   		}
	   		
			InputStream stream = cn.getInputStream();			
			// A fixed name in the app cache directory, overwritten on each download.
			downloadingMediaFile = new File(getCacheDir(), "playlist_data");
			// Create a file stream for writing the stream contents into 
			// the temporary file.
			FileOutputStream out = new FileOutputStream(downloadingMediaFile); 
			byte buf[] = new byte[16384];
			int totalBytesRead = 0;
			
			try {
				do {
					int numread = stream.read(buf);
		
					// Stop at end of stream or once the size limit is reached
					if ( numread <= 0 || totalBytesRead >= MAX_PLAYLIST_SIZE ) break;
						
					out.write(buf, 0, numread);
					totalBytesRead += numread;
	
				} while ( true );
			} catch(Exception iex) {}		
			stream.close();
			out.close();
			// Only a strict excess counts. Exactly 100,000 bytes is still parsed as a playlist,
			// while more than that falls back to Mp3Parser on the original URL.
			if( totalBytesRead > MAX_PLAYLIST_SIZE ) berrordownload=true;
		}
	
		PlaylistParser parser;
		
		if (!berrordownload) { 
			if (tiporadio.toLowerCase().equals("m3u")) {
				// Each parser reads the cached file, and getUrls supplies the list escucharRadio
				// consumes.
				parser = new M3uParser(downloadingMediaFile);
			} else if (tiporadio.toLowerCase().equals("pls")) { 
	    		parser = new PlsParser(downloadingMediaFile);
			} else if (tiporadio.toLowerCase().equals("mp3")) { 
				parser = new Mp3Parser(url);
			} else
				return;
		} else {
	    	parser = new Mp3Parser(url);
		}
			
		playlistUrls = parser.getUrls();
	}

    
    /** Called when MediaPlayer has completed a buffer */
    public void onBufferingUpdate( MediaPlayer mp, int percent )
    {
    	// Buffering reports before preparation are ignored.
    	if( isPrepared ) {
    		lastBufferPercent = percent;
    		updateProgress();
    	}
    }

    private void updateProgress()
    {
    	if (isPrepared) {
		// Once audio is playing, the status changes to playing and the spinner and timeout are
		// cleared. The polling thread calls this every 500 ms, so the same text is posted again
		// and again.
		if ( mediaPlayer!=null && isPlaying() ) {
				actualizaInformacion(tvinfo,  getString(R.string.reproduciendo));
				finalizarcontadorconexion();
			}
    	}
    }
    
    /** Called when MediaPlayer is ready */
    public void onPrepared(MediaPlayer mp)
    {

    	synchronized(this) {
    		// After release sets mediaPlayer to null, a late prepared callback leaves isPrepared
    		// false, so the wrappers stay no-ops.
    		if( mediaPlayer != null ) {
    			isPrepared = true;
    		}
    	}

    	
		// This starts playback as soon as preparation ends, so the play button only has to start
		// the connection.
		play();
		if( onPreparedListener != null )
			onPreparedListener.onPrepared( mp );

		// A station prepared again replaces the previous polling thread.
		if (updateProgressThread != null) updateProgressThread.interrupt();
		// Waits 2 seconds and then polls every 500 ms until interrupted. An interrupt raised
		// outside a sleep makes the next sleep throw, so the thread always ends at its next pause.
		updateProgressThread = new Thread(new Runnable() {
			public void run() {
				
				// Wait a bit at the beginning
				try {
					Thread.sleep( 2000 );
				} catch (InterruptedException e) {
					return;
				}	

				while ( true ) {
					updateProgress();
					
					try {
						Thread.sleep( 500 );
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			
		});



		updateProgressThread.start();
    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		quitarNotificacion();
		
        // Waits up to 3 seconds for the polling thread so it stops before the player goes away.
        if (updateProgressThread != null) {
            updateProgressThread.interrupt();
            try {
                updateProgressThread.join(3000);
            } catch(InterruptedException ex) { }
        }
		
		// Abort audio playback		
		stop();

		// Start another thread since the below will block
        Thread t = new Thread() {
            public void run() {
            	
            	release();
            }
        };

        t.start();

		try {
			// Ignored if the receiver is already unregistered.
			unregisterReceiver( m_timeChangedReceiver );
		} catch(Exception iex) { }
		
		
	    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

	    // The alarm lives only in this activity, so the user is told it won't fire.
	    if (alarma) {
			Toast to = Toast.makeText(getApplicationContext(),  R.string.despertador_desactivado, Toast.LENGTH_SHORT);
			to.show();
	    }
	    
	    destruyeObjetos();

	}
	
	public void release()
	{
        synchronized( this ) {
	        // The same lock as the wrappers and escucharRadio, so release can't run in the middle
	        // of a source change.
	        if( mediaPlayer != null ) {
	        	try {
	        		mediaPlayer.release();
				} catch (Exception iex) {
					
				}
				mediaPlayer = null;
	        }
        }	
	}

    /* * Called when media being played has completed playing   */
    public void onCompletion(MediaPlayer mp) {
    	
    	synchronized(this) {
    		
    	}
		// The external listener is notified before the next URL is tried.
		if( onCompletionListener != null ) {
			onCompletionListener.onCompletion( mp );
		}
		if( playlistUrls != null && playlistUrls.size() > 0 ) {
			// A URL taken from the list differs from urlradio, so isPlaylist treats it as a stream
			// and no new download happens.
			String url = playlistUrls.remove( 0 );
			try {
				escucharRadio( url, true );
			} catch (IllegalArgumentException e) {
				
			} catch (IllegalStateException e) {
				
			} catch (IOException e) {
				
			}
		} else if (!isPlaying()) {
			
			stop();
			
			actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
			iscreated = false;
          	finalizarcontadorconexion();
		}
    }
    
    /** Called on media player error */
    public boolean onError( MediaPlayer mediaPlayer, int what, int extra ) {
  		synchronized( this ) {
  		}
        return false;
    }
    
    // ### OnInfoListener method ###

    /** Called to indicate an info or warning.  */
    public boolean onInfo( MediaPlayer player, int whatInfo, int extra ) {

       // Returning false leaves every info event unhandled here.
       return false;
    }
    
    /**
     * Only the station's own URL, by tiporadio, case-insensitively: m3u, pls and mp3 all go
     * through descargarLista. The URLs taken from its list are streams.
     */
    private boolean isPlaylist( String url )
	{
    	// The type is compared in lower case, so "PLS" matches as well as "pls".
    	if (url.equals(urlradio) && (tiporadio.toLowerCase().equals("m3u") || tiporadio.toLowerCase().equals("pls") || tiporadio.toLowerCase().equals("mp3"))) return true;
		return false;
	}
    
    /**
     * Called by onCompletion before it moves on to the next URL.
     */
    public void setOnCompletionListener( MediaPlayer.OnCompletionListener listener ) {
    	onCompletionListener = listener;
    }
    
    /**
     * Called by onPrepared right after playback starts.
     */
    public void setOnPreparedListener( MediaPlayer.OnPreparedListener listener ) {
    	onPreparedListener = listener;
    }
     
    @Override
    public void onRestart() {
    	quitarNotificacion();
    	try {
        	// Ads are loaded again on return, and any loading error is ignored.
        	adView.loadAd(new AdRequest());
        } catch(Exception ex) {}
        super.onRestart();  
    }
    
    @Override
    public void onResume() {
        quitarNotificacion();
        
        // Paired with the unregister in onStop, so shakes are sensed only while the activity is
        // visible.
        if (mSensorManager!=null) mSensorManager.registerListener(mSensorListener, 
        	mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        	SensorManager.SENSOR_DELAY_UI);
        
        super.onResume();
    }
    
	@Override
	public void onStart() {
		quitarNotificacion();
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		if (mSensorManager!=null) mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
	}
	

	@Override
    public void onConfigurationChanged(Configuration nuevaconfig) {
    	super.onConfigurationChanged(nuevaconfig);
    }
	
	//Menú opciones
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.radiooptions_menu, menu);
    	return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean itemsel=false;
    	
    	switch (item.getItemId()) {
    	    case R.id.opciones:
    	    	// Opens the options screen, which first cancels the current alarm and sleep timer.
    	    	abreOpciones();
    	        itemsel=true;
    	        break;
    	    default:
    	        itemsel=super.onOptionsItemSelected(item);
    	        break;
    	}
    	
    	return itemsel;
    }

	public void abreOpciones() {
		// Flags travel as "S" or "N" strings, and the times as ints, under the keys
		// onActivityResult reads back.
		String al = "N";
		String dor= "N";
         
        if (alarma) al="S";
        if (dormir) dor="S";
 
        Bundle argumentos = new Bundle();
        
        argumentos.putString("ALARMA", al);
        argumentos.putString("DORMIR", dor);
        
        argumentos.putInt("HORA", horaalarma);
        argumentos.putInt("MINUTO", minutoalarma);
        argumentos.putInt("DIA", diaalarma);
        argumentos.putInt("MINUTOS", minutosdormir);

        // The current alarm and sleep timer are switched off before opening, so they stay off
        // unless the options result turns them on again.
        desactivaOpciones();
        Intent myIntent = new Intent(this, RadioOptions.class);
		myIntent.putExtras(argumentos);
		// Request code 1; onActivityResult does not check it.
		startActivityForResult(myIntent, 1);
	}
	
	public void desactivaOpciones() {
		alarma = false;
 		dormir = false;
 		if (tvalarma!=null) tvalarma.setVisibility(View.INVISIBLE);
 		if (tvzzz!=null) tvzzz.setVisibility(View.INVISIBLE);
 		if (imgAlarma!=null) imgAlarma.setVisibility(View.INVISIBLE);
 		if (imgZZZ!=null) imgZZZ.setVisibility(View.INVISIBLE);
 		// Cancelling stops the sleep countdown, so its onFinish never presses pause.
 		if (contador!=null) contador.cancel();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

        Bundle argumentos = intent.getExtras();
        
		if (argumentos!=null) {
			
			String al = argumentos.getString("ALARMA");
    	 	String dor= argumentos.getString("DORMIR");
    	    int h = argumentos.getInt("HORA");
    	    int m = argumentos.getInt("MINUTO");
    	    int d = argumentos.getInt("DIA");
    	    int min = argumentos.getInt("MINUTOS");
    	 	// The alarm is set only when ALARMA is "S" and DIA is positive.
    	 	if (al!=null && al.equals("S") && d>0) {
    	 		diaalarma = d;
    	 		horaalarma = h;
    	 		minutoalarma = m;
    	 		alarma = true;
    	 		if (tvalarma!=null) {
    	 			tvalarma.setVisibility(View.VISIBLE);
    		        String shoraalarma = String.valueOf(horaalarma);
    		        String sminutoalarma = String.valueOf(minutoalarma);
    		        
    		        // Zero-pads to two digits; for example, 7 and 5 show as "07:05".
    		        if (horaalarma < 10) shoraalarma= "0" + shoraalarma;
    		        if (minutoalarma < 10) sminutoalarma= "0" + sminutoalarma;
    		        
    	 			actualizaInformacion(tvalarma, shoraalarma + ":" + sminutoalarma);
    	 		}
    			if (imgAlarma!=null) imgAlarma.setVisibility(View.VISIBLE);
    		}
    	 	// The sleep timer needs DORMIR set to "S" and a positive number of minutes.
    	 	if (dor!=null && dor.equals("S") && min>0) {
    	 		dormir = true;
    	 		minutosdormir = min;
				if (tvzzz!=null) tvzzz.setVisibility(View.VISIBLE);
				if (imgZZZ!=null) imgZZZ.setVisibility(View.VISIBLE);
				// Minutes become milliseconds with one tick per second; for example, 30 minutes
				// gives 1,800,000 ms.
				contador = new MyCount(minutosdormir*60*1000, 1000);
        	    contador.start();
 			}		
    	 	
		}
	}
	
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        /**
         * When the countdown ends, pressing pause pauses playback if it is playing; otherwise it
         * stops and resets the player.
         */
        public void onFinish() {
       		try {
       			dormir=false;
       			if (tvzzz!=null) tvzzz.setVisibility(View.INVISIBLE);
       			if (imgZZZ!=null) imgZZZ.setVisibility(View.INVISIBLE);
       			botonpause.performClick();
       		} catch (Exception ex) { }
        }

        public void onTick(long millisUntilFinished) {
            // For example, 125,400 ms left gives 125 s, so 2 minutes and 5 seconds, shown as
            // "02:05". Minutes above 99 show three digits.
            long ltiempo = millisUntilFinished/1000;
            int itiempo = (int)ltiempo;
            int minutos = itiempo / 60 ;
            int segundos = itiempo - minutos*60;
            
            String sminutos = String.valueOf(minutos);
            String ssegundos= String.valueOf(segundos);
            
            if (minutos < 10 ) sminutos = "0" + sminutos;
            if (segundos < 10 ) ssegundos = "0" + ssegundos;
            
	 		actualizaInformacion(tvzzz,  sminutos + ":" + ssegundos);
	 		
		}
	}
	
	public void controlAlarma()  {
		if (alarma){
			 // Only the day of the month, the hour and the minute are compared, so the month and
			 // the year play no part.
			 GregorianCalendar date=new GregorianCalendar();
			 int dia=date.getTime().getDate();
			 int hora=date.getTime().getHours();
			 int minuto=date.getTime().getMinutes();
			 
			 if (dia == diaalarma) {
				 // The two tests can't both hold in one call. With an alarm at 7:30, a tick at
				 // 7:29 does nothing, while 7:30 or any time from 8:00 fires. desactivaOpciones
				 // clears alarma, so it fires once, and it also cancels any sleep countdown.
				 if (hora > horaalarma) {
					 desactivaOpciones();
					 try {
						 botonplay.performClick();
					 } catch (Exception ex) {}
				 }
				 if (hora == horaalarma && minuto >= minutoalarma) {
					 desactivaOpciones();
					 try {
						 botonplay.performClick();
					 } catch (Exception ex) {}
				 }
			 }
		 }
	}
	
	private void finalizarcontadorconexion() {
		// Posted to the main thread because this is called from worker threads, the timer and the
		// player callbacks.
		final Runnable updater = new Runnable() {
            public void run() 
            {
                try
                {
                	barraprogreso.setVisibility(View.INVISIBLE);
                	if (contadorconexion!=null) contadorconexion.cancel();
                }
                catch(Exception ex)
                {
                }
            }
        };
        handler.post(updater);
	}

    /**
     * Created as the activity is constructed, so it runs posted work on the main thread.
     */
    private final Handler handler = new Handler();
    
    public class Contadorconexion extends CountDownTimer {
        public Contadorconexion(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        /**
         * After 30 seconds without a cancel, a station that is still not playing is reported as a
         * connection error, and iscreated is cleared so the next play reconnects.
         */
        public void onFinish() {
        	finalizarcontadorconexion();
        	if (!isPlaying()) {
        		actualizaInformacion(tvinfo,  getString(R.string.error_conexion));
	            iscreated = false;
        	}
        }

        public void onTick(long millisUntilFinished) {
		}
	}
    
    public void grabarAudio() {
    	
    }


    
    public void configuraPantalla() {

 	    int iimagen =0;
       	imggenero1.setVisibility(View.INVISIBLE);
       	relativelayoutgenero1.setVisibility(View.INVISIBLE);
		if (genero1!=null) {
			// Genre names are looked up as drawable resource names. A result of 0 means no such
			// image, and the slot stays hidden.
			iimagen = getResources().getIdentifier(genero1, "drawable", getPackageName());
			if (iimagen>0) {
				imggenero1.setImageResource(iimagen);
				imggenero1.setVisibility(View.VISIBLE);
                relativelayoutgenero1.setVisibility(View.VISIBLE);
			}
		} else {
			// A null genre becomes "" so the all-empty test below can call equals on it.
			genero1="";
		}
		
		imggenero2.setVisibility(View.INVISIBLE);
		relativelayoutgenero2.setVisibility(View.INVISIBLE);
		if (genero2!=null) {
		   	// A genre equal to an earlier one is not shown twice.
		   	if (!genero2.equals(genero1)){
				iimagen = getResources().getIdentifier(genero2, "drawable", getPackageName());
				if (iimagen>0) {
					imggenero2.setImageResource(iimagen);
					imggenero2.setVisibility(View.VISIBLE);
	                relativelayoutgenero2.setVisibility(View.VISIBLE);
				}
		   	}
		} else {
			genero2="";
		}
		
		
		imggenero3.setVisibility(View.INVISIBLE);
		relativelayoutgenero3.setVisibility(View.INVISIBLE);
		if (genero3!=null) {
		   	if (!genero3.equals(genero1) && !genero3.equals(genero2)){
				iimagen = getResources().getIdentifier(genero3, "drawable", getPackageName());
				if (iimagen>0) {
					imggenero3.setImageResource(iimagen);
					imggenero3.setVisibility(View.VISIBLE);
	                relativelayoutgenero3.setVisibility(View.VISIBLE);
				}
		   	}
		} else {
			genero3="";
		}

		
		// A station with no genre at all gets the other image, and the favourite button is
		// disabled.
		if (genero1.equals("") && genero2.equals("") && genero3.equals(""))  {
			imgradio.setImageResource(R.drawable.emisionp);
			botonfavorito.setEnabled(false);
		} else {
			imgradio.setImageResource(R.drawable.emision);
			botonfavorito.setEnabled(true);
		}
		
		// Each station starts with play enabled and pause disabled, which matches iscreated being
		// false.
		botonplay.setEnabled(true);
		botonpause.setEnabled(false);
		
		botonsiguiente.setEnabled(false);
		botonanterior.setEnabled(false);
		
		// With five stations, position 0 enables only next, position 2 enables both, and position
		// 4 enables only previous.
		if (aridradios!=null && aridradios.length > 1) {
			if (arposicion>0) {
				botonanterior.setEnabled(true);
				
				if (arposicion+1 < aridradios.length) 	botonsiguiente.setEnabled(true);
				
			} else {
				botonsiguiente.setEnabled(true);
			}
		}
		
		//Información desde BD para saber si la radio está en favoritos
		try {
			// A new database helper is made on each call, and the favourite check sets the button
			// icon.
			appBD = new AplicacionBD(this);
			existefavorito=appBD.existeRadioFavorito(idradio);
		} catch (Exception ex)  {	}
		
		if (existefavorito) {
			botonfavorito.setImageResource(R.drawable.favoritos_borrar);
			existefavorito=appBD.existeRadioFavorito(idradio);
		} else {
			botonfavorito.setImageResource(R.drawable.favoritos);
		}
		
		try {
			appBD.desconectarBD();
		} catch (Exception ex)  {	}

		tvradio.setText(nombreradio);
		if (generos == null) generos="";
		generos=generos.trim();
		
        // The country goes before the genres; for example, "ES" and "Rock" give "ES - Rock".
        if (paises == null) paises = "";
        paises =paises.trim();
        if (paises.length() > 0) {
            if (generos.length() > 0) {
                generos = paises + " - " + generos;
            } else {
                generos = paises;
            }
        }
		
		// The info line is written only when a bitrate is present.
		if (bitrate!=null && bitrate.length() > 0) {
			if (generos.length()>0) {
				tvinforadio.setText(generos + " - " + getString(R.string.bitrate) + bitrate);
			} else {
				tvinforadio.setText(getString(R.string.bitrate) + bitrate);
			}
		}
		
	    actualizaInformacion(tvinfo,  "");
 

    }
    
    public void cambiaRadio(boolean siguiente) {
    	boolean ok=false;
    	if (aridradios!=null && aridradios.length > 1) {
    			if (siguiente) {
    				if (arposicion < aridradios.length) {
    					arposicion++;
    					ok=true;
    				}
    			} else {
    				if (arposicion > 0) {
    					arposicion--;
    					ok=true;
    				}
    			}
    			if (ok) {
    				// Playback stops only if it is playing. Either way, iscreated is cleared so
    				// the next play connects to the new station rather than resuming the old one.
    				if (isPlaying()) { 
    					stop();
    					reset();
    				}
    				iscreated = false;
                	finalizarcontadorconexion();
    				
    				// Every field is copied from the arrays at the new position, then
    				// configuraPantalla redraws and resets the buttons. The new station does not
    				// start playing on its own.
    				urlradio = arurls[arposicion];
            		tiporadio = artipos[arposicion];
                    nombreradio = arradios[arposicion];
        			idradio  = Integer.valueOf(aridradios[arposicion]);
                    bitrate = arbitrates[arposicion];
                    generos = argeneros[arposicion];
                    paises = arpaises[arposicion];
                	genero1 = argeneros1[arposicion];
                	genero2 = argeneros2[arposicion];
                	genero3 = argeneros3[arposicion];
    				configuraPantalla();
    			} 
    	}
    }
    
    public void destruyeObjetos() {
    	try {
    	    if (adView!=null) adView.destroy();
    	} catch (Exception ex) { }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key still goes to super, which changes the volume. Reading the volume on both down
        // and up keeps the seek bar in step after the change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volControl.setProgress(curVolume);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volControl.setProgress(curVolume);
        }
        return super.onKeyUp(keyCode, event);
    }
}

/*
 * Tests each stored radio in turn to see whether its stream plays, and records the result in the
 * database. Radios are read once into parallel arrays. The button starts the run, and each step
 * starts a 15-second countdown and a background thread that resolves playlists and prepares the
 * MediaPlayer asynchronously. After prepare, a polling thread checks every half second whether
 * playback is running; the first time it is, the radio is marked as working and the next one
 * starts. If the countdown ends first, the radio is marked as failed and the run moves on.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

public class TesteaRadios 
extends Activity
implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
{
	private Button boton;
	private TextView tvestado;
	private String estado = "";
	private AplicacionBD appBD;	
	private String UrlPlaying = "";
	
	// MediaPlayer
	private MediaPlayer mediaPlayer;
	/**
	 * Polls playback after each prepare; it is interrupted and replaced whenever another radio
	 * gets prepared.
	 */
	private Thread updateProgressThread;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private List<String> playlistUrls;
	private int lastBufferPercent = 0;
	private int nregistros=0;
	/**
	 * Parallel arrays filled by recuperaRadios, one slot per radio; a urls entry is overwritten
	 * with the stream taken from its playlist.
	 */
	private String[] radios, idradios, urls, tipos;
	/**
	 * One-based count of radios started so far; the radio under test sits at contadorradio minus
	 * one.
	 */
	private int contadorradio=0;
	private int index = 0;
	private MyCount contador;
	
	/**
	 * ?Media player prepared to play?
	 */
	private boolean isPrepared = false;
	
	/**
	 * Parada?
	 */
	private boolean parado = false;
	
	/**
	 * A handler
	 */
	private final Handler handler = new Handler();
	
	
	public synchronized boolean isPlaying()
	{
		return (isPrepared ? mediaPlayer.isPlaying() : false);
	}
	
	public synchronized void seekTo(int pos)
	{
		if (isPrepared)
			mediaPlayer.seekTo(pos);
	}
	
	public synchronized void play()
	{
		if (isPrepared)
			mediaPlayer.start();
	}
	
	public synchronized void pause()
	{
		if (isPrepared)
			mediaPlayer.pause();
	}
	
	public synchronized void stop()
	{
		if (isPrepared)
		{
			mediaPlayer.stop();
			// Cleared so play, pause and seekTo are ignored until the next onPrepared, since a
			// stopped player must be reset and prepared again.
			isPrepared = false;
		}
	}
	
	
	
	private void actualizaInformacion(String texto)
	{
		// Called from background threads. The posted Runnable reads estado when it runs, so of
		// several quick updates the latest text is shown.
		estado = texto;
		
		Runnable updater = new Runnable() 
		{

			@Override
			public void run() 
			{
				try
				{
					tvestado.setText(estado);
				}
				catch (Exception e)
				{
					
				}
			}
		};
		
		handler.post(updater);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        Window w = getWindow();
        // requestFeature has to come before setContentView; the icon is assigned once the layout
        // is set.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.testearadios);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        boton = (Button)findViewById(R.id.ButtonTestear);
        tvestado = (TextView)findViewById(R.id.TextViewTestear);  
        
        // Implementa los listener
        mediaPlayer = new MediaPlayer();
		
		// Listeners
       	mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		// Returning false makes MediaPlayer follow an error with onCompletion.
		mediaPlayer.setOnErrorListener(
			new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					return false;
				}
			}
		); 
		
		// Botón testear
        boton.setOnClickListener
        (
			new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// Pressing again mid-test moves straight to the next radio, leaving the
					// current one without a recorded result.
					escucharRadio();
				}
			}	
		);
        
        // Comienza la conexión a bd
        appBD = new AplicacionBD(this);
        
        try
        {
        	appBD.conectarBD();   	
        }
        catch (Exception e)
		{
		}
        
        recuperaRadios();
        
        contador = new MyCount(15000,1000);
    }
	
	public synchronized void escucharRadio()
	{
		// Cancelling first restarts the full 15 seconds for the new radio, so the previous timer
		// cannot fire onFinish against it.
		contador.cancel();
		contadorradio++;
		
		// Example: with 3 radios, successive calls test indices 0, 1 and 2; the fourth call makes
		// contadorradio 4 and only cancels the timer, ending the run.
		if ((nregistros>0) && (contadorradio<=nregistros))
		{
			index = contadorradio-1;
			contador.start();
			parado = false;
			// Each radio starts without the list of the previous one.
			playlistUrls = null;
			// The playlist is downloaded off the UI thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					try 
		    		{
		    			// A radio whose setup throws simply runs out the countdown and is marked
		    			// as not working.
		    			listen();
		    		}
		    		catch(Exception e)
		    		{
		    		}
				}
			}).start();
		}
	}
	
	public void listen()
			throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, 
			java.io.IOException  	
	{
		// Comprueba si está reproduciendo
		if (isPlaying())
			stop();
		
		// isPlaylist is true only while playlistUrls is null, so on calls from onCompletion the
		// entry already taken from the list is played directly.
		if ( isPlaylist(urls[index]) )
		{
			downloadPlaylist(urls[index]);
			// An unreachable or empty list leaves the player unprepared, and the countdown then
			// records a failure.
			if (playlistUrls == null || playlistUrls.size() <= 0)
				return;
			
			// Cambia la URL origen por la primera url
			urls[index] = playlistUrls.remove(0);
		}
		
		String playUrl = urls[index];
		UrlPlaying = urls[index];
		
		synchronized(this)
		{
			try
			{
				// reset returns the player to the idle state that setDataSource requires;
				// prepareAsync returns at once and reports through onPrepared.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playUrl);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private void downloadPlaylist(String aurl) 
			throws MalformedURLException, IOException 
	{
		String url = aurl;
		File downloadingMediaFile = null;
		
		// Descarta la lista de la radio anterior
		playlistUrls = null;
		
		// Only m3u and pls lists are fetched to a file; an mp3 entry goes to Mp3Parser by URL with
		// no file.
		if (tipos[index].toLowerCase().equals("m3u") || tipos[index].toLowerCase().equals("pls"))
		{
			// Conecta con la URL
			URLConnection cn;
		
			try
			{
				cn = new URL(url).openConnection();
				cn.setConnectTimeout(20000);
				cn.connect();
			}
			catch(Exception e)
			{
				actualizaInformacion(getString(R.string.error_conexion));
				return;
			}
		
			// Instancia un stream de dicha conexión
			InputStream stream = cn.getInputStream();
		
			// The same cache file is overwritten for every radio.
			downloadingMediaFile = new File(getCacheDir(), "playlist_data");
		
			// Lee de 16kb en 16kb
			FileOutputStream out = new FileOutputStream(downloadingMediaFile);
			byte buf[] = new byte[16384];
			int totalBytesRead = 0;
		
			try 
			{
				do 
				{
					int numread = stream.read(buf);
					if (numread <= 0)
							break;
					// Limita el tamaño máximo a 100000 bytes
					if (totalBytesRead >= 100000)
						break;
					
					// The limit is checked before each write, so the file can pass 100000 bytes by
					// almost one buffer: after six full reads the total is 98304, a seventh write
					// reaches 114688, and the next read is discarded.
					out.write(buf, 0, numread);
				
					totalBytesRead += numread;
				}
				while (true);
			}
			catch(Exception e)
			{
				
			}
		
			stream.close();
			out.close();
		}
		
		PlaylistParser parser;
		if (tipos[index].toLowerCase().equals("m3u"))
			parser = new M3uParser(downloadingMediaFile);
		else if (tipos[index].toLowerCase().equals("pls"))
			parser = new PlsParser(downloadingMediaFile);
		else if (tipos[index].toLowerCase().equals("mp3"))
			parser = new Mp3Parser(url);
		else
			return;

		playlistUrls = parser.getUrls();
	}
	
	public void onBufferingUpdate(MediaPlayer mp, int progress)
	{
		if ( isPrepared )
		{
			lastBufferPercent = progress;
			updateProgress();
		}
	}
	
	/**
	 * Updates progress of the media information object.
	 */
	private synchronized void updateProgress()
	{
		
		// Only the first successful check per radio records a result and advances; parado closes
		// that gate until escucharRadio reopens it.
		if ( isPrepared && mediaPlayer!=null && isPlaying() )
		{
			actualizaInformacion(getString(R.string.reproduciendo));
			
			if ( !parado )
			{
				parado = true;
				// Stopping first lets the next radio start from a silent player; these nested
				// calls re-enter this same monitor.
				stop();
				actualizarRadio(true);
				escucharRadio();
			}  	
		}
	}
	
	public void onPrepared(MediaPlayer mp) 
	{
		synchronized(this)
		{
			// release sets mediaPlayer to null, so a late callback after onDestroy cannot mark the
			// player prepared.
			if (mediaPlayer != null)
				isPrepared = true;
		}

		play();
		
		if ( onPreparedListener != null )
			onPreparedListener.onPrepared(mp);
		
		/* Launch thread to update progress, in place of the previous radio's */
		if (updateProgressThread != null)
			updateProgressThread.interrupt();
		updateProgressThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				/* Sleeps the thread, for page refresh and UI to initialize. */
				try
				{
					// An interrupt ends the thread at either sleep; one arriving during
					// updateProgress stays pending, so the following sleep throws at once.
					Thread.sleep(2000);
				}
				catch(InterruptedException e) 
				{
					return;
				}
			
				/* Updates progress every half second. */
				do
				{
					updateProgress();
					try 
					{
						Thread.sleep(500);
					}
					catch(InterruptedException e) 
					{
						break;
					}
				}
				while(true);
			}
		});
		
		updateProgressThread.start();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Cancelling keeps a pending onFinish from writing a result after the database is closed.
		contador.cancel();
		
		try 
		{
			appBD.desconectarBD();
		}
		catch (Exception e) 
		{
			
		}
		
		if (updateProgressThread != null)
		{
			updateProgressThread.interrupt();
			try 
			{
				// Waits at most 3 s for the poller to exit before the player is released.
				updateProgressThread.join(3000);
			}
			catch(InterruptedException e) 
			{
				
			}
		}
		
		stop();
		release();
	}
	
	public void release()
	{
		synchronized(this)
		{
			if (mediaPlayer != null)
			{
				try 
				{
					mediaPlayer.release();
				}
				catch(Exception e) 
				{
					
				}
				mediaPlayer = null;
			}
		}
	}
	
	public void onCompletion(MediaPlayer mp) 
	{
		synchronized(this)
		{

		}
		
		if (onCompletionListener != null)
			onCompletionListener.onCompletion(mp);
		
		// When a stream ends, the next entry of the same playlist is tried: a pls with three URLs
		// gets up to two more attempts within the same countdown.
		if (playlistUrls != null && playlistUrls.size() > 0) 
		{
			urls[index] = playlistUrls.remove(0);

			try 
			{
				listen();
			}
			catch(java.lang.IllegalArgumentException e) 
			{
			
			}
			catch(java.lang.IllegalStateException e) 
			{
				
			}
			catch(java.io.IOException e) 
			{
				
			}
		} 
		else if (!isPlaying())
		{
				stop();
		}
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		synchronized(this)
		{

		}
		return false;
	}
	
	public boolean onInfo(MediaPlayer arg0, int arg1, int arg2)
	{
		return false;
	}
	
	/**
	 * Tests the type of the current radio to see if it is a playlist (m3u, pls or mp3). Once its
	 * list is downloaded, the URLs taken from it are streams.
	 * @param url
	 * @return boolean
	 */
	private boolean isPlaylist(String url)
	{
			// Example: a pls radio counts as a playlist on its first call; once playlistUrls is
			// set, even to an emptied list, urls[index] is treated as a stream.
			return playlistUrls == null && (tipos[index].toLowerCase().equals("m3u") || 
				tipos[index].toLowerCase().equals("pls") ||
				tipos[index].toLowerCase().equals("mp3"));
	}
	
	/**
	 * A listener for onCompletion function.
	 * @param listener
	 */
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener listener)
	{
		onCompletionListener = listener;
	}
	
	/**
	 * A listener for onPrepared function.
	 * @param listener
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		onPreparedListener = listener;
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration nuevaconfig)
	{
		super.onConfigurationChanged(nuevaconfig);
	}
	
	/***********************
	 * Recupera las radios
	 ***********************/
	public void recuperaRadios()
	{
		Cursor mcursor = null;
		int i;
		
		// Radios
		try 
		{
			mcursor = appBD.devuelveRadiosComprobarFunciona();
		}
		catch (Exception e) 
		{
			
		} 
		
		if (mcursor != null)
		{
			try
			{
				// nregistros stays 0 if the cursor is missing or counting throws, giving empty
				// arrays.
				nregistros = mcursor.getCount();	
			}
			catch(Exception e)
			{
				
			}
		}
		
		radios = new String[nregistros];
		idradios = new String[nregistros];
		urls = new String[nregistros];
		tipos = new String[nregistros];

		if (nregistros>0)
		{
			i = 0;
			while (mcursor.moveToNext())
			{
				/*Column 0 contains row_id
				Column 1 contains nombre
				Column 2 contains url
				Column 3 contains tipo*/
		
				idradios[i] = String.valueOf(mcursor.getInt(0));
				radios[i] = mcursor.getString(1);
				urls[i] = mcursor.getString(2);
				tipos[i] = mcursor.getString(3);

				// Nulls become empty strings so later toLowerCase calls cannot fail; an empty type
				// matches no playlist kind and is played as a direct stream.
				if (radios[i] == null)
					radios[i] = "";
			
				if (urls[i] == null)
					urls[i] = ""; 
				
				if (tipos[i] == null)
					tipos[i] = "";
				i = i + 1;
			}
		}
		
		if (mcursor != null)
			mcursor.close();
	}
	
	public synchronized void actualizarRadio(boolean funciona)
	{
		try
		{
			// index must still point at the radio just tested, so callers record the result before
			// escucharRadio moves it.
			appBD.setFuncionaRadio(idradios[index], funciona);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	public class MyCount extends CountDownTimer 
	{
		public MyCount(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			try 
			{
				// Setting parado first closes the gate that updateProgress checks, so this radio
				// gets only the failure result.
				parado = true;
				stop();
				actualizarRadio(false);
				escucharRadio();
			}
			catch (Exception e) 
			{
				
			} 
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			if ( !parado )
			{

			}
		}
	}
}

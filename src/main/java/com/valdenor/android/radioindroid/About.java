/*
 * Shows an about screen with an ad banner and two buttons. One button sends a plain-text
 * ACTION_SEND intent with a fixed recipient and subject through a chooser. The other opens a
 * publisher search URI with ACTION_VIEW. The ad is loaded in onCreate, reloaded in onRestart and
 * destroyed from onDestroy through destruyeObjetos. Every ad call swallows its exceptions, so an
 * ad failure never stops the screen.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class About extends Activity {
	
	AdView adView;
	Button btemail;
	Button btotraapp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Permite mostrar el icono a la izquierda de la barra del titulo
		Window w = getWindow();
		// requestFeature must run before setContentView, or Android throws; the icon itself can
		// only be set afterwards with setFeatureDrawableResource.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.about);
		
		// If the ad view is missing or loading fails, the exception is ignored and adView may stay
		// null; the later ad calls are guarded for that case.
		try {
			
			adView = (AdView) this.findViewById(R.id.ad);
			adView.loadAd(new AdRequest());
			
		} catch (Exception error) {
		}	
		
		// The title is the app name and the about label, joined by " - ".
		setTitle(getString(R.string.app_name) + " - " + getString(R.string.acerca));
		
		// Icono de la aplicacion

		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);

		btemail = (Button) findViewById(R.id.ButtonEmail);
		btotraapp = (Button) findViewById(R.id.ButtonDescargar);

		// Ir a escucha de eventos a los botones
		
		btemail.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View v) {
    					
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
					"sugerencias@correo.example"
				});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.sugerencias));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
				// createChooser lets the user pick the mail app, with "Email:" as the chooser
				// title.
				About.this.startActivity(Intent.createChooser(emailIntent, "Email:"));
							
    		}
    	});
		
		btotraapp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Uri uriUrl = Uri.parse("market://search?q=pub:EjemploDev");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				About.this.startActivity(launchBrowser);
					
			}
		});		

	}
	
	@Override 
	public void onRestart() {
	     
	     try {
	    	 
	    	 // If adView is null here, the exception is caught and the restart carries on.
	    	 adView.loadAd(new AdRequest());
	    	 
	     } catch (Exception error) {
	     }	
	     
	     super.onRestart();
	}	
	
	@Override
	public void onConfigurationChanged(Configuration nuevaconfig) {
		super.onConfigurationChanged(nuevaconfig);
	}

	@Override
	  public void onDestroy() {
		super.onDestroy();
		
		this.destruyeObjetos();
	} 
	
	/**
	* Método para liberar elementos de la memoria 
	*/	
	public void destruyeObjetos() {
	
		try {
		
			// This check covers the case where onCreate never got a view back.
			if (adView != null) {
				
				adView.destroy();

			}
			
		} catch (Exception e) {
			
		}	
		
	}	

} // Fin Activity

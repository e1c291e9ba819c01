/*
 * Builds the tabbed main screen: five tabs, each hosting another activity through an intent, with
 * the first tab selected and every tab's icon and caption resized. Startup follows the grid menu:
 * a banner ad, plus a background thread that runs inicio behind a progress dialog the user cannot
 * cancel. A handler on the main thread then asks about a home-screen shortcut only if
 * cambioversion came back true. The ad view is destroyed in onDestroy.
 */
package com.valdenor.android.radioindroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.valdenor.android.comun.Aplicacion;

public class PrincipalTab extends TabActivity{

	SharedPreferences mPrefs;
	Aplicacion app;
	AplicacionBD appBD;
	ProgressDialog pd;
	ProgressDialog dialog;
	
	AdView adView;
	
	
	private boolean cambioversion=false;
	
	/**
	 * Bound to the main thread, where the activity is created, so the shortcut prompt is shown
	 * from the UI thread after the worker posts its message.
	 */
	private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (cambioversion) preguntarAcceso();
        }
    };	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.principaltab);
        
        try{
	        // A missing or failing ad view is ignored. adView may stay null, and the later reload
	        // and destroy calls handle that case too.
	        adView = (AdView) this.findViewById(R.id.ad);
	        adView.loadAd(new AdRequest());
        }catch(Exception e){
        	
        }
        
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab

        // Create an Intent to launch an Activity for each tab.
        
        //Tab de presentación.
        Intent intentp = new Intent().setClass(this, Presentacion.class);
        // Each tab pairs a tag, a caption with an icon, and an intent; the host starts that
        // activity as the tab's content.
        spec = tabHost.newTabSpec("presentacion").setIndicator(getString(R.string.app_name),
                          res.getDrawable(R.drawable.icon))
                      .setContent(intentp);
        tabHost.addTab(spec);
        
        //Tab de radios.
        
        Intent intentg = new Intent().setClass(this, Generos.class);
        spec = tabHost.newTabSpec("radios").setIndicator(getString(R.string.generos),
                          res.getDrawable(R.drawable.emision))
                      .setContent(intentg);
        tabHost.addTab(spec);
        
        //Tab de favoritos
        
        Bundle argumentosfav = new Bundle();
		// Favoritos and MisRadios get the same tipobusqueda key that the grid menu passes to
		// Radios: 1 for favourites and 3 for own radios.
		argumentosfav.putInt ("tipobusqueda", 1);
        Intent intentf = new Intent().setClass(this, Favoritos.class);
        intentf.putExtras(argumentosfav);
        spec = tabHost.newTabSpec("favoritos").setIndicator(getString(R.string.favoritos),
                res.getDrawable(R.drawable.favoritos))
            .setContent(intentf);
        tabHost.addTab(spec);
        
        
        //Tab de Mis Radios     
        Bundle argumentosmis = new Bundle();
        argumentosmis.putInt ("tipobusqueda", 3);
        Intent intentm = new Intent().setClass(this, MisRadios.class);
        intentm.putExtras(argumentosmis);
        spec = tabHost.newTabSpec("misradios").setIndicator(getString(R.string.mis_radios),res.getDrawable(R.drawable.emisionp))
                      .setContent(intentm);
        tabHost.addTab(spec);
        
        //Tab de búsqueda.
        Intent intentb = new Intent().setClass(this, Buscar.class);
        spec = tabHost.newTabSpec("buscar").setIndicator(getString(R.string.buscar),
                          res.getDrawable(R.drawable.buscar))
                      .setContent(intentb);
        tabHost.addTab(spec);
        
        // Presentación
        tabHost.setCurrentTab(0);
        
        // Ajustar el diseño de los tabs.
        ponediseno(tabHost);
        
        try{
     	   pd= new ProgressDialog(this);
     	   pd.setMessage(getString(R.string.iniciando));
     	   pd.setCancelable(false);
     	   pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
     	   pd.setProgress(0);
     	   pd.setMax(100);
     	   pd.show();
     	   // The worker runs inicio first, then posts the message that lets the handler decide on
     	   // the shortcut prompt, then dismisses the dialog.
     	   Thread thread = new Thread(new Runnable() {
     		   public void run() {
     		   try {
     			   inicio();
     		   	  handler.sendEmptyMessage(0);
     		   	  pd.dismiss();
	     		} catch (Exception e) {
	     		}
     		   }
     	   });
     	   thread.start();
    	  }catch(Exception e){
    		  
    	  }

        app=new Aplicacion();
        // Checked on the main thread while startup continues; the alert's button only closes the
        // alert.
        if(!app.hayInternet(this)) {
 			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
 			// set the message to display
 			alertbox.setMessage(R.string.no_internet_conection);
 			alertbox.setTitle(R.string.app_name);
 			alertbox.setCancelable(true);
 			// set a neutral button and create a listener
 			alertbox.setNeutralButton(R.string.salir, new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface arg0, int arg1) {
 				}
 			});        
 			// display box
 			alertbox.show();
        }
    }

    public void inicio(){
    	try{
		   	   // The progress dialog is passed in for the database setup to use. The connection is
		   	   // closed right away, and only the version-change flag is kept.
		   	   appBD=new AplicacionBD(this, pd);
		   	   appBD.desconectarBD();
		   	   cambioversion=appBD.getCambioVersion();
		   	   
	    	  }catch(Exception e){
	    		  
	    	  }
    }
    
    public void onRestart(){
	    try{
	        // Returning from another activity loads a new ad; errors are ignored.
	        adView.loadAd(new AdRequest());
	    }catch(Exception e){
	    	
	    }
    	super.onRestart();
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    
    public void onConfigurationChanged(Configuration nuevaconfig){
    	super.onConfigurationChanged(nuevaconfig);

    }
    
    //Para crear un acceso directo si es la primera vez.
    public void preguntarAcceso(){
    	// Preguntar
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// The dialog cannot be cancelled, so the user must choose. Yes broadcasts the shortcut
    	// request; no just closes the dialog.
    	builder.setMessage(R.string.desea_crear_acceso_directo)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                crearAccesoDirecto();
    	           }
    	       })
    	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    public void crearAccesoDirecto(){
    	Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);  
    	// The shortcut targets Principal, the grid menu, not this tab activity. NEW_TASK with
    	// CLEAR_TOP starts it in a new task and clears activities above an existing instance, and
    	// "duplicate" set to false asks the launcher not to add a second copy.
    	ComponentName nombre = new ComponentName(this, Principal.class);  
    	shortcutIntent.setComponent(nombre);  
    	shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    	shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    	 
    	Intent accesoDirectoIntent = new Intent();  
    	accesoDirectoIntent.putExtra("duplicate", false);  
    	accesoDirectoIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);  
    	accesoDirectoIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));  
    	accesoDirectoIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,R.drawable.icon);  
    	accesoDirectoIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(this,R.drawable.icon));  
    	 
    	// The launcher receives the request as a broadcast with this action, carrying the target,
    	// label and icon set above.
    	accesoDirectoIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");  
    	  
    	sendBroadcast(accesoDirectoIntent);
     }
    
    public void ponediseno(TabHost tabs){
    	
    	 // Tabs titulo
        TabWidget tabWidget = tabs.getTabWidget();

        // Tamaño de cada tab
        for (int i=0; i < tabWidget.getChildCount(); i++) {
      
         // The loop walks the indicators already added, so this method must run after every addTab
         // call; with five tabs it touches five children.
         final View tabView = tabWidget.getChildAt(i);

         // Looks up the standard title and icon views inside each default indicator.
         final TextView tv = (TextView) tabView.findViewById(android.R.id.title); 
         final ImageView imgv = (ImageView) tabView.findViewById(android.R.id.icon); 
         
         
         // Layout params are in pixels, so each icon becomes 50 by 50 pixels whatever the screen
         // density. FIT_XY then stretches the drawable to fill that box.
         imgv.getLayoutParams().height = 50;
         imgv.getLayoutParams().width = 50;        
         	
         // Escalar la imagen al tamaño fijado del icono
         imgv.setScaleType(ImageView.ScaleType.FIT_XY);

         // tamaño de letra
         tv.setTextSize(12);
        }

    }   
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Runs after the superclass teardown and releases the banner ad view.
    	destruyeObjetos();
    }
    
    public void destruyeObjetos(){
    	
    	try{
    		// The null check covers an ad view that was never found; other errors while destroying
    		// are ignored.
    		if(adView!=null) adView.destroy();
    	}catch(Exception e){
    		
    	}
    }
}

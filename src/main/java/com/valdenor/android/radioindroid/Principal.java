/*
 * Shows the app's start menu as a six-cell grid of icons and captions, and starts the matching
 * screen when a cell is tapped. On creation it loads a banner ad, fills the captions from string
 * resources and runs inicio on a background thread behind a progress dialog that cannot be
 * cancelled. That thread then posts an empty message, so the handler on the main thread can ask
 * about a home-screen shortcut when cambioversion came back true. The inner ImageAdapter reads the
 * shared imageIDs and imageTexts arrays by position, so both must keep the same order and length
 * as the click switch.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.valdenor.android.comun.Aplicacion;

public class Principal extends Activity{

	SharedPreferences mPrefs;
	Aplicacion app;
	AplicacionBD appBD;
	ProgressDialog pd;
	ProgressDialog dialog;
	AdView adView;
	/**
	 * Grid icons in cell order. getCount returns this array's length, so it sets how many cells
	 * exist, and index i must match imageTexts[i] and case i of the click switch.
	 */
	Integer[] imageIDs = {
			R.drawable.emision,
	        R.drawable.favoritos,
	        R.drawable.emisionp,
	        R.drawable.buscar,
	        R.drawable.about,
	        R.drawable.exit
	};
	
	/**
	 * Placeholders only: onCreate overwrites all six entries from string resources before the
	 * adapter is attached, so the grid shows the resource texts.
	 */
	String[] imageTexts  = {
			"",
	        "",
	        "",
	        "",
	        "",
	        ""
	};	
	
	/**
	 * Filled by getView with the image of each cell it binds.
	 */
	private ImageView[] imgviews;

	/**
	 * Written by inicio on the background thread and read by the handler once that thread has
	 * posted its message. It stays false when inicio fails, so no shortcut prompt appears.
	 */
	private boolean cambioversion=false;
	
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and can show
	 * the shortcut dialog, which the worker thread does not do itself.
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
        
        // Icono a la izquierda en la barra de título.
        Window w = getWindow();
        // Android throws if requestFeature comes after setContentView, so it is called first; the
        // icon drawable is set once the layout exists.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
                
        setContentView(R.layout.gridimagenes);
        
        try{
	        // If the layout has no ad view or loading fails, the exception is swallowed and the
	        // menu works without an ad. adView may then be null, and the later reload calls catch
	        // that too.
	        adView = (AdView) this.findViewById(R.id.ad);
	        adView.loadAd(new AdRequest());
        }catch(Exception e){
        	
        }
        
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        
        // Traer textos
        
        imageTexts[0]=getString(R.string.radios);
        imageTexts[1]=getString(R.string.favoritos);
        imageTexts[2]=getString(R.string.mis_radios);
        imageTexts[3]=getString(R.string.buscar);
        imageTexts[4]=getString(R.string.acerca);
        imageTexts[5]=getString(R.string.salir);
        
        // Pongo las imagenes el texto.
        imgviews= new ImageView[6];
        
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // Attached only after imageTexts is filled, so the first layout pass binds the real
        // captions.
        gridView.setAdapter(new ImageAdapter(this));
        
        
        // Arranca la base de datos en segundo plano y comprueba si la versión ha cambiado,
        // para preguntar si se debe crear un shortcut.
        
        try{
     	   // Horizontal progress from 0 to 100 that the user cannot cancel, so it stays until the
     	   // worker thread dismisses it. The same pd is handed to AplicacionBD inside inicio.
     	   pd= new ProgressDialog(this);
     	   pd.setMessage(getString(R.string.iniciando));
     	   pd.setCancelable(false);
     	   pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
     	   pd.setProgress(0);
     	   pd.setMax(100);
     	   pd.show();
     	   // The startup work runs off the main thread in this order: inicio, then the message
     	   // that triggers the shortcut check, then the dialog is dismissed.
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

        
        // Clickar una categoría.
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	
            	// Recargar anuncio.
            	try{
            		// Each tap requests a fresh ad; failures, including a null adView, are
            		// ignored.
            		adView.loadAd(new AdRequest());
        	    }catch(Exception e){
        	    	
        	    }
            	
            	// Positions follow imageIDs. 0 opens Generos, 1 and 2 open Radios, 3 opens Buscar
            	// and 4 opens About; 5 and any other position finish the activity.
            	switch(position){
            		case 0:
                		// Lanzar intent de categorias
                		Intent categoriasIntent =new Intent(Principal.this,Generos.class);
                		startActivity(categoriasIntent);
                		break;
                	case 1:
                		// Lanzar intent de favoritos.
                		Bundle argumentos = new Bundle();
                		// Radios is opened for both the favourites cell and the own-radios cell.
                		// Only this tipobusqueda value tells them apart: 1 here, 3 in the next
                		// case.
                		argumentos.putInt ("tipobusqueda", 1);
                		Intent favoritosIntent =new Intent(Principal.this,Radios.class);
                		favoritosIntent.putExtras(argumentos);
                		startActivity(favoritosIntent);
                		break;                	
                	case 2:
                		// Lanzar intent de mis radios
                		Bundle argumentosmis = new Bundle();
                		argumentosmis.putInt ("tipobusqueda", 3);
                		Intent misradiosIntent =new Intent(Principal.this,Radios.class);
                		misradiosIntent.putExtras(argumentosmis);
                		startActivity(misradiosIntent);
                		break;                	
                	case 3:
                		// Lanzar intent de buscar.
                		Intent buscarIntent =new Intent(Principal.this,Buscar.class);
                		startActivity(buscarIntent);
                		break;
                	case 4:
                		// Lanzar intent de acerca.
                		Intent acercaIntent =new Intent(Principal.this, About.class);
                		startActivity(acercaIntent);
                		break;
                	case 5:
                		// SALIR.
                		finish(); 
                		break;
                	default:
                		// SALIR.
                		finish(); 
                		break;
            	}
            	
            	
            }
        });
        
       app=new Aplicacion();
       
       // The check runs on the main thread while the startup work continues in the background; the
       // alert does not stop that work.
       if(!app.hayInternet(this)) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			// set the message to display
			alertbox.setMessage(R.string.no_internet_conection);
			alertbox.setTitle(R.string.app_name);
			alertbox.setCancelable(true);
			// set a neutral button and create a listener
			alertbox.setNeutralButton(R.string.salir, new DialogInterface.OnClickListener() {
				// Pressing the button just closes the alert; the activity stays open.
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
		   	   // closed again right away, and only the version-change flag is kept.
		   	   appBD=new AplicacionBD(this, pd);
		   	   appBD.desconectarBD();
		   	   cambioversion=appBD.getCambioVersion();
		   	   
	    	  }catch(Exception e){
	    		  
	    	  }
    }
    
    public void onRestart(){
    	 try{
    	        // Returning to this activity from another one loads a new ad; errors are ignored.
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
    	// The dialog cannot be cancelled, so the user must answer. Yes broadcasts the shortcut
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
    
    /**
     * The component names Principal in full, in this package.
     * "duplicate" set to false asks the launcher not to add a second copy of the shortcut.
     */
    public void crearAccesoDirecto(){
    	 // ACTION_MAIN with NEW_TASK and CLEAR_TOP means tapping the shortcut starts Principal in
    	 // a new task and drops any activities stacked above an existing instance.
    	 Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);  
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
    	  
    	 // The launcher receives the request as a broadcast with this action. The extras above
    	 // give the shortcut's target, label and icon.
    	 accesoDirectoIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");  
    	  
    	 sendBroadcast(accesoDirectoIntent);
     }
    
    private void RunAnimation(ImageView imgview) {
		try{
			// Calling reset and clearAnimation before startAnimation restarts the rotation from
			// the beginning even if the view is already animating. Any failure, such as a null
			// view, is ignored.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
			animation.reset();
			imgview.clearAnimation();
			imgview.startAnimation(animation);
		}catch(Exception e){
			
		}
    }  
 
    /**
     * Supplies one cell per entry of imageIDs; each item and its id are just its position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }
    	
        public int getCount() {
            return imageIDs.length;
        }

        public Object getItem(int position)	{
        	return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            TextView tv;
            ImageView iv;
            // A recycled view is bound again, to the text and image of this position.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                // Inflated with no parent; the grid attaches the view once getView returns it.
                v = getLayoutInflater().inflate(R.layout.icontext, null);
            } else {
                v = convertView;
            }
             
            tv = (TextView) v.findViewById(R.id.icon_text);
            tv.setText(imageTexts[position]);
            
            iv = (ImageView) v.findViewById(R.id.icon_image);
            iv.setImageResource(imageIDs[position]);
            
            try{
            	// Keeps the last image bound at each position; the catch covers a position beyond
            	// the six slots.
            	imgviews[position]=iv;
            }catch(Exception e){
            	
            }
            
            return v;
        }
        
    }

}

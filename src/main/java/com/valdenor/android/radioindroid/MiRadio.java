/*
 * Form for adding or editing one of the user's own radio stations: name, stream URL and stream
 * type (MP3, M3U or PLS). When it is started with a "radio" extra above zero, it reads that row
 * through AplicacionBD and fills in the fields; otherwise the form starts empty. setValores copies
 * the text fields into the shared fields urlradio and nombreradio, and the test, save and share
 * buttons all go through it first. Saving updates the existing row or inserts a new one while
 * under the cap, shows a toast, and closes the form only on success.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

public class MiRadio extends Activity {
	
	private ImageButton botonprobar;
	private ImageButton botonsalvar;
	private ImageButton botoncompartir;
	
	private EditText etnombre;
	private EditText eturl;
	private Spinner cmbTipos;
	private ArrayAdapter<String> adaptador;
	/**
	 * Zero means a new entry; a positive value is the row being edited, and salvarMiRadio uses it
	 * to choose between update and insert.
	 */
	private int idradio = 0;
	private String urlradio = "";
	private String tiporadio = "MP3";
	private String nombreradio = "";
	private AplicacionBD appBD;
	
	/**
	 * The listener looks up tipos[position], so this order has to match the adapter built from
	 * this same array.
	 */
	private String[] tipos ={ "MP3", "M3U", "PLS" };

	private int nregistros = 0;
	
	/**
	 * Once devuelveTotalMisRadios reaches this value, new inserts are refused; updates of existing
	 * rows are still allowed.
	 */
	private final int MAXIMO_MIS_RADIOS = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);  
	 try {
			 // If construction fails, the exception is swallowed and appBD stays null; the later
			 // database calls each sit inside their own try.
			 appBD = new AplicacionBD(this);  
	 } catch(Exception e) { }
	 
	 Bundle argumentos = this.getIntent().getExtras();

		if(argumentos != null) {
			// The extra must hold a decimal integer string, or Integer.valueOf throws here.
			idradio = Integer.valueOf(argumentos.getString("radio"));
			if (idradio > 0) {
				Cursor mcursor = null;
				try {
					 mcursor = appBD.devuelveMiRadio(idradio);
						} catch(Exception e) { }
						if (mcursor != null) {
						try {
					 nregistros = mcursor.getCount();
						} catch(Exception e) { }
						}
						// Columns are read by index: 1 is the name, 2 the URL, 3 the type. If
						// several rows come back, the last one wins.
						if (nregistros>0) { 
							while (mcursor.moveToNext()) {
								nombreradio = mcursor.getString(1);
								urlradio = mcursor.getString(2);
								tiporadio = mcursor.getString(3);
							}
						}
						if (mcursor != null) mcursor.close();
				try {
					 appBD.desconectarBD();  
					 } catch(Exception e) { }
			}
		}
	 
        Window w = getWindow();
        // requestFeature must run before setContentView, because the window rejects feature
        // requests once content has been set.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.addradio);
	    setTitle(getString(R.string.app_name)+" - "+getString(R.string.agregar));
	    w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	    
		 botonprobar = (ImageButton)findViewById(R.id.ButtonProbar);
		 botonsalvar = (ImageButton)findViewById(R.id.ButtonSalvar);
		 botoncompartir = (ImageButton)findViewById(R.id.ButtonCompartir);
		 
		 etnombre = (EditText)findViewById(R.id.EditTextNombre);
		 eturl = (EditText)findViewById(R.id.EditTextURL);
		 cmbTipos = (Spinner)findViewById(R.id.CmbTipos);
		    
		  
		    try {
			    adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipos);
			    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        cmbTipos.setAdapter(adaptador);
		    } catch(Exception e) {}
			
		 
		// Fields are prefilled only in edit mode. A null or empty stored type falls back to the
		// type guessed from the loaded URL.
		if (idradio>0) {
		  etnombre.setText(nombreradio); 
		  eturl.setText(urlradio); 
		  if (tiporadio != null) {
		  if (tiporadio.length()>0) {
		  try {
		     // getPosition returns -1 for a stored type that is not in tipos.
		     int spinnerPosition = adaptador.getPosition(tiporadio);
		     cmbTipos.setSelection(spinnerPosition);
		  } catch(Exception e) {}
		  } else {
			    asignaTipoDefecto();  
		  }
		  }
		  else {
			    asignaTipoDefecto();   
		  }
		 }
		  cmbTipos.setOnItemSelectedListener(
			         new AdapterView.OnItemSelectedListener() { 
			         public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			         { 
			        	 try {
			        	 tiporadio = tipos[position];
			        	 } catch(Exception e) {}
			         } 
			         public void onNothingSelected(AdapterView<?> parent) { } 
			    });
		  
		 botonprobar.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	    	 // Runs only when both fields are non-empty. It starts Radio with the form values and
	    	 // empty strings for the bitrate, genre and country extras.
	    	 if(setValores()){
		     if ((urlradio != null) && (nombreradio != null)) {
		     if ((urlradio.length()>0) && (nombreradio.length()>0)) {
		    	 if(setValores()){
		    		 Bundle argumentos = new Bundle();
					 argumentos.putString("urlradio", urlradio);
					 argumentos.putString("tiporadio", tiporadio);
					 argumentos.putString("nombreradio", nombreradio);
					 argumentos.putString("radio", "0");
					 argumentos.putString("bitrate", "");
					 argumentos.putString("generos", "");
					 argumentos.putString("paises", "");
					 argumentos.putString("genero1", "");
					 argumentos.putString("genero2", "");
					 argumentos.putString("genero3", "");
					 
					 Intent myIntent = new Intent(MiRadio.this, Radio.class);   
					 myIntent.putExtras(argumentos);   
					 MiRadio.this.startActivity(myIntent); 
				
				 }
			    }
		     }
	    	 }
	     }
		 });
		 botonsalvar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// A failed save leaves the form open, with the failure toast shown.
				if (salvarMiRadio()) { finish(); } 
			 }
		});
		 botoncompartir.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if(setValores()){
				     if ((urlradio != null) && (nombreradio != null)) {
				     if ((urlradio.length()>0) && (nombreradio.length()>0)) {
				    		 Bundle argumentos = new Bundle();
				    		 argumentos.putString("urlradio", urlradio);
				    		 argumentos.putString("nombreradio", nombreradio);
				    		 argumentos.putString("tiporadio", tiporadio);
				    		 Intent myIntent = new Intent(MiRadio.this, ShareMiRadio.class);   
				    		 myIntent.putExtras(argumentos);   
				    		 MiRadio.this.startActivity(myIntent); 
					 }
				     }
				 }
			 }
			});
	}
	
	/**
	 * Returns true only when actualizaMiRadio or agregaMiRadio returned a value above zero. An
	 * empty field, the cap being reached, or any exception gives false and the failure toast; for
	 * example, with 1000 radios stored, a new entry is not inserted.
	 */
	public boolean salvarMiRadio() {
		 boolean bien = false;
		 Toast t;

	     if(setValores()){  
			 try {
				  appBD.conectarBD();
			 if (idradio>0) {
				 if(appBD.actualizaMiRadio(idradio, nombreradio, urlradio, tiporadio)>0) { bien = true; }
			 } else {
				 if(appBD.devuelveTotalMisRadios() < MAXIMO_MIS_RADIOS) {
					 if(appBD.agregaMiRadio(nombreradio, urlradio, tiporadio)>0) { bien = true; }
				 }
			 }
			 appBD.desconectarBD();    
			 } catch(Exception e) { }
	     }
	    if (bien) {
	    	t = Toast.makeText(getApplicationContext(), R.string.actualizacion_correcta, Toast.LENGTH_SHORT);
	    } else {
	    	t = Toast.makeText(getApplicationContext(), R.string.actualizacion_incorrecta, Toast.LENGTH_SHORT);
	    }
	    t.show();
		 
		 return bien;
	}

	/**
	 * Returns true and updates the fields only when both texts are non-empty; otherwise the
	 * earlier values stay. The type is guessed from the URL only when it is null or empty, so a
	 * choice made in the spinner is never replaced.
	 */
	public boolean setValores() {
		 boolean bien = false;
		 String snombreradio = etnombre.getText().toString();
		 String surlradio = eturl.getText().toString();
		 if ((surlradio != null) && (snombreradio != null)) {
			 if ((surlradio.length()>0) && (snombreradio.length()>0)) {
					 urlradio = surlradio;
					 nombreradio = snombreradio; 
					 if (tiporadio == null)  {
						 tiporadio = identificaTipoRadio(urlradio);  
					 }
					 if (tiporadio.length()==0)  {
						 tiporadio = identificaTipoRadio(urlradio);   
					 }
					 bien = true;
		 		 }
		 }
	     return bien;
	}

     /**
      * A case-sensitive substring test in which the later check wins: "x/list.pls" gives PLS, a
      * URL containing both ".m3u" and ".pls" gives PLS, and ".M3U" gives MP3.
      */
     public String identificaTipoRadio(String aurlradio) {
    	 String tipo = "MP3";
         if (aurlradio.indexOf(".m3u") > -1) { tipo = "M3U"; }
         if (aurlradio.indexOf(".pls") > -1) { tipo = "PLS"; }
    	 return tipo;
     }
     
     public void asignaTipoDefecto() {
    	 // identificaTipoRadio never returns null or empty, so both guards always pass and the
    	 // spinner is moved to the guessed type.
    	 String tipo = identificaTipoRadio(urlradio);
    	 if (tipo != null) {
    		 if (tipo.length()>0) {
    		    tiporadio = tipo;  
    		     try {
    		     int spinnerPosition = adaptador.getPosition(tiporadio);
    		     cmbTipos.setSelection(spinnerPosition);
    		     } catch(Exception e) {}
    		 }
    	 }
     }
     
 @Override
 public void onRestart() {
		super.onRestart();  
 } 
 
 @Override
	public void onConfigurationChanged(Configuration nuevaconfig) {
  super.onConfigurationChanged(nuevaconfig);
 }

  @Override
 public void onDestroy() {
   super.onDestroy();
   destruyeObjetos();
 } 

  public void destruyeObjetos() {
	  
  }

}

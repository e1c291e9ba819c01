/*
 * Form for sending a station's details by email. Name and URL can be prefilled from optional
 * extras, and countries and genres are loaded from SQLite into spinners, each with a blank first
 * entry. Selection listeners keep the chosen labels in fields. The share button builds a
 * plain-text body and opens an ACTION_SEND chooser when name and URL are filled; otherwise it
 * shows a toast.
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

public class ShareMiRadio extends Activity {
	
//SQL
    private AplicacionBD appBD;
    
    private EditText etnombre;
    private EditText eturl;
    private EditText etbitrate;

    private Spinner cmbPaises;
	private Spinner cmbGeneros1;
	private Spinner cmbGeneros2;
	private Spinner cmbGeneros3;

    private ImageButton botonshare;    
    
    /**
     * The selected values start empty and are replaced by spinner labels as soon as a selection is
     * reported.
     */
    private String urlradio = "";
    private String nombreradio = "";
    
    private String genero1 = "";
    private String genero2 = "";
    private String genero3 = "";
    private String pais = "";
    
    /**
     * Spinner labels; codigos, idpaises and idgeneros run in parallel with them by index.
     */
    String[] paises;
    String[] generos;
    String[] codigos;
    
    String[] idpaises;
    String[] idgeneros;    
    
    public void onCreate(Bundle savedInstanceState) {
            
            super.onCreate(savedInstanceState);
            
            // Both extras are optional; getString returns null for a missing key, which the checks
            // further down allow for.
            Bundle argumentos = this.getIntent().getExtras();
	        if(argumentos != null) {
	        	nombreradio = argumentos.getString("nombreradio");
	        	urlradio = argumentos.getString("urlradio");
	        }
            
    		Window w = getWindow();
    		// Must come before setContentView, or Android throws an exception.
    		w.requestFeature(Window.FEATURE_LEFT_ICON);

    		setContentView(R.layout.sharemiradio);

    		setTitle(getString(R.string.envianos_tu_radio));

    		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.icon);
            
            botonshare = (ImageButton)findViewById(R.id.ButtonShare);
            
    		etnombre = (EditText)findViewById(R.id.EditTextNombre);
    		eturl = (EditText)findViewById(R.id.EditTextURL);
    		etbitrate = (EditText)findViewById(R.id.EditTextBitrate);
    		
    		cmbPaises = (Spinner)findViewById(R.id.CmbPaises);
    		cmbGeneros1 = (Spinner)findViewById(R.id.CmbGeneros1);
    		cmbGeneros2 = (Spinner)findViewById(R.id.CmbGeneros2);
    		cmbGeneros3 = (Spinner)findViewById(R.id.CmbGeneros3);
    		
    		if(nombreradio != null)
    			if(nombreradio.length() > 0)
    				etnombre.setText(nombreradio);
    		
    		if(urlradio != null)
    			if(urlradio.length() > 0)
    				eturl.setText(urlradio);    		
    		
    		
    		//OBTENER DATOS DE LA BASE DE DATOS SQLite
	        try {
	        	// Both lists are loaded through the same connection before it is closed.
	        	appBD = new AplicacionBD(this);
	    		
	        	obtienePaises();
	        	obtieneGeneros();
	    		
	    		appBD.desconectarBD();
	        } catch(Exception Ex) {
	        }		
	        
	        // Spinner positions match indexes in paises, so the listener can read the label by
	        // position.
	        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, paises);
	        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        cmbPaises.setAdapter(adaptador);

	        ArrayAdapter<String> adaptador1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, generos);
	        adaptador1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        cmbGeneros1.setAdapter(adaptador1);
	        
	        // One adapter serves all three genre spinners; each spinner keeps its own selection.
	        cmbGeneros2.setAdapter(adaptador1);
	        cmbGeneros3.setAdapter(adaptador1);
	        
	        cmbPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {
	        		
	        		try {
	        			// Stores the label, not the id; position 0 gives the blank entry " ".
	        			pais = paises[posicion];
	        		} catch(Exception Ex) {
	        		}        		
	        	}
	        	public void onNothingSelected(AdapterView<?> parent) {
	        		
	        	}
	        });
	        
	        cmbGeneros1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {
	        		
	        		try {
	        			genero1 = generos[posicion];
	        		} catch(Exception Ex) {
	        		}	        		
	        	}
	        	public void onNothingSelected(AdapterView<?> parent) {
	        		
	        	}
	        });

	        cmbGeneros2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {
	        		
	        		try {
	        			genero2 = generos[posicion];
	        		} catch(Exception Ex) {
	        		}	        		
	        	}
	        	public void onNothingSelected(AdapterView<?> parent) {
	        		
	        	}
	        });
	        
	        cmbGeneros3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {
	        		
	        		try {
	        			genero3 = generos[posicion];
	        		} catch(Exception Ex) {
	        		}	        		
	        	}
	        	public void onNothingSelected(AdapterView<?> parent) {
	        		
	        	}
	        });	        

	        botonshare.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		// Only name and URL are required; bitrate, country and genres may be empty.
	        		boolean bien = true;
	        		
	        		String sgenero1 = genero1;
	        		String sgenero2 = genero2;
	        		String sgenero3 = genero3;
	        		String spais = pais;
	        		
	        		
	        		String snombreradio = etnombre.getText().toString();
	        		String surlradio = eturl.getText().toString();
	        		String sbitrate = etbitrate.getText().toString();
	        		
	        		if(sbitrate == null)
	        			sbitrate = "";
	        		
	        		if(spais == null)
	        			spais = "";
	        		
	        		if(sgenero1 == null)
	        			sgenero1 = "";
	        		
	        		if(sgenero2 == null)
	        			sgenero2 = "";

	        		if(sgenero3 == null)
	        			sgenero3 = "";
	        		
	        		// A country or genre left on the first entry is sent as a single space, which
	        		// counts as a value.
	        		if(surlradio == null || snombreradio == null) {
	        			bien = false;
	        		} else {
	        			if(surlradio.length() <= 0 || snombreradio.length() <= 0) {
	        				bien = false;
	        			}
	        		}
	        		
	        		String cadena = "Name: " + snombreradio + "\n"+
	        						"URL: " + surlradio + "\n"+
	        						"Bitrate: " + sbitrate + "\n"+
	        						"Country: " + spais + "\n"+
	        						"Gen1: " + sgenero1 + "\n"+
	        						"Gen2: " + sgenero2 + "\n"+
	        						"Gen3: " + sgenero3 + "\n";
	        		
	        		if(bien) {
		        			
		        			// The chooser lets the user pick the sending app; the recipient,
		        			// subject and body are preset as extras.
		        			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        			emailIntent.setType("text/plain");
		        			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
		        			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.envianos_tu_radio));
		        			emailIntent.putExtra(Intent.EXTRA_TEXT, cadena );
		        			startActivity(Intent.createChooser(emailIntent, "Email:"));
	        		}        			
	        		
	        		// Shown instead of the chooser when name or URL is empty.
	        		if(!bien) {
	        			Toast t = Toast.makeText(getApplicationContext(), R.string.valores_requeridos, Toast.LENGTH_SHORT);
	        			t.show();
	        		}
	        	}//fin onclick general
	        });        
    		
    		
	        
    }
    
    /**
     * Builds the country arrays with a blank entry at index 0 (id "0", code "world") followed by
     * the cursor rows. With 3 rows the arrays have length 4 and rows fill indexes 1 to 3.
     */
    public void obtienePaises() {
        //OBTENER DATOS DE LA BASE DE DATOS SQLite
        int nregistros = 0;
        Cursor mcursor = null;
        try {
        	mcursor = appBD.devuelvePaises();
        } catch(Exception Ex) {
        }     
        
        if(mcursor != null) {
            try {
            	nregistros = mcursor.getCount();
            } catch(Exception Ex) { }
        }

        nregistros = nregistros + 1;
        paises = new String[nregistros];
        idpaises = new String[nregistros];
        codigos = new String[nregistros];        
        
        idpaises[0] = "0";
        paises[0] = " ";
        codigos[0] = "world";        
        int i = 1;
        
        while(mcursor.moveToNext()) {
        	// Columns: 0 id, 1 country name, 2 code.
        	idpaises[i] = String.valueOf(mcursor.getInt(0));
        	paises[i] = mcursor.getString(1);
        	codigos[i] = mcursor.getString(2);
        	
        	i++;
        }
        mcursor.close();
    }
    
    /**
     * Builds the genre arrays the same way: a blank entry with id "0" at index 0, then one entry
     * per row from column 0 (id) and column 1 (name).
     */
    public void obtieneGeneros() {
        //OBTENER DATOS DE LA BASE DE DATOS SQLite
        int nregistros = 0;
        Cursor mcursor = null;
        try {
        	mcursor = appBD.devuelveGeneros();
        } catch(Exception Ex) {
        }     
        
        if(mcursor != null) {
            try {
            	nregistros = mcursor.getCount();
            } catch(Exception Ex) { }
        }

        nregistros = nregistros + 1;
        generos = new String[nregistros];
        idgeneros = new String[nregistros];
        
        idgeneros[0] = "0";
        generos[0] = " ";
        
        int i = 1;
        while(mcursor.moveToNext()) {
        	idgeneros[i] = String.valueOf(mcursor.getInt(0));
        	generos[i] = mcursor.getString(1);
        	
        	i++;
        }
        mcursor.close();
    }    
        

	public void onRestart() {
            
            super.onRestart();
            
    }
   
    
    public void onConfigurationChanged(Configuration nuevaconfig) {
          
            super.onConfigurationChanged(nuevaconfig);
            
           
    }
    
    public void onDestroy() {
          
        super.onDestroy();
        
        // Runs after super.onDestroy; destruyeObjetos currently does nothing.
        destruyeObjetos();
               
}   
    
    public void destruyeObjetos() {
    	
    }

  
}//fin activity

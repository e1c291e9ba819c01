/*
 * Lists radio stations from the SQLite database in one of four modes chosen by the launching
 * intent's extras: favourites, a text search, the user's own stations, or a country and genre
 * filter. crear reads the extras, runs the matching AplicacionBD query, and copies each cursor row
 * into parallel per-column arrays before closing the cursor and database. The static elements and
 * descs arrays feed EfficientAdapter, while the click listeners read the local arrays by list
 * position. A tap opens Radio with that row's data; a long press toggles a favourite or, in
 * own-stations mode, offers edit or delete, after which recargar restarts the screen.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Radiosv104 extends Activity {
    /**
     * Station names shown by EfficientAdapter, indexed by list position; static, so the most
     * recent crear call sets them.
     */
    private static String[] elements;
    /**
     * Description line for each row, at the same indexes as elements.
     */
    private static String[] descs;
    List<Map<String, String>> display;
	//Vibrator
	Vibrator v;
    //SQL
    AplicacionBD appBD;
    
    /**
     * Set when the query returned no rows or failed, so crear builds a single placeholder row
     * instead of reading the cursor.
     */
    boolean sinregistros = false;
    boolean menuautomatico = false;
    
    //PUbblicidad
    AdView adView;
    
    //opciones Favoritos
    final int RADIO_FAVORITOS = 1;
    /**
     * These codes, with RADIO_FAVORITOS above, are compared with the "tipobusqueda" extra; any
     * other value, including the 0 that getInt returns when the key is absent, selects the country
     * and genre listing.
     */
    final int RADIO_BUSCAR = 2;
    final int MIS_RADIOS = 3;
    
    /**
     * Row count from the cursor, raised to 1 when there are no rows so the arrays can hold the
     * placeholder.
     */
    int nregistros = 0;
    int idradio = 0;
    int idpais = 0;
    int idgenero = 0;
    
    /**
     * Listing mode taken from the extras; it decides the title, the query, the long-press action,
     * the options menu and the row icon.
     */
    int tipobusqueda = 0;
    String textobuscar = "";
    /**
     * Scratch value used while appending the second and third genre columns.
     */
    String valor = "";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens in crear, so recargar can rebuild the list by starting a fresh
        // instance.
        crear();
    }

    public void crear() {
    	// The extras must be present; "pais" and "genero" arrive as numeric ids in string form and
    	// are parsed with Integer.valueOf.
    	Bundle argumentos = this.getIntent().getExtras();
    	String pais = argumentos.getString("pais");
    	String genero = argumentos.getString("genero");
    	
    	// getInt yields 0 when the key is missing, which falls through to the country and genre
    	// query.
    	tipobusqueda = argumentos.getInt("tipobusqueda");
    	textobuscar = argumentos.getString("textobusqueda");
    	
    	if(pais != null)
    		idpais = Integer.valueOf(pais);    
    	
    	if(genero != null)
    		idgenero = Integer.valueOf(genero);    	

    	Window w = getWindow();
    	// A window feature must be requested before setContentView, or Android throws an
    	// exception.
    	w.requestFeature(Window.FEATURE_LEFT_ICON);
    	setContentView(R.layout.radios);
    	
    	//PUBLICIDAD
    	try {
    		// An ad failure is swallowed so the station list is still built.
    		adView = (AdView)this.findViewById(R.id.ad);
    		adView.loadAd(new AdRequest());    		
    	} catch (Exception Ex) {
    	}     	

    	
    	setTitle(getString(R.string.app_name) + " - " + getString(R.string.radios));
    	if(tipobusqueda == RADIO_FAVORITOS)
    		setTitle(getString(R.string.app_name) + " - " + getString(R.string.favoritos));
    	else if(tipobusqueda == RADIO_BUSCAR)
    		setTitle(getString(R.string.app_name) + " - " + getString(R.string.resultados));
       	else if(tipobusqueda == MIS_RADIOS)
    		setTitle(getString(R.string.app_name) + " - " + getString(R.string.mis_radios));
    	else
    		setTitle(getString(R.string.app_name) + " - " + getString(R.string.radios));
    	
    	// The left icon can only be set after the feature was requested and the content view set.
    	w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);  
        
        //Vibrator
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
        //OBTENER DATOS DE LA BASE DE DATOS SQLite
        String[] radios;
        String[] idradios;
        String[] urls;
        String[] tipos;
        String[] bitrates;
        String[] generos;
        String[] infos;
        String[] paises;
        String[] generos1;
        String[] generos2;
        String[] generos3;
        
        Cursor mcursor = null;
        // If opening or querying fails, mcursor stays null, and the code below treats that the
        // same as an empty result.
        try {	//ABRIR BASE DE DATOS
        	appBD = new AplicacionBD(this);
        	if(tipobusqueda == RADIO_FAVORITOS) {
        		mcursor = appBD.devuelveFavoritos();
        	} else if(tipobusqueda == RADIO_BUSCAR) {
                mcursor = appBD.buscaRadios(textobuscar, idpais);
        	} else if(tipobusqueda == MIS_RADIOS) {
                mcursor = appBD.devuelveMisRadios();
        	} else {
                mcursor = appBD.devuelveRadios(idpais,idgenero);
        	}
        } catch(Exception Ex) {
        }     
        
        if(mcursor != null) {
            try {
            	nregistros = mcursor.getCount();
            } catch(Exception Ex) { }
        }

        
        // With no rows, one slot is kept so the list shows a "SIN REGISTROS" entry instead of
        // being empty.
        if(nregistros <= 0) {
        	nregistros = 1;
        	sinregistros = true;
        }        

        radios = new String[nregistros];
        idradios = new String[nregistros];
        urls = new String[nregistros];
        tipos = new String[nregistros];
        bitrates = new String[nregistros];
        generos = new String[nregistros];
        infos = new String[nregistros];
        paises = new String[nregistros];
        generos1 = new String[nregistros];
        generos2 = new String[nregistros];
        generos3 = new String[nregistros];
        
        if(!sinregistros) {
        	int i = 0;
        	// Columns are read by position: 0 id, 1 name, 2 URL, 3 type, 4 bitrate, 5 to 7 genres,
        	// 8 country, 9 to 11 separate genre values.
        	while(mcursor.moveToNext()) {
        		idradios[i] = String.valueOf(mcursor.getInt(0));
        		radios[i] = mcursor.getString(1);
        		urls[i] = mcursor.getString(2);
        		tipos[i] = mcursor.getString(3);
        		bitrates[i] = mcursor.getString(4);
        		generos[i] = mcursor.getString(5);

        		// Null columns become empty strings so the concatenations and length checks below
        		// need no null tests.
        		if(radios[i] == null)
        			radios[i] = "";
        		if(urls[i] == null)
        			urls[i] = "";
        		if(tipos[i] == null)
        			tipos[i] = "";        		
        		if(bitrates[i] == null)
        			bitrates[i] = "";        		
        		if(generos[i] == null)
        			generos[i] = "";
        		
        		valor = "";
        		valor = mcursor.getString(6);
        		// The second and third genres are trimmed and appended with commas, e.g. "Rock", "
        		// Pop " and null give "Rock,Pop".
        		if(valor != null && valor.trim().length() > 0)
        			generos[i] = generos[i] + "," + valor.trim();//Genero2
            	
        		valor = "";
        		valor = mcursor.getString(7);
        		if(valor != null && valor.trim().length() > 0)
        			generos[i] = generos[i] + "," + valor.trim();//Genero3
        		
        		paises[i] = mcursor.getString(8);
        		if(paises[i] == null)
        			paises[i] = "";
        		
        		// For example, country "Spain", genres "Rock,Pop" and bitrate "128" give "Spain -
        		// Rock,Pop - 128"; if all three are empty the line is blank.
        		if(paises[i].length() <= 0 && generos[i].length() <= 0 && bitrates[i].length() <= 0)
        			infos[i] = "";
        		else
        			infos[i] = paises[i] + " - " + generos[i] + " - " + bitrates[i];
        		        		        		
        		// The separate genre columns are passed to Radio unjoined, alongside the combined
        		// string.
        		generos1[i] = mcursor.getString(9);
        		generos2[i] = mcursor.getString(10);
        		generos3[i] = mcursor.getString(11);
        		        		
        		if(generos1[i] == null)
        			generos1[i] = "";
        		if(generos2[i] == null)
        			generos2[i] = "";
        		if(generos3[i] == null)
        			generos3[i] = "";

        		i++;
        	}
        } else {
    		// Id "0" marks the placeholder; both click handlers act only on ids greater than zero,
    		// so tapping it does nothing.
    		idradios[0] = "0";
    		radios[0] = "SIN REGISTROS";
    		urls[0] = "";
    		tipos[0] = "";
    		bitrates[0] = "";
    		generos[0] = "";
    		infos[0] = "";
    		paises[0] = "";

    		generos1[0] = "";
    		generos2[0] = "";
    		generos3[0] = "";
    		
    		menuautomatico = true;
        }
        
        //CERRAR BASE DE DATOS
        sinregistros = false;
        // The adapter reads these static references rather than the local arrays.
        elements = radios;
        descs = infos;
        
        // The arrays already hold every row, so the cursor and connection can be released here.
        if (mcursor != null) mcursor.close();
        try {
        	// appBD stays assigned; gestionarFavorito and borrarMisRadios reopen it with
        	// conectarBD.
        	appBD.desconectarBD();
        } catch(Exception Ex) {
        }        
        
		final ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, radios);
        ListView lstRadios = (ListView)findViewById(R.id.LstRadios);
        
        // EfficientAdapter builds its rows from elements and descs set just above.
        lstRadios.setAdapter(new EfficientAdapter(this));
        
        lstRadios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        		// Skips the placeholder row, then passes all of the row's fields to Radio under
        		// these extra keys.
        		if(Integer.valueOf(idradios[position]) > 0) {
	        		Bundle argumentos = new Bundle();
	    			argumentos.putString("urlradio", urls[position]);
	    			argumentos.putString("tiporadio", tipos[position]);
	    			argumentos.putString("nombreradio", radios[position]);
	    			argumentos.putString("radio", idradios[position]);
	    			argumentos.putString("bitrate", bitrates[position]);
	    			argumentos.putString("generos", generos[position]);
	    			argumentos.putString("paises", paises[position]);
	    			
	    			argumentos.putString("genero1", generos1[position]);
	    			argumentos.putString("genero2", generos2[position]);
	    			argumentos.putString("genero3", generos3[position]);
	    				    			
	    			Intent myIntent = new Intent(Radiosv104.this, Radio.class);
	    			myIntent.putExtras(argumentos);
	    			Radiosv104.this.startActivity(myIntent);
        		}
        	}
        });
        
        //----------------------- favoritos ---------------------------------------------------------        
        lstRadios.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
            	// The list position indexes the same arrays filled from the cursor, so it maps
            	// straight to the database id.
            	int valor = Integer.valueOf(idradios[position]);
            	
            	if(valor > 0) {
		    		vibrar();            	
		    		
		    		try {
		    			if(tipobusqueda == MIS_RADIOS)
		    				gestionarMisRadios(Integer.valueOf(idradios[position]));
		    			else
		    				gestionarFavorito(Integer.valueOf(idradios[position]));
		    		} catch(Exception Ex) { }
            	}
                    // Returning true marks the long press as handled, so no ordinary click is
                    // delivered for it.
                    return true;
            }
        });
         
    }
    public void vibrar() {
    	// Vibrates for 300 ms as feedback for a long press.
    	v.vibrate(300);
    }

  
	/**
	 * Toggles a favourite: if the station is already a favourite it is removed, otherwise it is
	 * added. A negative result from either call shows the matching error toast, and any exception
	 * is swallowed without a message.
	 */
	public void gestionarFavorito(int idradio) {
		try {
			appBD.conectarBD();
			long flag = 0;
		
			if(appBD.existeRadioFavorito(idradio)) {
				flag = appBD.borrarRadioFavorito(idradio);
				if(flag >= 0) {
					Toast ts = Toast.makeText(getApplicationContext(), R.string.borrado_favorito, Toast.LENGTH_SHORT);
					ts.show();
				} else {
					Toast tn = Toast.makeText(getApplicationContext(), R.string.error_borrado_favorito, Toast.LENGTH_SHORT);
					tn.show();
				}
			} else {
				flag = appBD.agregaRadioFavorito(idradio);
				if( flag >= 0) {
					Toast ts = Toast.makeText(getApplicationContext(), R.string.insertado_favorito, Toast.LENGTH_SHORT);
					ts.show();				
				}  else {
					Toast tn = Toast.makeText(getApplicationContext(), R.string.error_insertado_favorito, Toast.LENGTH_SHORT);
					tn.show();		
				}
			}
		} catch(Exception Ex) { }
	}
    
    /**
     * Appends one map per station to display, with keys "radio" and "info"; display must already
     * be non-null and infos at least as long as radios.
     */
    public void rellenar(String[] radios, String[] infos) {
        for(int i=0; i<radios.length; i++){
            Map<String, String> item = new HashMap<String, String>();
            item.put("radio", radios[i]);
            item.put("info", infos[i]);
            
            display.add(item);
        }
    }
    
    public void onResume() {
          
            super.onResume();
            
    }
    
    /**
     * Reloads the ad when the user returns, and in own-stations mode restarts the list so stations
     * added or edited in MiRadio appear.
     */
    public void onRestart() {  
    	try {
    		adView.loadAd(new AdRequest());
    	} catch (Exception Ex) {
    	}        

    	super.onRestart();
    	
    	if(tipobusqueda == MIS_RADIOS)
    		recargar();
    	
    }    
    
    public void onConfigurationChanged(Configuration nuevaconfig) {
          
            super.onConfigurationChanged(nuevaconfig);  
           
    }
    
    //Menu Options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items
    	if(tipobusqueda == MIS_RADIOS) {
	        // Only the own-stations mode gets menu items; other modes leave the menu empty.
	        MenuInflater m = getMenuInflater();
	        m.inflate(R.menu.misradios_menu, menu);
	        return true;
    	}
		return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean cerrarmenu = false;
        switch (item.getItemId()) {
        case R.id.agregar:
        	// Opens MiRadio without extras, unlike editarMisRadios, which passes the station id
        	// under "radio".
        	agregarMiRadio();
        	cerrarmenu = true;
            break;
        default:
        	cerrarmenu = super.onOptionsItemSelected(item);
        }
        
        return cerrarmenu;
    }             
    
    
    public void agregarMiRadio() {
    	Intent i = new Intent(this, MiRadio.class);
    	startActivity(i);
    }
 
    public void borrarMisRadios(int idmr) {
    	// A final copy is needed because the anonymous listener captures it.
    	final int idmrr = idmr;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Not cancelable, so the dialog closes only through one of its two buttons.
    	builder.setMessage(R.string.desea_borrar_registro)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	try {
    	        		// Connects, deletes, disconnects and then restarts the list so the deleted
    	        		// row disappears; any failure is swallowed and the list stays as it was.
    	        		if(appBD != null) {
    	        			appBD.conectarBD();
    	        			appBD.borrarMisRadios(idmrr);
    	        			appBD.desconectarBD();
			    			recargar();
    	        		}
		    		} catch(Exception Ex) {
		    		}           	        	   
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
    
    public void editarMisRadios(int idmr) {
    	Bundle argumentos = new Bundle();
    	argumentos.putString("radio", String.valueOf(idmr));
    	
    	Intent myIntent = new Intent(this, MiRadio.class);
    	myIntent.putExtras(argumentos);
        startActivity(myIntent);
    }
    
    public void gestionarMisRadios(int idradio) {
    	// A final copy is needed for capture by the dialog listener.
    	final int iidradio = idradio;
    	
    	final CharSequence[] items = {getString(R.string.editar), getString(R.string.borrar)};

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.seleccione_opcion));
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	// The chosen entry is identified by comparing its label with the resource strings,
    	    	// not by its index.
    	    	if(items[item].equals(getString(R.string.editar))) {
    	    		editarMisRadios(iidradio);
    	        }
    	    	if(items[item].equals(getString(R.string.borrar))) {
    	    		borrarMisRadios(iidradio);
    	        }
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * Closes this screen and opens a new instance whose only extra is the own-stations mode, so
     * crear runs again and requeries.
     */
    public void recargar() {
    	finish();

    	Bundle argumentos = new Bundle();
    	argumentos.putInt("tipobusqueda", MIS_RADIOS);
    	
    	Intent myIntent = new Intent(this, Radiosv104.class);
    	myIntent.putExtras(argumentos);
    	this.startActivity(myIntent);				
    }
    
    /**
     * Supplies one row view per station, using the view-holder pattern to avoid repeated
     * findViewById calls on recycled rows.
     */
    private class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context contexto;
        
        public EfficientAdapter(Context context) {
            try {
	        	mInflater = LayoutInflater.from(context);
	        	contexto = context;
            } catch(Exception Ex) {
            }        	
        }

        public int getCount() {
            // After crear, elements holds at least one entry, the placeholder when there are no
            // rows.
            return elements.length;
        }

        public Object getItem(int position) {
            // Returns the position itself, not the station; the listeners do not use it.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	
            try {
	            // A new row is inflated only when there is no view to recycle; its child views are
	            // cached in a holder stored as the view's tag.
	            if (convertView == null) {
	            	convertView = mInflater.inflate(R.layout.listviewradios, null);
	            	
	                holder = new ViewHolder();
	                holder.text = (TextView) convertView.findViewById(R.id.TextViewTextoRadio);
	                holder.text1 = (TextView) convertView.findViewById(R.id.TextViewTextoDescRadio);
	                holder.imagenradio = (ImageView) convertView.findViewById(R.id.ImageViewRadio);
	                
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }

	            holder.text.setText(elements[position]);
	            // Each child view is tagged with its current position, overwriting the tag left by
	            // a recycled row.
	            holder.text.setTag(Integer.valueOf(position));
	            
	            holder.text1.setText(descs[position]);
	            holder.text1.setTag(Integer.valueOf(position));
	            
	            holder.imagenradio.setTag(Integer.valueOf(position));
	            
	            // The icon marks whether the rows are the user's own stations.
	            if(tipobusqueda == MIS_RADIOS)
	            	holder.imagenradio.setImageResource(R.drawable.emisionp);
	            else
	            	holder.imagenradio.setImageResource(R.drawable.emision);
            
			} catch (Exception Ex) {
            }

            return convertView;
        }

        class ViewHolder {
            TextView text;
            TextView text1;
            ImageView imagenradio;
        }
    }	
    
}

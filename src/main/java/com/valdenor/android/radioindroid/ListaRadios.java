/*
 * Works as a helper that a host Activity hands its screen to. crear reads the launch extras, sets
 * the window icon and title, and may load a banner ad; cargaDatos then picks a database query by
 * tipobusqueda and copies each cursor column into its own array, indexed by list position. A tap
 * opens Radio with the chosen row. A long press either toggles a favorite or offers edit and
 * delete for the user's own radios. The host must call crear first, then call restart,
 * createoptionsmenu and onDestroy from its own lifecycle. The static elements and descs arrays
 * feed the list adapter.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class ListaRadios {
	private boolean sinregistros = false;	
	private boolean menuautomatico = false;
    private String[] radios;
	/**
	 * Static, so every instance and every adapter of this class sees the same arrays; cargaDatos
	 * points them at the current radios and infos arrays.
	 */
	private static String[] elements;
	private static String[] descs;
	private Cursor mcursor;
	/**
	 * These arrays all have length nregistros, and entry i in each belongs to list row i.
	 */
	private String[] idradios;
	private String[] urls;
	private String[] tipos;
	private String[] bitrates;
	private String[] generos;
	private String[] infos;
	private String[] paises;
	private String[] generos1;
	private String[] generos2;
	private String[] generos3;		
	private Vibrator v;
	private AplicacionBD appBD; 
	private List<Map<String, String>> display; 
	/**
	 * tipobusqueda values: 1 lists favorites, 2 lists search results, 3 lists the user's own
	 * radios, and any other value (0 when the extra is absent) lists by country and genre.
	 */
	private final int RADIO_FAVORITOS = 1;		    
	private final int RADIO_BUSCAR = 2;
    private final int MIS_RADIOS = 3;
	private ListView lstRadios;	
	private int nregistros=0;
    private int idradio=0;
    private int idpais=0;
    private int idgenero=0;
    private int tipobusqueda=0;
    private String textobuscar="";
	private String publicidad="";
	private AdView adView;
	private String valor = "";

    private Activity actividad;

	/**
	 * Only stores the activity; the window and the list are set up later by crear.
	 */
	public ListaRadios(Activity cont) {
		actividad = cont;
	}

	/**
	 * Must run before the other public methods, since it sets v and, through cargaDatos, appBD and
	 * lstRadios.
	 */
	public void crear()
    {		
		//Obteniendo parametros
		Bundle argumentos = actividad.getIntent().getExtras();
		String pais =argumentos.getString("pais");
		String genero = argumentos.getString("genero");		
		// getInt gives 0 for a missing key, which falls through to the country/genre listing.
		tipobusqueda = argumentos.getInt("tipobusqueda");
		textobuscar = argumentos.getString("textobusqueda");
		publicidad = argumentos.getString("publicidad");
		if(publicidad==null) publicidad="";
		// When pais or genero is absent, idpais or idgenero stays 0.
		if(pais!=null)
			idpais = Integer.valueOf(pais);
		if(genero!=null)
			idgenero = Integer.valueOf(genero);
		
		//fin de Obteniendo parametros				    			
		Window w = actividad.getWindow();
		// requestFeature has to come before setContentView; Android rejects it afterwards.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
        actividad.setContentView(R.layout.radios);
        
        try {
        	// The ad is only requested when publicidad is exactly "S", and any failure is
        	// swallowed so the list still loads.
        	if(publicidad.equals("S")) {
            	adView = (AdView) actividad.findViewById(R.id.ad);
            	adView.loadAd(new AdRequest());
            	}
		} catch (Exception e) {
			 
		}        

    	actividad.setTitle(actividad.getString(R.string.app_name)+" - "+actividad.getString(R.string.radios));
		if(tipobusqueda==RADIO_FAVORITOS) 
			actividad.setTitle(actividad.getString(R.string.app_name)+" - "+actividad.getString(R.string.favoritos));		
		else if (tipobusqueda==RADIO_BUSCAR)
			actividad.setTitle(actividad.getString(R.string.app_name)+" - "+actividad.getString(R.string.resultados));
        else if (tipobusqueda==MIS_RADIOS)
			actividad.setTitle(actividad.getString(R.string.app_name)+" - "+actividad.getString(R.string.mis_radios));
		else
			actividad.setTitle(actividad.getString(R.string.app_name)+" - "+actividad.getString(R.string.radios));
    	// The left icon can only be set once the feature was requested above.
    	w.setFeatureDrawableResource( Window.FEATURE_LEFT_ICON, R.drawable.icon);
    	Toast.makeText(actividad.getApplicationContext(), "", Toast.LENGTH_SHORT);    	    	    	
    	v = (Vibrator) actividad.getSystemService(Context.VIBRATOR_SERVICE);		    
        
        // cargaDatos assigns lstRadios, so the listeners below must be attached after it.
        cargaDatos();
                
		lstRadios.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		   public void onItemClick(AdapterView<?> a, View v, int position, long id)
		   {	      		  
			   // The placeholder row that cargaDatos adds when nothing was found has id "0", so
			   // tapping it does nothing.
			   if(Integer.valueOf(idradios[position])>0) //si no es el mensaje 'No hay registros'
			   { 						    	   			   				  			   			   			   
				   Bundle argumentos = new Bundle();			   
				   argumentos.putString("urlradio",urls[position]);
				   argumentos.putString("tiporadio",tipos[position]);
				   argumentos.putString("nombreradio",radios[position]);
				   argumentos.putString("radio",idradios[position]);
				   argumentos.putString("bitrate",bitrates[position]);
				   argumentos.putString("generos",generos[position]);
				   argumentos.putString("paises",paises[position]);	
				   argumentos.putString("genero1",generos1[position]);
                   argumentos.putString("genero2",generos2[position]);
                   argumentos.putString("genero3",generos3[position]);

				   // Radio receives the selected row as single values and also receives the full
				   // arrays, with the row's index in aposicion.
				   argumentos.putInt("aposicion",position);
				   argumentos.putStringArray("aurls", urls);
				   argumentos.putStringArray("atipos", tipos);
				   argumentos.putStringArray("aradios", radios);
				   argumentos.putStringArray("aidradios", idradios);
				   argumentos.putStringArray("abitrates", bitrates);
				   argumentos.putStringArray("ageneros", generos);
				   argumentos.putStringArray("apaises", paises);
                   argumentos.putStringArray("ageneros1", generos1);
                   argumentos.putStringArray("ageneros2", generos2);
                   argumentos.putStringArray("ageneros3", generos3);
				  		
				   Intent myIntent= new Intent(actividad,Radio.class);
				   myIntent.putExtras(argumentos);
				   actividad.startActivity(myIntent);	    	    					   
			   }			   
		   }
		}); 	
		
		lstRadios.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	           public boolean onItemLongClick(AdapterView<?> a, View v,int position, long id) {               
	        	   // This local valor hides the field of the same name.
	        	   int valor = Integer.valueOf(idradios[position]);	        	    
	        	   if(valor > 0) { 
	        		   vibrar();
	        		   try {
	        			   // Own-radio rows open the edit/delete choice, and rows in every other
	        			   // mode toggle a favorite. Returning true consumes the press, so no
	        			   // click follows it.
	        			   if(tipobusqueda == MIS_RADIOS) 
	        			       gestionarMisRadios(Integer.valueOf(idradios[position]));
	        			   else
	        			   	   gestionarFavorito(Integer.valueOf(idradios[position]));
	        		   } catch (Exception e) {
			
	        		   }
	        	   }
	               return true;
	           }
	    }); 
     	
    }
    /**
     * Rebuilds the arrays and the adapter from the database. It runs from crear, from restart in
     * modes 1 and 3, and after an own radio is deleted.
     */
    private void cargaDatos()
    {    	    	
        // The count of an earlier load must not stand for a query that fails now.
        nregistros = 0;
        try {			
        	// appBD is replaced on each load and kept, because gestionarFavorito and
        	// borrarMisRadios reconnect it later.
        	appBD = new AplicacionBD(actividad);
			if(tipobusqueda==RADIO_FAVORITOS) 
				mcursor = appBD.devuelveFavoritos();
			else if (tipobusqueda==RADIO_BUSCAR)
				mcursor = appBD.buscaRadios(textobuscar,idpais);
            else if(tipobusqueda==MIS_RADIOS)
                mcursor = appBD.devuelveMisRadios();
			else
				mcursor = appBD.devuelveRadios(idpais,idgenero);

		}
		catch (Exception e) {			  
			// Any failure while opening the database or running the query leaves a null cursor,
			// and the list then shows only the placeholder row.
			mcursor = null;
		}      
        
        if(mcursor!=null) {
			try {			
				nregistros = mcursor.getCount();
			}
			catch (Exception e) {			
			}        	
        }
         
        // A zero or unread count becomes one placeholder row, so the arrays and the adapter are
        // never empty. For example, with no favorites nregistros becomes 1 and idradios[0] is "0".
        if(nregistros<=0) { 
        	nregistros =1; sinregistros=true;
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

        int i = 0;
        if(!sinregistros){           	              
            // Expected column order: 0 id, 1 name, 2 url, 3 type, 4 bitrate, 5 to 7 genre names, 8
            // country, 9 to 11 separate genre values.
            while (mcursor.moveToNext()) {            
            	idradios[i] = String.valueOf(mcursor.getInt(0));
            	radios[i] = mcursor.getString(1);                      
				urls[i] = mcursor.getString(2);
				tipos[i] = mcursor.getString(3);
				bitrates[i] = mcursor.getString(4);
				generos[i] = mcursor.getString(5);
            	if(radios[i]==null) radios[i] ="";
	            if(urls[i]==null) urls[i] ="";
	            if(tipos[i]==null) tipos[i] ="";
	            if(bitrates[i]==null) bitrates[i] ="";
	            if(generos[i]==null) generos[i] ="";
                // Columns 6 and 7 are appended to generos only when non-blank. For example,
                // "Rock", null and " Pop " give "Rock,Pop".
                valor=""; valor= mcursor.getString(6);
                if(valor!=null && valor.trim().length()>0) {
				 	generos[i] = generos[i] +","+ valor.trim();
				}
                valor=""; valor= mcursor.getString(7);
				if(valor!=null && valor.trim().length()>0) {
					generos[i] = generos[i] +","+ valor.trim();
				}
                paises[i] = mcursor.getString(8); 	                
                if(paises[i]==null) paises[i] ="";            
                // For example, "Spain", "Rock" and "128" give "Spain - Rock - 128". The line is
                // blank only when all three parts are empty; with only some of them empty the
                // separators still appear.
                if(paises[i].length()>0 ||  generos[i].length()>0 ||  bitrates[i].length()>0 ) 
                	infos[i] = paises[i] + " - " + generos[i]+ " - " + bitrates[i]; //info    
                else
                	infos[i] = "";
                // These three columns are stored separately and are not merged; a null becomes "".
                generos1[i] = mcursor.getString(9);
                generos2[i] = mcursor.getString(10);
                generos3[i] = mcursor.getString(11);
				if(generos1[i]==null) generos1[i] ="";
				if(generos2[i]==null) generos2[i] ="";
				if(generos3[i]==null) generos3[i] ="";

                i = i + 1;
            }
            
        } else {
            idradios[0] = "0";
            // The placeholder in mode 3 tells the user how to add a radio; in the other modes it
            // reports that nothing was found.
            if(tipobusqueda == MIS_RADIOS  )
                radios[0] = actividad.getString(R.string.pulse_menu_agregar);
            else
                radios[0] = actividad.getString(R.string.sin_registros);
        	urls[0] = "";
        	tipos[0] = "";
        	bitrates[0] = "";
        	generos[0] = "";
        	infos[0] = "";
        	paises[0]="";
        	generos1[0]="";
        	generos2[0]="";
        	generos3[0]="";


            menuautomatico = true;
        }
        
		// The flag is cleared so the next load starts from false, just as nregistros is reset at
		// its top.
		sinregistros=false;

        elements = radios;  
        descs = infos;
        // The cursor is closed only after every row has been copied, and the connection is closed
        // after that.
        if (mcursor != null) mcursor.close();
        try {
			appBD.desconectarBD();
		} catch (Exception e) {					
		}       
        // A new adapter is attached on every load rather than refreshing the old one, so the list
        // redraws from the new static arrays.
        lstRadios = (ListView) actividad.findViewById(R.id.LstRadios);          
		lstRadios.setAdapter(new EfficientAdapter(actividad));
    }    
    /**
     * Reads only the static elements and descs, not the instance arrays.
     */
    private class EfficientAdapter extends BaseAdapter {		       
        private LayoutInflater mInflater;
        private Context contexto;
        public EfficientAdapter(Context context ) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
        	try {
                mInflater = LayoutInflater.from(context);
			    contexto = context;                         				
        	} catch (Exception e) {			
        	}  
        
     } //EfficientAdapter
        /**
         * Always at least 1, because cargaDatos never leaves the arrays empty.
         */
        public int getCount() {
            return elements.length;
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Reuses recycled rows through the ViewHolder kept in the view's tag, so findViewById runs
         * only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {                    	    
        	 try {
        	    ViewHolder holder;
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
            holder.text.setTag(position);             
            holder.text1.setText(descs[position]);
            holder.text1.setTag(position);           
            holder.imagenradio.setTag(position);
            // The icon depends on the mode, not on the row.
            if(tipobusqueda == MIS_RADIOS)
                holder.imagenradio.setImageResource(R.drawable.emisionp);
            else
                holder.imagenradio.setImageResource(R.drawable.emision);

			// Even and odd positions get alternating background colors.
			if((position%2)==0) {
				convertView.setBackgroundResource(R.color.list_bg_borde);
			}
			else {
				convertView.setBackgroundResource(R.color.list_bg_borde_impar);
			}
        	 } catch (Exception e) {			
        	 }        	 
             return convertView;
        }
        class ViewHolder {
           TextView text;
           TextView text1;
           ImageView imagenradio;
        } 
     } //EfficientAdapter   
    
    private void vibrar()
    {
        // A 300 ms pulse; Android requires the VIBRATE permission for this.
        v.vibrate(300);
    }
    
    /**
     * Deletes the favorite if it exists and adds it otherwise, treating any non-negative result as
     * success and showing one toast. It reconnects first because cargaDatos closed the connection.
     * The list is not reloaded here.
     */
    private void gestionarFavorito(int idradio) { 
	   try {				 
		   appBD.conectarBD();
		   if(appBD.existeRadioFavorito(idradio))
		    {
			   int i = appBD.borrarRadioFavorito(idradio);
		    	if(i>=0) {
					Toast ts = Toast.makeText(actividad.getApplicationContext(), R.string.borrado_favorito, Toast.LENGTH_SHORT);					
					ts.show();						 					
				}
				else {
					Toast tn = Toast.makeText(actividad.getApplicationContext(), R.string.error_borrado_favorito, Toast.LENGTH_SHORT);					
					tn.show();						
				}
		    }
		   else {
			    long i = appBD.agregaRadioFavorito(idradio);
			    if(i>=0) {
					Toast ts = Toast.makeText(actividad.getApplicationContext(), R.string.insertado_favorito, Toast.LENGTH_SHORT);					
					ts.show();						 					
				}
				else {
					Toast tn = Toast.makeText(actividad.getApplicationContext(), R.string.error_insertado_favorito, Toast.LENGTH_SHORT);					
					tn.show();						
				}			    
		    }
		   appBD.desconectarBD();
	   } catch (Exception e) {			
	   }                  
    }
    /**
     * Adds one map per entry of array1 under the keys "radio" and "info", so array2 must be at
     * least as long as array1.
     */
    private void rellenar(String[] array1, String[] array2) {  
		for (int i=0; i<array1.length; i++){
	      Map<String, String> item = new HashMap<String, String>();
	      item.put("radio", array1[i]);  
	      item.put("info", array2[i]);  
	      display.add(item);
		}
    } 
	
	/**
	 * Asks for a new ad, then reloads only in modes 1 and 3; search and country/genre lists keep
	 * the data from their last load.
	 */
	public void restart()
	{
		try {
			if(publicidad.equals("S")) {
				adView.loadAd(new AdRequest());
			}
		} catch (Exception e) {

		}

		if(tipobusqueda==MIS_RADIOS || tipobusqueda==RADIO_FAVORITOS)
            cargaDatos();
	}

    /**
     * Only mode 3 inflates a menu; in other modes the menu is left untouched.
     */
    public void createoptionsmenu(Menu menu) {
           if(tipobusqueda==MIS_RADIOS)
                actividad.getMenuInflater().inflate(R.menu.misradios_menu, menu);
    }

    /**
     * Starts MiRadio with no extras, while editarMisRadios passes the id under "radio".
     */
    public void agregarMiRadio()
    {
        Intent intent = new Intent(actividad, MiRadio.class);
        actividad.startActivity(intent);
    }
    /**
     * The confirmation cannot be dismissed with Back. "Yes" deletes the radio and reloads the
     * list, and it does nothing if appBD was never created.
     */
    private void borrarMisRadios(final int aidradio) { 
        AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
        builder.setMessage(R.string.desea_borrar_registro)
               .setCancelable(false)
               .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   try {			    				
                		   if(appBD != null) {
			    			  appBD.conectarBD();
			    			  appBD.borrarMisRadios(aidradio);			    				                	    
			    			  appBD.desconectarBD();
                              cargaDatos();
                		   }			    				
                	   } catch (Exception e) {			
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

    private void editarMisRadios(final int aidradio) {

        Bundle argumentos = new Bundle();
        argumentos.putString("radio",String.valueOf(aidradio));
        Intent myIntent= new Intent(actividad,MiRadio.class);
        myIntent.putExtras(argumentos);
        actividad.startActivity(myIntent);
     }
    /**
     * The choice is matched by its text against the same strings, so the order of the items does
     * not matter.
     */
    private void gestionarMisRadios(final int aidradio) {
        final CharSequence[] items = {actividad.getString(R.string.editar), actividad.getString(R.string.borrar)};

        AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
        builder.setTitle(actividad.getString(R.string.seleccione_opcion));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(items[item].equals(actividad.getString(R.string.editar)))
                     editarMisRadios(aidradio);
                if(items[item].equals(actividad.getString(R.string.borrar)))
                     borrarMisRadios(aidradio);

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Only releases the ad view; the database connection was already closed after each load and
	 * each action.
	 */
	public void onDestroy() {
		destruyeObjetos();
	}

	public void destruyeObjetos()
	{
		try {
			if(adView!=null) adView.destroy();
		} catch (Exception e) {

		}
	}
		
}

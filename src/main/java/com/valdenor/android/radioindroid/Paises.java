/*
 * Lists the countries that have radios for the genre id passed in the "genero" extra, each row
 * showing a flag drawable. Rows are read from AplicacionBD into arrays, and the names and image
 * names are stored in the static elements and imgs that EfficientAdapter renders. An empty result
 * becomes a single "no records" row with id "0" and the image "world". Tapping a row starts Radios
 * with that country id, the genre, and publicidad "S". A banner ad is loaded on create, reloaded
 * on restart and destroyed on destroy.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class Paises extends Activity {
	/**
	 * These are static so the inner adapter can read them; a newer Paises instance overwrites them
	 * for every instance.
	 */
	private static String[] elements;
	private static String[] imgs;
	AplicacionBD appBD;
	boolean sinregistros = false;
	int    nregistros = 0;
	AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);  
	 
	 Bundle argumentos = this.getIntent().getExtras();
	 
	 // The extra bundle must be present. If idgenero does not parse as an integer, the exception
	 // at the query is swallowed, no cursor is returned, and the list shows the placeholder row.
	 String idgenero = argumentos.getString("genero");
     
        Window w = getWindow();
        w.requestFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.paises);
	    
	    try {
    	adView = (AdView) findViewById(R.id.ad);
    	adView.loadAd(new AdRequest());
	    } catch(Exception e) {}
	    
	    setTitle(getString(R.string.app_name)+" - "+getString(R.string.paises));
	    w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	    
	    Toast toast=Toast.makeText(getApplicationContext(), "" ,Toast.LENGTH_SHORT);  
	    Cursor mcursor = null;
		 try {
			 appBD = new AplicacionBD(this);
			  mcursor =  appBD.devuelvePaisesconRadiosGen(Integer.valueOf(idgenero));
			} catch(Exception e) { }
					if (mcursor != null) {
					try {
				 nregistros = mcursor.getCount();
					} catch(Exception e) { }
					}
		 // The arrays are sized from the row count; a cursor with 3 rows gives length-3 arrays
		 // filled in cursor order, while 0 rows gives one placeholder slot.
		 if(nregistros <= 0) { 
			 nregistros = 1;
		     sinregistros = true;
		 }
		 
		 String paises[] = new String[nregistros];
		 String idpaises[] = new String[nregistros];
		 String imgspaises[] = new String[nregistros];
		 
				int i = 0;
				if (sinregistros==false) {
	   				while (mcursor.moveToNext()) {
	   				 // Column 0 is the integer country id, kept as a string for the intent extra;
	   				 // column 2 is a drawable name.
	   				 idpaises[i]  = String.valueOf(mcursor.getInt(0));
	   				 paises[i]    = mcursor.getString(1);
	   				 imgspaises[i] = mcursor.getString(2);
	   				 i = i + 1;
	   		    }
				} else {
	   				 idpaises[0]  = "0";
	   				 paises[0]    = getString(R.string.sin_registros);
	   				 imgspaises[0]  = "world";
				}
	   		    sinregistros = false;
	   		 
	   		    elements = paises;
	   		    imgs = imgspaises;
	   		    
				if (mcursor != null) mcursor.close();
				try {
					appBD.desconectarBD();
				} catch(Exception e) {}
					
	   		    
	    final ArrayAdapter<String> mAdapter =
	    		new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paises);

		ListView LstPaises = (ListView)findViewById(R.id.LstPaises);
		
		// The adapter reads the static copies, which refer to the same paises and imgspaises
		// arrays set just above.
		LstPaises.setAdapter(new EfficientAdapter(this));
		
		LstPaises.setOnItemClickListener( 
		new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			Bundle argumentos = new Bundle();
			 // The list position indexes idpaises directly. The placeholder row sends pais "0".
			 argumentos.putString("pais", idpaises[position]);
			 argumentos.putString("genero", idgenero);
			 argumentos.putString("publicidad", "S");
			 Intent myIntent = new Intent(Paises.this, Radios.class);   
			 myIntent.putExtras(argumentos);   
			 Paises.this.startActivity(myIntent); 
		}
		});
		

	}
	
	 @Override
		public void onRestart() {
		 try{
			 // The ad is reloaded before super.onRestart; any failure is ignored.
			 adView.loadAd(new AdRequest());
			} catch(Exception e) {}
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
			 try {
				 if(adView != null) { adView.destroy(); }
					} catch(Exception e) {}
		 }
		 
		 /**
		  * Uses the view-holder pattern: a row layout is inflated only when no recycled view is
		  * offered, and its two child views are cached in the tag.
		  */
		 private class EfficientAdapter extends BaseAdapter {
		       
			private LayoutInflater mInflater;
			private Context    contexto;

					  public EfficientAdapter(Context context) {
			            
			            mInflater = LayoutInflater.from(context);
			            contexto = context;
					  }

		        public int getCount() {
		            return elements.length;
		        }

		        /**
		         * Returns the position itself rather than the row data.
		         */
		        public Object getItem(int position) {
		            return position;
		        }

		        public long getItemId(int position) {
		            return position;
		        }

		        public View getView(int position, View convertView, ViewGroup parent) {
		            ViewHolder holder;
		            if (convertView == null) {
		            	
		                convertView = mInflater.inflate(R.layout.listviewpaises, null);

		                holder = new ViewHolder();
		                holder.text = (TextView) convertView.findViewById(R.id.TextViewTextoPais);
		                holder.imagenpais = (ImageView) convertView.findViewById(R.id.ImageViewPais);
		                convertView.setTag(holder);
		            } else {
		                holder = (ViewHolder) convertView.getTag();
		            }

		            holder.text.setText(elements[position]);
		            holder.text.setTag(Integer.valueOf(position));
		            holder.imagenpais.setTag(Integer.valueOf(position));
		            // getIdentifier returns 0 when no drawable has that name, and then a recycled
		            // row drops the flag of its earlier country.
		            int img = getResources().getIdentifier(imgs[position], "drawable", getPackageName());  
		            if (img>0) {
		   			 holder.imagenpais.setImageResource(img);	
					} else {
					 holder.imagenpais.setImageDrawable(null);
					} 

		            // Even positions (0, 2, 4…) use list_bg_borde and odd ones use
		            // list_bg_borde_impar2. Both branches set the colour because a recycled row
		            // keeps its old background.
		            if (position%2 == 0) {
		            	convertView.setBackgroundResource(R.color.list_bg_borde);
		            } else {
		            	convertView.setBackgroundResource(R.color.list_bg_borde_impar2);  
		            }
		            
		            return convertView;
		        }

		        class ViewHolder {
		            TextView text;
		            ImageView imagenpais;
		        }
		    }
}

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

/**
 * Lists the genres for picking one. Row 0 is always the "all" entry with id "0". Tapping any row
 * starts Paises with that row's id as the "genero" extra.
 */
public class Generos extends Activity {
    private static String[] elements;
    private static String[] imgs;
	boolean sinregistros = false;
	int nregistros=0;
    int idlugar=0;
    final int RADIO_FAVORITOS = 1;
    final int RADIO_BUSCAR = 2;
    AplicacionBD appBD;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Window w = getWindow(); 
		// Window features must be requested before setContentView, or Android throws.
		w.requestFeature( Window.FEATURE_LEFT_ICON); 
        setContentView(R.layout.generos);
    	setTitle(this.getString(R.string.app_name)+" - "+this.getString(R.string.generos));        
        // The left icon can only be set once the feature was requested and the content view
        // exists.
        w.setFeatureDrawableResource( Window.FEATURE_LEFT_ICON, R.drawable.icon);
        Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        
        Cursor mcursor = null;
        
        try {
			appBD = new AplicacionBD(Generos.this);
	        mcursor = appBD.devuelveGenerosconRadios();
		} catch (Exception e1) {		  
		}     
        
        if(mcursor!=null) {
			try {			
				nregistros = mcursor.getCount();
			} catch (Exception e1) {			
			}        	
        }

        // One extra row goes in front for "all". For example, 5 genres give 6 rows. With no rows,
        // or when the query failed or returned null, only the "all" row is built.
        int total;
        if(nregistros<=0) { 
        	nregistros =1; sinregistros=true;
        	total = nregistros;
        }  else
        	total = nregistros +1; //sumo uno por 'todos'
        
        String[] generos = new String[total];
        final String[] idgeneros = new String[total];
        String[] imagenes = new String[total];
        int i = 0;
        if(!sinregistros){           	            
            idgeneros[0] = "0"; //todos
            generos[0] = this.getString(R.string.todos);
            imagenes[0] = "world";
            i = 1;
           
            // Columns are read by index: 0 is the id, 1 the display name and 2 the drawable name.
            // Filling starts at index 1 because index 0 holds "all".
            while (mcursor.moveToNext()) {            
            	idgeneros[i] = String.valueOf(mcursor.getInt(0));
            	generos[i] = mcursor.getString(1);            	
            	imagenes[i] = mcursor.getString(2);
                i = i + 1;
            }
            
        } else  {
            idgeneros[0] = "0";
        	generos[0] = this.getString(R.string.todos);
        	imagenes[0] = "world";
        }
        
        sinregistros=false;
        // The adapter reads these static arrays, so they must be set before setAdapter below.
        elements = generos;  
        imgs = imagenes;
        
        if (mcursor != null) mcursor.close();
        try {
			// Called only after every row was copied into arrays, since the cursor is not read
			// again.
			appBD.desconectarBD();
		} catch (Exception e) {			 
		}              
        
        @SuppressWarnings("unused")
		ArrayAdapter<String> Adaptador = new ArrayAdapter<String>(Generos.this,
		        android.R.layout.simple_list_item_1, generos);        
        
		final ListView lstCategorias = (ListView) findViewById(R.id.LstCategorias);
		lstCategorias.setAdapter(new EfficientAdapter(Generos.this));
        lstCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {  
           public void onItemClick(AdapterView<?> a, View v, int position, long id)
          	 {        
        	   Bundle argumentos = new Bundle();   	   
        	   // List position and array index match one to one, so position 0 passes "0" for all
        	   // genres.
        	   argumentos.putString("genero",idgeneros[position]); 	
     		   Intent myIntent= new Intent(Generos.this,Paises.class);
     		   myIntent.putExtras(argumentos);
     		   startActivity(myIntent);	
          	 }
        }); 
        
	}
    public void onRestart() {
        super.onRestart();
    }
    public void onConfigurationChanged(Configuration nuevaconfig) {
    	super.onConfigurationChanged(nuevaconfig);
    }
    public void onDestroy() {
    	super.onDestroy();
		destruyeObjetos();  	
    }
    public void destruyeObjetos()
    {  	    	
    }
    private class EfficientAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	        private Context contexto;	
		public EfficientAdapter(Context context ) {
	               // Cache the LayoutInflate to avoid asking for a new one each time.
	               mInflater = LayoutInflater.from(context);
	               contexto = context;
		}
	        public int getCount() {
	            return elements.length;
	        }
	        public Object getItem(int position) {
	            // Returns the position itself, not the genre name.
	            return position;
	        }
	        public long getItemId(int position) {
	            return position;
	        }
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A ViewHolder keeps references to children views to avoid unneccessary calls
	            // to findViewById() on each row.           	
	        	 ViewHolder holder;
	            // When convertView is not null, we can reuse it directly, there is no need
	            // to re-inflate it. We only inflate a new View when the convertView supplied
	            // by ListView is null.
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.listviewgeneros, null);
	                // Creates a ViewHolder and store references to the two children views
	                // we want to bind data to.
	                holder = new ViewHolder();
	                holder.text = (TextView) convertView.findViewById(R.id.TextViewTextoGenero);
	                holder.imagengenero = (ImageView) convertView.findViewById(R.id.ImageViewGenero);	                
	                convertView.setTag(holder);	                                
	            } else {
	                // Get the ViewHolder back to get fast access to the TextView
	                // and the ImageView.
	            	holder = (ViewHolder) convertView.getTag();	            	
	            }         
	            // Bind the data efficiently with the holder.
	            holder.text.setText(elements[position]);
	            holder.text.setTag(Integer.valueOf(position));
	            holder.imagengenero.setTag(Integer.valueOf(position));
            // The image is looked up by resource name. When no drawable has that name the result
            // is 0, and a recycled row drops the image of its earlier genre.
            int img = getResources().getIdentifier(imgs[position], "drawable", getPackageName());	   
            if (img > 0)
                holder.imagengenero.setImageResource(img);
            else
                holder.imagengenero.setImageDrawable(null);
	            // Even and odd rows get different backgrounds.
	            if((position%2)==0) {
	            	convertView.setBackgroundResource(R.color.list_bg_borde);
	            }
	            else {
	            	convertView.setBackgroundResource(R.color.list_bg_borde_impar2);	            	
	            }
	            return convertView;
	        }
	        class ViewHolder {
	            TextView text;
	            ImageView imagengenero;
	        } 
	
   }//fin class Efficientadapter
}

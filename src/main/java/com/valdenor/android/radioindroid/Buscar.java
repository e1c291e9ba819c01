/*
 * Lets the user search radios by text and an optional country filter. During onCreate it builds
 * AplicacionBD, which opens the database. obtienePaises fills two parallel arrays from the
 * countries that have active radios, then the database is disconnected. The spinner shows paises,
 * and selecting an item copies the matching id into pais. The button reads the text field and
 * starts Radios with the search arguments, or shows a toast if the text is empty.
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

public class Buscar extends Activity {

	private AplicacionBD appBD;
	private String[] paises;
	private String[] idpaises;
	/**
	 * "0" means every country; it stays in place until a spinner item is selected.
	 */
	private String pais = "0"; // Todos
	private String textobuscar = "";
	private EditText etbuscar;
	private ImageButton botonbuscar;
	private Spinner cmbPaises;
	private ArrayAdapter<String> adaptador;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Permite mostrar el icono a la izquierda de la barra del titulo
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.buscar);
		
		setTitle(getString(R.string.app_name) + " - " + getString(R.string.buscar));

		// Icono de la aplicacion
	
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);
		
		etbuscar = (EditText) findViewById(R.id.EditTextBuscar);
		
		botonbuscar = (ImageButton) findViewById(R.id.ImageButtonBuscar);
		
		cmbPaises = (Spinner) findViewById(R.id.CmbPaises);		

		// Obtenemos los paises que tienen radios
		
		try {
			
			// The connection is only needed while obtienePaises copies rows into arrays, so it is
			// closed straight after.
			appBD = new AplicacionBD(this);
			this.obtienePaises();
			appBD.desconectarBD();

		} catch (Exception error) {
		}	
		
		try {
		
			adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,this.paises);
			adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			cmbPaises.setAdapter(adaptador);
		
		} catch (Exception error ) {
		}	
		
		cmbPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {

				try {
					
					// Spinner positions line up with idpaises because the adapter is built from
					// paises in the same order. If lookup throws, the exception is ignored and the
					// previous pais stays.
					pais = idpaises[position];

				} catch (Exception error ) {
				}	
			}

		});
		
		botonbuscar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					textobuscar = etbuscar.getText().toString();
					
					buscar();
				
				}
		});		
		
		
	}
	
	/**
	 * Index 0 is always the "all" entry with id "0", and cursor rows start at index 1. For
	 * example, 3 countries give 3 + 1 = 4 slots, with rows at 1 to 3. A null cursor or no rows
	 * gives arrays of length 1.
	 */
	public void obtienePaises()
	{
		boolean sinregistros = false;
		int nregistros = 0;
		Cursor mcursor = null;
		
		try {
			
			mcursor = appBD.devuelvePaisesconRadiosGen(0);

		} catch (Exception e) {
			
			
		}	
		
		if (mcursor != null) {
			
			try {
				
				nregistros = mcursor.getCount();

			} catch (Exception e) {
				
				
			}	
		}		
		
		// A null cursor leaves nregistros at 0, so it also ends up here with only the "all" slot.
		if (nregistros <= 0)
		{
			nregistros = 0;
			sinregistros = true;
		}
	
		nregistros++;	
		
		paises = new String[nregistros];
		idpaises = new String[nregistros];

		// el "Todos los paises con radios"
		idpaises[0] = "0";
		paises[0] = this.getString(R.string.todos);
		
		if (!sinregistros)
		{
			int i = 1;

			// The cursor is fresh, so the first moveToNext lands on its first row, which fills
			// slot 1.
			while(mcursor.moveToNext())
			{
				idpaises[i] = String.valueOf(mcursor.getInt(0));
				paises[i] = mcursor.getString(1);

				i++;
			}
		}
		
		if (mcursor != null) mcursor.close();

		
	}
	
	@Override
	public void onRestart() {

		// The text field is cleared when the user comes back to this screen.
		etbuscar.setText("");
		
		super.onRestart();
	}
	
	@Override
	public void onResume() {

		etbuscar.setText("");
		
		super.onResume();
		
	}
	
	private void buscar() {
		
		// Only empty text is rejected; text made only of spaces is still sent.
		if (textobuscar.length() > 0) {
			
			// call list activity
			Bundle argumentos = new Bundle();
			// Type 2 selects a search, and pais passes the country id as a string, where "0" means
			// all countries.
			argumentos.putInt("tipobusqueda", 2); // Buscar
			argumentos.putString("textobusqueda", textobuscar);
			argumentos.putString("pais", pais);
			argumentos.putString("publicidad", "S");  // Mostrar Banner en pantalla de la lista

            Intent myIntent = new Intent(this, Radios.class);
            myIntent.putExtras(argumentos);
            startActivity(myIntent);
            
		} else {	

			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.sin_texto_buscar),Toast.LENGTH_SHORT);
			t.show();
				
		}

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
	
	   
	} 	
}

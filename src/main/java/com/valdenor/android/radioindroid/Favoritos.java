/*
 * Hands all list behaviour to a ListaRadios built with this activity. crear runs once in onCreate,
 * and restart runs on both resume and restart. ListaRadios also builds the options menu, and the
 * agregar item is routed to agregarMiRadio.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class Favoritos extends Activity {

	private ListaRadios listaradios;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		listaradios = new ListaRadios(this);
		
		listaradios.crear();
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		listaradios.restart();
	}
	
	@Override 
	public void onRestart() {
	     
	     super.onRestart();

	     // Android calls onResume after onRestart, so coming back from the stopped state runs
	     // restart twice.
	     listaradios.restart();
	}	
	
	@Override
	public void onConfigurationChanged(Configuration nuevaconfig) {
		super.onConfigurationChanged(nuevaconfig);

	}

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  
		  listaradios.createoptionsmenu(menu);
		  
		  return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		  boolean procesado = false;
		  
		  switch (item.getItemId()) {
		  
		  	case R.id.agregar:
		  						listaradios.agregarMiRadio();
		  						procesado = true;
		  						break;
		  }
		  
		  // Any item other than agregar goes to the superclass, which decides whether it was
		  // handled.
		  if (!procesado) procesado = super.onOptionsItemSelected(item);
	    
		  return procesado;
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

/*
 * Thin activity around ListaRadios, which builds the list of the user's own radios and its options
 * menu. The list is created once in onCreate and rebuilt through restart() on resume and on
 * restart, so it reflects entries changed elsewhere.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MisRadios extends Activity {

	private ListaRadios listaradios;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);          
	 listaradios = new ListaRadios(MisRadios.this);    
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
        // Only the "agregar" item is handled here; it hands off to ListaRadios to add a new radio.
        // All other items go to the default handling.
        switch (item.getItemId()) {
        case R.id.agregar:
        	listaradios.agregarMiRadio();
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
    }
    }
    
    @Override
    public void onDestroy() {
      super.onDestroy();
      destruyeObjetos();
    } 

    public void destruyeObjetos() {
    	 
     }
}

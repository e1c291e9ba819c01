/*
 * Thin activity that hands its screen to ListaRadios: it is built in onCreate, refreshed on
 * restart, fills the options menu, and its agregarMiRadio runs when the "agregar" item is chosen.
 */
package com.valdenor.android.radioindroid;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class Radios extends Activity {

	private ListaRadios listaradios;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listaradios = new ListaRadios(this);
		listaradios.crear();
		
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Called after super.onRestart so the list is refreshed whenever the activity returns from
		// being stopped.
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

		// Handle item selection
		switch (item.getItemId()) {
		// Items other than "agregar" fall through to the default Activity handling.
		case R.id.agregar:
			listaradios.agregarMiRadio();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
}

/*
 * Drives the catalogue screens under Robolectric. It reads list rows through each adapter's
 * getView and follows the intents that taps start: a genre opens the countries, a country opens
 * the radios, and a radio opens the player. Each activity is started with the intent the previous
 * screen built. Other tests query AplicacionBD directly for its country and search queries, toggle
 * a favourite by long press, and use the search form. The expected names, ids and counts depend on
 * the stations stored in the app's database.
 */
package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

	/**
	 * Builds the row with no recycled view, so what it shows comes only from the adapter's data
	 * for that position.
	 */
	private static View fila(ListView lista, int posicion) {
		return lista.getAdapter().getView(posicion, null, lista);
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	/**
	 * Collects column 1 of every row from the cursor's current position onward. A fresh cursor
	 * sits before the first row, so every row is read.
	 */
	private static List<String> nombres(Cursor cursor) {
		List<String> nombres = new ArrayList<String>();
		while (cursor.moveToNext())
			nombres.add(cursor.getString(1));
		return nombres;
	}

	@Test
	public void genreThenCountryThenRadioOpensThePlayer() {
		// A null intent starts the genre screen with no extras.
		Generos generos = Hosts.start(Generos.class, null);
		ListView lista = generos.findViewById(R.id.LstCategorias);
		// Five rows: "All" at position 0, followed by the four genres that devuelveGeneros returns
		// in PrincipalTest.
		assertEquals(5, lista.getAdapter().getCount());
		assertEquals("All", texto(fila(lista, 0), R.id.TextViewTextoGenero));
		View rock = fila(lista, 4);
		assertEquals("Rock", texto(rock, R.id.TextViewTextoGenero));
		assertEquals(R.drawable.rock, shadowOf(((ImageView) rock.findViewById(R.id.ImageViewGenero)).getDrawable())
				.getCreatedFromResId());
		// A tap on row 4 must send genre id "1" as a string extra, so the row position and the
		// genre id are not the same number.
		lista.performItemClick(rock, 4, 4);
		Intent intent = shadowOf(generos).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("genero"));

		// The started intent is passed on unchanged, so the country screen sees exactly the extras
		// that a real tap gives it.
		Paises paises = Hosts.start(Paises.class, intent);
		lista = paises.findViewById(R.id.LstPaises);
		assertEquals(2, lista.getAdapter().getCount());
		View spain = fila(lista, 0);
		assertEquals("Spain", texto(spain, R.id.TextViewTextoPais));
		assertEquals(R.drawable.spain, shadowOf(((ImageView) spain.findViewById(R.id.ImageViewPais)).getDrawable())
				.getCreatedFromResId());
		lista.performItemClick(spain, 0, 0);
		intent = shadowOf(paises).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("pais"));
		// The same tap is also expected to set publicidad to "S".
		assertEquals("S", intent.getStringExtra("publicidad"));

		Radios radios = Hosts.start(Radios.class, intent);
		lista = radios.findViewById(R.id.LstRadios);
		assertEquals(1, lista.getAdapter().getCount());
		View madrid = fila(lista, 0);
		assertEquals("Madrid Rock", texto(madrid, R.id.TextViewTextoRadio));
		// The description joins the country, the genres (here "Rock,Pop") and a third value with "
		// - ".
		assertEquals("Spain - Rock,Pop - 128", texto(madrid, R.id.TextViewTextoDescRadio));
		lista.performItemClick(madrid, 0, 0);
		intent = shadowOf(radios).getNextStartedActivity();
		assertEquals(Radio.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://stream.example.com/madridrock.mp3", intent.getStringExtra("urlradio"));
		// One entry, matching the single row of this list.
		assertEquals(1, intent.getStringArrayExtra("aidradios").length);
	}

	@Test
	public void longPressTogglesTheFavourite() {
		// Country 3 with genre 0. The radio in row 0 is expected to carry id 3, which is the id
		// that existeRadioFavorito checks below.
		Intent intent = new Intent().putExtra("pais", "3").putExtra("genero", "0");
		Radios radios = Hosts.start(Radios.class, intent);
		ListView lista = radios.findViewById(R.id.LstRadios);
		// The long-press listener is called directly. The first press adds the favourite, and a
		// second press on the same row removes it.
		lista.getOnItemLongClickListener().onItemLongClick(lista, fila(lista, 0), 0, 0);
		assertEquals(radios.getString(R.string.insertado_favorito), ShadowToast.getTextOfLatestToast());
		// A separate AplicacionBD reads the favourites the activity stored. It is closed at the
		// end of the test.
		AplicacionBD bd = new AplicacionBD(radios);
		assertEquals(true, bd.existeRadioFavorito(3));
		lista.getOnItemLongClickListener().onItemLongClick(lista, fila(lista, 0), 0, 0);
		assertEquals(radios.getString(R.string.borrado_favorito), ShadowToast.getTextOfLatestToast());
		assertEquals(false, bd.existeRadioFavorito(3));
		bd.desconectarBD();
	}

	@Test
	public void noRadiosGiveOnePlaceholderRowThatDoesNothing() {
		// Country 2 has no radio of genre 1, so the adapter still returns one row, holding the
		// sin_registros text.
		Intent intent = new Intent().putExtra("pais", "2").putExtra("genero", "1");
		Radios radios = Hosts.start(Radios.class, intent);
		ListView lista = radios.findViewById(R.id.LstRadios);
		assertEquals(1, lista.getAdapter().getCount());
		View fila = fila(lista, 0);
		assertEquals(radios.getString(R.string.sin_registros), texto(fila, R.id.TextViewTextoRadio));
		lista.performItemClick(fila, 0, 0);
		lista.getOnItemLongClickListener().onItemLongClick(lista, fila, 0, 0);
		// Neither the tap nor the long press on that placeholder row may start an activity or show
		// a toast.
		assertNull(shadowOf(radios).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void countriesOnlyWithActiveRadiosOfTheGenre() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		// Germany's classical radio is not active
		assertEquals(List.of("USA"), nombres(bd.devuelvePaisesconRadiosGen(4)));
		// Genre 0 covers every genre. The names come back in alphabetical order, and Germany is
		// still absent.
		assertEquals(List.of("France", "Spain", "USA"), nombres(bd.devuelvePaisesconRadiosGen(0)));
		bd.desconectarBD();
	}

	@Test
	public void searchMatchesAnyWordInRadioCountryOrGenre() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		// Matching ignores case. Country 0 searches every country, while country 1 keeps only
		// Madrid Rock.
		assertEquals(List.of("Classic Rock USA", "Madrid Rock"), nombres(bd.buscaRadios("ROCK", 0)));
		assertEquals(List.of("Madrid Rock"), nombres(bd.buscaRadios("rock", 1)));
		// Each word is matched on its own and a row qualifies on any one of them: "jazz" finds
		// Paris Jazz and "usa" finds Classic Rock USA.
		assertEquals(List.of("Classic Rock USA", "Paris Jazz"), nombres(bd.buscaRadios("jazz usa", 0)));
		assertEquals(List.of("Barcelona Pop", "Madrid Rock"), nombres(bd.buscaRadios("pop", 0)));
		// A word containing an apostrophe must give an empty cursor rather than throw.
		assertEquals(0, bd.buscaRadios("it's", 0).getCount());
		bd.desconectarBD();
	}

	@Test
	public void searchScreenListsTheMatches() {
		Buscar buscar = Hosts.start(Buscar.class, null);
		Spinner paises = buscar.findViewById(R.id.CmbPaises);
		// Four entries: "All" first, then three countries.
		assertEquals(4, paises.getAdapter().getCount());
		assertEquals("All", paises.getAdapter().getItem(0));

		// With the text field empty, the search shows sin_texto_buscar and starts nothing.
		buscar.findViewById(R.id.ImageButtonBuscar).performClick();
		assertEquals(buscar.getString(R.string.sin_texto_buscar), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buscar).getNextStartedActivity());

		paises.setSelection(2);
		// Lets the spinner's selection reach its listener on the main looper before the search
		// reads the chosen country.
		Hosts.waitFor(() -> true);
		((EditText) buscar.findViewById(R.id.EditTextBuscar)).setText("rock");
		buscar.findViewById(R.id.ImageButtonBuscar).performClick();
		Intent intent = shadowOf(buscar).getNextStartedActivity();
		// The search screen sets tipobusqueda to 2. A Radios screen started with the same intent
		// lists only Madrid Rock, the one rock match in the selected country.
		assertEquals(2, intent.getIntExtra("tipobusqueda", 0));

		Radios radios = Hosts.start(Radios.class, intent);
		ListView lista = radios.findViewById(R.id.LstRadios);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Madrid Rock", texto(fila(lista, 0), R.id.TextViewTextoRadio));
	}
}

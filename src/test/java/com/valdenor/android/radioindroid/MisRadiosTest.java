/*
 * Covers the user's own radios and the favourites. The tests use the lists opened with
 * tipobusqueda 3, the MiRadio form that saves, edits, tests and shares a radio, the ShareMiRadio
 * form, and the Favoritos list. Rows are seeded either through AplicacionBD or through the form.
 * They are read back through devuelveMisRadios or through the adapters' rows. In an empty list,
 * the first row is a prompt rather than a radio.
 */
package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MisRadiosTest {

	/**
	 * tipobusqueda picks the list shown: 3 is used here for own radios and 1 for favourites.
	 */
	private static Intent tipo(int tipobusqueda) {
		return new Intent().putExtra("tipobusqueda", tipobusqueda);
	}

	/**
	 * Returns the TextViewTextoRadio text of a freshly built row at posicion.
	 */
	private static String fila(Activity lista, int posicion) {
		ListView lv = lista.findViewById(R.id.LstRadios);
		View fila = lv.getAdapter().getView(posicion, null, lv);
		return ((TextView) fila.findViewById(R.id.TextViewTextoRadio)).getText().toString();
	}

	/**
	 * Calls the long-press listener directly, with a null view and the position passed again as
	 * the row id.
	 */
	private static void pulsacionLarga(Activity lista, int posicion) {
		ListView lv = lista.findViewById(R.id.LstRadios);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, posicion, posicion);
	}

	private static void escribe(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/**
	 * Opens its own AplicacionBD on the application context, so the cursor reflects whatever is
	 * stored at the moment of the call.
	 */
	private static Cursor misRadios() {
		return new AplicacionBD(RuntimeEnvironment.getApplication()).devuelveMisRadios();
	}

	@Test
	public void emptyListAsksToAddAndTheMenuOpensMiRadio() {
		MisRadios misradios = Hosts.start(MisRadios.class, tipo(3));
		// With no own radios stored, row 0 holds the pulse_menu_agregar prompt.
		assertEquals(misradios.getString(R.string.pulse_menu_agregar), fila(misradios, 0));
		assertTrue(shadowOf(misradios).clickMenuItem(R.id.agregar));
		assertEquals(MiRadio.class.getName(), shadowOf(misradios).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedRadioIsListed() {
		MiRadio miradio = Hosts.start(MiRadio.class, null);
		escribe(miradio, R.id.EditTextNombre, "Night Jazz");
		escribe(miradio, R.id.EditTextURL, "http://own.example.com/night.pls");
		((Spinner) miradio.findViewById(R.id.CmbTipos)).setSelection(2);
		// Runs the main looper so the spinner's selection reaches its listener before the save
		// reads it.
		Hosts.waitFor(() -> true);
		miradio.findViewById(R.id.ButtonSalvar).performClick();
		assertEquals(miradio.getString(R.string.actualizacion_correcta), ShadowToast.getTextOfLatestToast());
		// A successful save shows actualizacion_correcta and finishes the form.
		assertTrue(miradio.isFinishing());

		Cursor c = misRadios();
		assertTrue(c.moveToFirst());
		// Column 3 of devuelveMisRadios holds the type.
		assertEquals("PLS", c.getString(3));
		// The Radios screen opened with tipobusqueda 3 lists the saved radio as well.
		assertEquals("Night Jazz", fila(Hosts.start(Radios.class, tipo(3)), 0));
	}

	@Test
	public void emptyNameOrUrlDoesNotSave() {
		MiRadio miradio = Hosts.start(MiRadio.class, null);
		escribe(miradio, R.id.EditTextURL, "http://own.example.com/live.mp3");
		// With no name, the form shows actualizacion_incorrecta and stays open.
		miradio.findViewById(R.id.ButtonSalvar).performClick();
		assertEquals(miradio.getString(R.string.actualizacion_incorrecta), ShadowToast.getTextOfLatestToast());
		assertFalse(miradio.isFinishing());
		escribe(miradio, R.id.EditTextNombre, "Live");
		escribe(miradio, R.id.EditTextURL, "");
		miradio.findViewById(R.id.ButtonSalvar).performClick();
		// A name without a URL is refused as well, so neither attempt stored a row.
		assertEquals(0, misRadios().getCount());
	}

	@Test
	public void typeIsGuessedFromTheUrl() {
		MiRadio miradio = Hosts.start(MiRadio.class, null);
		assertEquals("M3U", miradio.identificaTipoRadio("http://a.example.com/list.m3u"));
		// The type comes from the URL's ending. "list.m3u.pls" ends in .pls, so it is PLS. An
		// address with neither ending falls back to MP3.
		assertEquals("PLS", miradio.identificaTipoRadio("http://a.example.com/list.m3u.pls"));
		assertEquals("MP3", miradio.identificaTipoRadio("http://a.example.com/live"));
	}

	@Test
	public void editFillsTheFormAndUpdatesTheSameRow() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		// The row is stored with an empty type, which the edit form has to fill in from the URL.
		bd.agregaMiRadio("Old name", "http://own.example.com/list.m3u", "");
		bd.desconectarBD();
		MisRadios misradios = Hosts.start(MisRadios.class, tipo(3));
		pulsacionLarga(misradios, 0);
		// Item 0 of the long-press dialog is expected to start MiRadio with an intent that carries
		// the chosen row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent editar = shadowOf(misradios).getNextStartedActivity();

		MiRadio miradio = Hosts.start(MiRadio.class, editar);
		assertEquals("Old name", ((EditText) miradio.findViewById(R.id.EditTextNombre)).getText().toString());
		// the stored type is empty, so it comes from the URL
		assertEquals("M3U", ((Spinner) miradio.findViewById(R.id.CmbTipos)).getSelectedItem());
		escribe(miradio, R.id.EditTextNombre, "New name");
		miradio.findViewById(R.id.ButtonSalvar).performClick();

		Cursor c = misRadios();
		// Still one row: the save updated the edited row instead of adding a new one.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("New name", c.getString(1));
		// The type taken from the URL was saved together with the new name.
		assertEquals("M3U", c.getString(3));
	}

	@Test
	public void deleteAsksFirst() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		bd.agregaMiRadio("Gone", "http://own.example.com/gone.mp3", "MP3");
		bd.desconectarBD();
		MisRadios misradios = Hosts.start(MisRadios.class, tipo(3));
		pulsacionLarga(misradios, 0);
		// Item 1 opens a second dialog asking desea_borrar_registro. Nothing is deleted until that
		// dialog's positive button is pressed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(misradios.getString(R.string.desea_borrar_registro), shadowOf(pregunta).getMessage().toString());
		assertEquals(1, misRadios().getCount());
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the deletion's pending work on the main looper. After that the row is gone and the
		// prompt is back in row 0.
		Hosts.waitFor(() -> true);
		assertEquals(0, misRadios().getCount());
		assertEquals(misradios.getString(R.string.pulse_menu_agregar), fila(misradios, 0));
	}

	@Test
	public void testAndShareOpenTheirScreens() {
		MiRadio miradio = Hosts.start(MiRadio.class, null);
		escribe(miradio, R.id.EditTextNombre, "Mine");
		escribe(miradio, R.id.EditTextURL, "http://own.example.com/mine.mp3");
		// Probar opens the Radio player on the typed URL without saving it.
		miradio.findViewById(R.id.ButtonProbar).performClick();
		Intent probar = shadowOf(miradio).getNextStartedActivity();
		assertEquals(Radio.class.getName(), probar.getComponent().getClassName());
		assertEquals("http://own.example.com/mine.mp3", probar.getStringExtra("urlradio"));
		// Compartir starts ShareMiRadio carrying the form's name and URL.
		miradio.findViewById(R.id.ButtonCompartir).performClick();
		Intent compartir = shadowOf(miradio).getNextStartedActivity();

		ShareMiRadio share = Hosts.start(ShareMiRadio.class, compartir);
		assertEquals("Mine", ((EditText) share.findViewById(R.id.EditTextNombre)).getText().toString());
		Spinner paises = share.findViewById(R.id.CmbPaises);
		// Five entries in the share form's country spinner. Position 3 must produce "Spain" in the
		// shared text.
		assertEquals(5, paises.getAdapter().getCount());
		paises.setSelection(3);
		((Spinner) share.findViewById(R.id.CmbGeneros1)).setSelection(2);
		escribe(share, R.id.EditTextBitrate, "128");
		Hosts.waitFor(() -> true);
		share.findViewById(R.id.ButtonShare).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String texto = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The unset second and third genres print a single space after their labels.
		assertEquals("Name: Mine\nURL: http://own.example.com/mine.mp3\nBitrate: 128\nCountry: Spain\n"
				+ "Gen1: Jazz\nGen2:  \nGen3:  \n", texto);

		// An empty URL blocks sharing: the form shows valores_requeridos and no chooser is
		// started.
		escribe(share, R.id.EditTextURL, "");
		share.findViewById(R.id.ButtonShare).performClick();
		assertEquals(share.getString(R.string.valores_requeridos), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void favouritesAreListedAndLongPressRemovesOne() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		// Radio 2 is Paris Jazz. Both the Radios list with tipobusqueda 1 and the Favoritos screen
		// show it in row 0.
		bd.agregaRadioFavorito(2);
		bd.desconectarBD();
		assertEquals("Paris Jazz", fila(Hosts.start(Radios.class, tipo(1)), 0));
		Favoritos favoritos = Hosts.start(Favoritos.class, tipo(1));
		assertEquals("Paris Jazz", fila(favoritos, 0));
		// On Favoritos, a long press removes the favourite straight away with a toast, and no
		// dialog comes first.
		pulsacionLarga(favoritos, 0);
		assertEquals(favoritos.getString(R.string.borrado_favorito), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new AplicacionBD(favoritos).devuelveFavoritos().getCount());
	}
}

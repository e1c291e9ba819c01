/*
 * Tests the grid launcher Principal and the database start-up behind it. On first start the
 * database holds the genres and the user is asked for a home-screen shortcut. Later starts do not
 * ask again. A stored version change keeps favourites and own radios. A lost connection shows a
 * warning, and a database that cannot be opened throws SQLException. Each start waits until the
 * progress dialog pd is hidden, so the dialogs that follow start-up are in place before the test
 * looks at them.
 */
package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valdenor.android.comun.BaseDatosManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	/**
	 * pd is shown during start-up. Waiting until it hides lets start-up finish before the test
	 * inspects the screen.
	 */
	private Principal startPrincipal() {
		ActivityController<Principal> controller = Robolectric.buildActivity(Principal.class).setup();
		Principal principal = controller.get();
		Hosts.waitFor(() -> !principal.pd.isShowing());
		return principal;
	}

	@Test
	public void firstStartCopiesTheDatabaseAndAsksForTheShortcut() {
		Principal principal = startPrincipal();

		AplicacionBD bd = new AplicacionBD(principal);
		Cursor generos = bd.devuelveGeneros();
		// Four genres are present after the first start.
		assertEquals(4, generos.getCount());
		bd.desconectarBD();

		AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(principal.getString(R.string.desea_crear_acceso_directo),
				shadowOf(pregunta).getMessage().toString());
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hosts.waitFor(() -> true);
		Intent atajo = shadowOf(principal.getApplication()).getBroadcastIntents().get(0);
		// The shortcut goes out as the launcher's INSTALL_SHORTCUT broadcast. Its
		// EXTRA_SHORTCUT_INTENT must resolve to an activity.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", atajo.getAction());
		Intent abre = atajo.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertNotNull(principal.getPackageManager().resolveActivity(abre, 0));
	}

	@Test
	public void gridShowsSixLabelledCells() {
		Principal principal = startPrincipal();
		GridView grid = principal.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		String[] textos = { "Radios", "Favourites", "My radios", "Search", "About", "Exit" };
		for (int i = 0; i < 6; i++) {
			TextView tv = grid.getAdapter().getView(i, null, grid).findViewById(R.id.icon_text);
			assertEquals(textos[i], tv.getText().toString());
		}
		// Cell 0's view is passed back as convertView for cell 1 and must show "Favourites", so a
		// recycled view has to be relabelled.
		View recycled = grid.getAdapter().getView(0, null, grid);
		TextView tv = grid.getAdapter().getView(1, recycled, grid).findViewById(R.id.icon_text);
		assertEquals("Favourites", tv.getText().toString());
	}

	@Test
	public void secondStartDoesNotAskAgain() {
		startPrincipal();
		// Clears the dialog record so only the second start's dialogs are counted. That start must
		// show just the progress dialog and no shortcut question.
		ShadowDialog.reset();
		startPrincipal();
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void newVersionKeepsFavouritesAndOwnRadios() {
		Context contexto = RuntimeEnvironment.getApplication();
		AplicacionBD bd = new AplicacionBD(contexto);
		// getCambioVersion is true on the first open.
		assertTrue(bd.getCambioVersion());
		bd.agregaRadioFavorito(3);
		bd.agregaMiRadio("Mine", "http://own.example.com/live.pls", "PLS");
		bd.desconectarBD();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				contexto.getDatabasePath("radioindroid.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Writes an older version into the stored configuration, so the next AplicacionBD sees a
		// version change.
		db.execSQL("update configuracion set version = '0.9'");
		db.close();

		bd = new AplicacionBD(contexto);
		// The change is detected again, yet favourite 3 and the own radio, with its URL in column
		// 2, must survive it.
		assertTrue(bd.getCambioVersion());
		assertTrue(bd.existeRadioFavorito(3));
		Cursor mias = bd.devuelveMisRadios();
		assertEquals(1, mias.getCount());
		mias.moveToFirst();
		assertEquals("http://own.example.com/live.pls", mias.getString(2));
		bd.desconectarBD();

		bd = new AplicacionBD(contexto);
		// A third open finds the version already current.
		assertFalse(bd.getCambioVersion());
		bd.desconectarBD();
	}

	/**
	 * Marks both mobile and wifi as disconnected. With conRadioMovil false, the mobile entry is
	 * removed altogether. Dialog 0 is the progress dialog, so the warning is expected as dialog 1.
	 */
	private void sinConexion(boolean conRadioMovil) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int tipo : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					tipo, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		if (!conRadioMovil)
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Principal principal = startPrincipal();
		AlertDialog aviso = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertEquals(principal.getString(R.string.no_internet_conection),
				shadowOf(aviso).getMessage().toString());
	}

	@Test
	public void noConnectionShowsTheWarning() {
		sinConexion(true);
	}

	@Test
	public void noConnectionWithoutAMobileRadioShowsTheWarning() {
		sinConexion(false);
	}

	@Test
	public void aDatabaseThatCannotBeOpenedIsReported() {
		// openDataBase is expected to throw SQLException and to leave a non-empty message in
		// geterrorBD.
		BaseDatosManager manager = new BaseDatosManager(RuntimeEnvironment.getApplication());
		assertThrows(SQLException.class, manager::openDataBase);
		assertFalse(manager.geterrorBD().isEmpty());
	}
}

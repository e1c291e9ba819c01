/*
 * Checks the tabbed main screen and the About screen under Robolectric. The tests cover the five
 * tabs and the activity each one hosts, the shortcut question, the intro tab's animations and
 * menu, and the intents that About's buttons start. Every start waits until the progress dialog pd
 * is hidden before the test acts.
 */
package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTabTest {

	/**
	 * setup runs the lifecycle up to visible. waitFor then idles the main looper until pd is no
	 * longer showing.
	 */
	private PrincipalTab startTabs() {
		PrincipalTab tabs = Robolectric.buildActivity(PrincipalTab.class).setup().get();
		Hosts.waitFor(() -> !tabs.pd.isShowing());
		return tabs;
	}

	/**
	 * Reads started intents from the application, which also sees activities started by the child
	 * activities hosted inside the tabs.
	 */
	private static Intent siguiente() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachTabCreatesItsScreen() {
		PrincipalTab tabs = startTabs();
		TabWidget widget = tabs.getTabWidget();
		assertEquals(5, widget.getTabCount());
		String[] textos = { "Internet Radio", "Genres", "Favourites", "My radios", "Search" };
		Class<?>[] pantallas = { Presentacion.class, Generos.class, Favoritos.class, MisRadios.class, Buscar.class };
		TabHost host = tabs.getTabHost();
		for (int i = 0; i < 5; i++) {
			assertEquals(textos[i], ((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
			// Selecting a tab creates its activity, and the local activity manager reports that
			// activity as current.
			host.setCurrentTab(i);
			assertEquals(pantallas[i], tabs.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// The shortcut question appears here too. Accepting it broadcasts an intent whose
		// EXTRA_SHORTCUT_INTENT must resolve to an activity.
		AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tabs.getString(R.string.desea_crear_acceso_directo), shadowOf(pregunta).getMessage().toString());
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hosts.waitFor(() -> true);
		Intent atajo = shadowOf(tabs.getApplication()).getBroadcastIntents().get(0);
		Intent abre = atajo.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertNotNull(tabs.getPackageManager().resolveActivity(abre, 0));
	}

	@Test
	public void introAnimatesAndItsMenuOpensAboutOrExits() {
		// checked before the screen is drawn, which plays the animations to their end here
		ActivityController<PrincipalTab> controller = Robolectric.buildActivity(PrincipalTab.class)
				.create().start().postCreate(null).resume();
		PrincipalTab tabs = controller.get();
		Activity intro = tabs.getLocalActivityManager().getCurrentActivity();
		// Both views still have an animation set at this point, because the screen has not yet
		// been made visible.
		assertNotNull(intro.findViewById(R.id.TextViewTituloApp).getAnimation());
		assertNotNull(intro.findViewById(R.id.ImageViewEqualizer).getAnimation());
		// Makes the screen visible, then waits out pd as startTabs does.
		controller.visible();
		Hosts.waitFor(() -> !tabs.pd.isShowing());

		assertTrue(shadowOf(intro).clickMenuItem(R.id.about));
		assertEquals(About.class.getName(), siguiente().getComponent().getClassName());
		// Exit from the intro's menu finishes both the intro and the tab host around it.
		assertTrue(shadowOf(intro).clickMenuItem(R.id.exit));
		assertTrue(intro.isFinishing());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aboutMailsSuggestionsAndSearchesTheStore() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The email button wraps an ACTION_SEND carrying the suggestions subject inside a chooser.
		about.findViewById(R.id.ButtonEmail).performClick();
		Intent chooser = siguiente();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent correo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("Internet Radio - Suggestions", correo.getStringExtra(Intent.EXTRA_SUBJECT));

		// The download button opens a market: URI with ACTION_VIEW.
		about.findViewById(R.id.ButtonDescargar).performClick();
		Intent tienda = siguiente();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market", tienda.getData().getScheme());
	}
}

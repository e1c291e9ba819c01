package com.valdenor.android.radioindroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TesteaRadiosTest {

	private static String marca(int radio) {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		Cursor c = bd.recuperaRegistrosLibre("select genero from radios where _id = " + radio);
		c.moveToFirst();
		String marca = c.getString(0);
		bd.desconectarBD();
		return marca;
	}

	@Test
	public void testsEachUncheckedRadioInTurnAndMarksIt() {
		AplicacionBD bd = new AplicacionBD(RuntimeEnvironment.getApplication());
		// marked earlier: not tested again, though radio 1 would play now
		bd.setFuncionaRadio("1", false);
		bd.setFuncionaRadio("2", true);
		bd.setFuncionaRadio("3", true);
		bd.desconectarBD();
		for (String url : new String[] { "http://stream.example.com/madridrock.mp3", "http://stream.example.com/barcelonapop.mp3" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(3600000, 10));

		ActivityController<TesteaRadios> controller = Robolectric.buildActivity(TesteaRadios.class).setup();
		controller.get().findViewById(R.id.ButtonTestear).performClick();
		// Barcelona Pop plays
		Hosts.waitFor(() -> "S".equals(marca(4)));
		assertEquals(null, marca(5));
		// Berlin Classical does not start within its 15 seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("N", marca(5));
		assertEquals("N", marca(1));
		controller.destroy();
	}
}

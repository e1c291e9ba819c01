/*
 * Starts one activity of the app's package under Robolectric, with an intent built from system
 * properties. It waits until no progress dialog is showing and idles the main looper. It then
 * prints the visible texts of the window, and of each dialog still showing, through the recursive
 * imprime. The screen and the centered dialogs are drawn onto one bitmap, which is saved as a PNG
 * under target.
 */
package com.valdenor.android.radioindroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts an activity of the manifest (-Dactivity, Principal by
 * default, extras as -Dextras=key=value,key=int:value) under Robolectric, lets the database start
 * finish, prints the texts on the screen and writes target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// the app leaves cursors open; their leak warnings would bury the screen's texts
		CloseGuard.setEnabled(false);
		// The name is resolved against this class's package, so -Dactivity=TesteaRadios loads
		// com.valdenor.android.radioindroid.TesteaRadios; an unknown name fails with
		// ClassNotFoundException.
		String nombre = System.getProperty("activity", "Principal");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				Class.forName(getClass().getPackage().getName() + "." + nombre));
		// With no extras the empty property splits into one empty item, which has no "=" and is
		// skipped; extras=radio=3,id=int:7 puts the string "3" under radio and the int 7 under id.
		for (String extra : System.getProperty("extras", "").split(",")) {
			String[] kv = extra.split("=", 2);
			if (kv.length < 2)
				continue;
			if (kv[1].startsWith("int:"))
				intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
			else
				intent.putExtra(kv[0], kv[1]);
		}
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		// The condition turns true once no shown ProgressDialog is still showing, so an activity
		// that shows none passes straight away.
		Hosts.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
		// a frame or two, so that lists and grids lay out their rows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View pantalla = activity.getWindow().getDecorView();
		System.out.println("== " + nombre + ": " + activity.getTitle());
		imprime(pantalla);
		Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		pantalla.draw(canvas);
		// Each dialog still showing is drawn centered over the screen: a 400x300 dialog on a
		// 480x800 screen shifts by (40, 250), and save/restore keep one shift from adding to the
		// next.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing())
				continue;
			View dialogo = d.getWindow().getDecorView();
			System.out.println("== dialog");
			imprime(dialogo);
			canvas.save();
			canvas.translate((pantalla.getWidth() - dialogo.getWidth()) / 2f, (pantalla.getHeight() - dialogo.getHeight()) / 2f);
			dialogo.draw(canvas);
			canvas.restore();
		}
		File png = new File("target", nombre + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getPath());
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE hides its whole subtree, and buttons
	 * print too, being TextViews.
	 */
	private static void imprime(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprime(((ViewGroup) v).getChildAt(i));
	}
}

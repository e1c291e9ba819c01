package com.valdenor.android.radioindroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: runs the main looper until a condition holds, letting the host's clock follow the
 * real one, which the app's own threads sleep by.
 */
public class Hosts {

	/** Starts an activity of the app with the given intent, as far as resumed and visible. */
	public static <T extends Activity> T start(Class<T> clase, Intent intent) {
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	public static void waitFor(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condicion.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("condition not reached");
	}
}

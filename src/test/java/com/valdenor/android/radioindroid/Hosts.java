package com.valdenor.android.radioindroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: runs the main looper until a condition holds, letting the host's clock follow the
 * real one, which the app's own threads sleep by; serves playlists and streams on this machine.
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

	/**
	 * Serves the playlists on 127.0.0.1 by path, with BASE standing for the server's address, and
	 * any other path as a stream, longer than a playlist may be. A playlist is sent once suelta is
	 * down, or after 5 seconds.
	 */
	public static HttpServer sirve(Map<String, String> listas, CountDownLatch suelta) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = base(servidor);
		servidor.createContext("/", intercambio -> {
			String lista = listas.get(intercambio.getRequestURI().getPath());
			byte[] cuerpo = lista != null ? lista.replace("BASE", base).getBytes(StandardCharsets.UTF_8) : new byte[200000];
			try {
				if (lista != null)
					suelta.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			intercambio.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = intercambio.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		servidor.start();
		return servidor;
	}

	public static String base(HttpServer servidor) {
		return "http://127.0.0.1:" + servidor.getAddress().getPort();
	}
}

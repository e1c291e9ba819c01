package com.valdenor.android.comun;

import java.util.LinkedList;
import java.util.List;

/**
 * Treats the given address as a single stream and returns it as a one-element list.
 */
public class Mp3Parser implements PlaylistParser {
	private final String url;

	public Mp3Parser(String aurl) {
		url = aurl;
	}

	public List<String> getUrls() {
		LinkedList<String> urls = new LinkedList<String>();
		// A null or non-URL address gives an empty list, never null.
		if (url != null) {
			// Doy por hecho que es un MP3 o un stream en un .mp3
			// directamente
			if (isUrl(url))
				urls.add(url);
		}
		return urls;
	}

	/**
	 * Same rule as M3uParser.isUrl: trimmed, non-empty, contains a slash, and does not start with
	 * '#' or '<'.
	 */
	public boolean isUrl(String url) {
		url = url.trim();
		// La linea debe contener al menos una barra
		if (url.length() > 0) {
			boolean encontrado = false;
			for (int i = 0; i < url.length(); i++) {
				String caract = url.substring(i, i + 1).toLowerCase();
				if (caract.equals("/")) {
					encontrado = true;
					break;
				}
			}
			if (!encontrado)
				return false;
		}
		if (url.length() > 0 && url.charAt(0) != '#' && url.charAt(0) != '<') {
			return true;
		}
		return false;
	}

}

package com.valdenor.android.comun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the addresses of the "FileN=URL" entries of a PLS playlist file, in their order.
 */
public class PlsParser implements PlaylistParser {

	private final BufferedReader reader;

	public PlsParser(File playlist) throws FileNotFoundException {
		reader = new BufferedReader(new FileReader(playlist), 1024);
	}

	/**
	 * Reads from the reader's current position. On IOException, the URLs collected so far are
	 * returned.
	 */
	public List<String> getUrls() {
		LinkedList<String> urls = new LinkedList<String>();
		String linea;
		try {
			while ((linea = reader.readLine()) != null) {
				linea = linea.trim();
				int igual = linea.indexOf('=');
				// Solo las entradas FileN=URL
				if (igual > 4 && linea.substring(0, 4).equalsIgnoreCase("file")) {
					String url = linea.substring(igual + 1).trim();
					if (url.length() > 0)
						urls.add(url);
				}
			}
		} catch (IOException e) {
			// ignore exception
		}
		// The file is read once; closing it releases the handle.
		try {
			reader.close();
		} catch (IOException e) {
		}
		return urls;
	}

}

/*
 * Reads a playlist file and returns the lines that pass isUrl, in file order. The reader opened by
 * the constructor is consumed and closed by the first getUrls call.
 */
package com.valdenor.android.comun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class M3uParser implements PlaylistParser {

	private final BufferedReader reader;

	public M3uParser(File playlist) throws FileNotFoundException {
		reader = new BufferedReader(new FileReader(playlist), 1024);
	}

	/**
	 * Matching lines are added untrimmed; an IOException ends reading and returns the lines
	 * gathered so far.
	 */
	public List<String> getUrls() {
		LinkedList<String> urls = new LinkedList<String>();
		String url;
		try {
			while ((url = reader.readLine()) != null) {
				if (isUrl(url))
					urls.add(url);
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

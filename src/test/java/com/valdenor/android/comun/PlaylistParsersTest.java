/*
 * Checks the two playlist readers against small files written to a temporary folder. The PLS
 * reader must keep the FileN entries in file order, matching the key without regard to case and
 * trimming spaces around the URL. The M3U reader must drop comment lines, blank lines and lines
 * that are not URLs.
 */
package com.valdenor.android.comun;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistParsersTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 into a new file in the rule's folder, which JUnit deletes after
	 * each test, and returns it for a parser's constructor.
	 */
	private File lista(String texto) throws Exception {
		File f = carpeta.newFile();
		Files.write(f.toPath(), texto.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void plsKeepsTheFileEntriesInOrder() throws Exception {
		// Only File1, file2 and File10 pass PlsParser's check. "file2 = ..." has its '=' at index
		// 6, which is above 4, and its URL is trimmed. NumberOfEntries, Title1, Length1, Version
		// and the comment line fail the "file" prefix.
		File pls = lista("[playlist]\r\nNumberOfEntries=3\r\nFile1=http://a.example.com/1\r\nTitle1=One\r\n"
				+ "Length1=-1\r\n\r\n; a comment\r\nfile2 = http://a.example.com/2\r\nFile10=http://a.example.com/10\r\nVersion=2\r\n");
		assertEquals(List.of("http://a.example.com/1", "http://a.example.com/2", "http://a.example.com/10"),
				new PlsParser(pls).getUrls());
		assertEquals(List.of(), new PlsParser(lista("[playlist]\nNumberOfEntries=0\n")).getUrls());
	}

	@Test
	public void m3uSkipsCommentsAndBlankLines() throws Exception {
		File m3u = lista("#EXTM3U\n#EXTINF:-1,One\nhttp://a.example.com/1\n\n   \nnot-a-url\nhttp://a.example.com/2\n");
		assertEquals(List.of("http://a.example.com/1", "http://a.example.com/2"), new M3uParser(m3u).getUrls());
	}
}

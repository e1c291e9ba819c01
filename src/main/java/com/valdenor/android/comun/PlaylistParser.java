/*
 * Common contract through which each parser returns the address strings it finds.
 */
package com.valdenor.android.comun;

import java.util.List;

public interface PlaylistParser {

	public List<String> getUrls();

}

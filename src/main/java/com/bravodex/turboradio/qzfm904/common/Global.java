/*
 * Holds process-wide state shared by the api, cache and alarm code: the server base URL, the
 * loaded channel and the alarm map. getProgram searches the manager's in-memory list by id.
 */
package com.bravodex.turboradio.qzfm904.common;

import com.bravodex.turboradio.qzfm904.api.Program;
import com.bravodex.turboradio.qzfm904.cache.TRCacheManager;

import java.util.HashMap;
import java.util.List;

public class Global {
	/** The station server's base URL; any URL that java.net.URL reads, laid out the same way, will do. */
	public static String serverUrl = "http://localhost:8904/";
	public static String channel;
	/** Program id to 1 (alarm once) or 2 (every day); TRCacheManager loads and saves it. */
	public static HashMap<String, Integer> programAlarm;

	public static Program getProgram(String id) {
		// The manager is read without a null check, so TRCacheManager.init must have run. An
		// unfetched list or an unknown id gives null.
		List<Program> list = TRCacheManager.manager.programList;
		if (null != list) {
			for (Program p : list) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}
}

/*
 * Reads the station server. fetch returns the whole body at Global.serverUrl plus a relative path,
 * decoded as UTF-8. init reads "system/init.json" and stores its "channel" string in
 * Global.channel, which ProgramApi needs.
 */
package com.bravodex.turboradio.qzfm904.api;

import com.bravodex.turboradio.qzfm904.common.Global;
import com.bravodex.turboradio.qzfm904.common.TRException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SystemApi {
	/**
	 * Loads the station's channel into Global.channel.
	 */
	public static void init() throws TRException {
		try {
			Global.channel = new JSONObject(fetch("system/init.json")).getString("channel");
		} catch (JSONException e) {
			throw new TRException(e);
		}
	}

	/** Reads a file of the station server, below Global.serverUrl. */
	static String fetch(String path) throws TRException {
		// The path is appended with no separator, so serverUrl must end in "/". The
		// try-with-resources block closes the stream on success and on failure.
		try (InputStream in = new URL(Global.serverUrl + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new TRException(e);
		}
	}
}

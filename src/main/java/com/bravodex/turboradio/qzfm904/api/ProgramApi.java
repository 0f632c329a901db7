/*
 * Builds the channel's program list. It fetches "program/<channel>.json" from the station server
 * and maps each array element to a Program. SystemApi.init must run first so that Global.channel
 * is set. JSON errors are wrapped in TRException, and network errors already arrive as one from
 * fetch.
 */
package com.bravodex.turboradio.qzfm904.api;

import com.bravodex.turboradio.qzfm904.common.Global;
import com.bravodex.turboradio.qzfm904.common.TRException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ProgramApi {
	/**
	 * The program list of Global.channel; fails while no channel is loaded.
	 */
	public static ArrayList<Program> getList() throws TRException {
		if (null == Global.channel) {
			throw new TRException("no channel loaded");
		}
		try {
			// A body that is not a JSON array, such as "<html>", throws JSONException here, so no
			// partial list is returned.
			JSONArray arr = new JSONArray(SystemApi.fetch("program/" + Global.channel + ".json"));
			ArrayList<Program> list = new ArrayList<Program>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Program p = new Program();
				// A missing or non-string key in any element fails the whole list, not just that
				// program.
				p.id = o.getString("id");
				p.name = o.getString("name");
				p.start_time = o.getString("start_time");
				list.add(p);
			}
			return list;
		} catch (JSONException e) {
			throw new TRException(e);
		}
	}
}

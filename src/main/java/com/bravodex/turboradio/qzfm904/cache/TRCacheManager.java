/*
 * Keeps app-wide caches behind a single manager that init must create before use. The program list
 * lives in memory, and alarms live in the private "program_alarm" preferences, mirrored in
 * Global.programAlarm. getProgramAlarm loads the stored map into that global once and returns it.
 * setProgramAlarm makes a map the global and rewrites storage to match it exactly.
 */
package com.bravodex.turboradio.qzfm904.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravodex.turboradio.qzfm904.api.Program;
import com.bravodex.turboradio.qzfm904.common.Global;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRCacheManager {
	public static TRCacheManager manager;
	/** The channel's programs, fetched once and kept in memory; null until fetched. */
	public List<Program> programList;
	private final SharedPreferences alarmStore;

	private TRCacheManager(Context context) {
		this.alarmStore = context.getSharedPreferences("program_alarm", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// The manager is static and outlives the caller, so it keeps the application context
		// rather than the one passed in.
		TRCacheManager.manager = new TRCacheManager(context.getApplicationContext());
	}

	/**
	 * The saved alarms, loaded from storage once; the map returned is Global.programAlarm itself.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Integer> getProgramAlarm() {
		if (null == Global.programAlarm) {
			// The cast is unchecked. Every stored value is expected to be an int, as
			// setProgramAlarm writes them.
			Global.programAlarm = new HashMap<String, Integer>((Map<String, Integer>) this.alarmStore.getAll());
		}
		return Global.programAlarm;
	}

	public void setProgramAlarm(Map<String, Integer> mapProgramAlarm) {
		// Passing the returned global map back keeps it as is. Any other map is copied, so later
		// edits to the caller's map stay out of the global.
		if (mapProgramAlarm != Global.programAlarm) {
			Global.programAlarm = new HashMap<String, Integer>(mapProgramAlarm);
		}
		// Clearing first removes keys that are absent from the new map, such as a fired one-time
		// alarm. Otherwise they would reload on the next start.
		SharedPreferences.Editor editor = this.alarmStore.edit().clear();
		for (Map.Entry<String, Integer> pair : mapProgramAlarm.entrySet()) {
			editor.putInt(pair.getKey(), pair.getValue());
		}
		// commit writes synchronously, so a new manager created right after reads the saved
		// alarms.
		editor.commit();
	}
}

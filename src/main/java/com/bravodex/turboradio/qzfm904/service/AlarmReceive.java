/*
 * Checks, on each received broadcast, whether a program the user marked for reminder starts in the
 * current hour and minute, and posts a notification for it. It initialises the cache manager on
 * demand, loads the program list into TRCacheManager.manager.programList when it is empty, then
 * walks the saved reminder map of program id to mode. The static mLastAlarm holds the last program
 * notified, so repeated broadcasts in the same minute notify once; it and the list are cleared at
 * 00:00.
 */
package com.bravodex.turboradio.qzfm904.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravodex.turboradio.qzfm904.R;
import com.bravodex.turboradio.qzfm904.api.Program;
import com.bravodex.turboradio.qzfm904.api.ProgramApi;
import com.bravodex.turboradio.qzfm904.cache.TRCacheManager;
import com.bravodex.turboradio.qzfm904.common.Global;
import com.bravodex.turboradio.qzfm904.common.NotifyActivity;
import com.bravodex.turboradio.qzfm904.common.TRException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AlarmReceive extends BroadcastReceiver {
    public static final int NOTIFY_PROGRAM       = 2;
	/**
	 * Static so the value survives across receiver instances; it is separate from
	 * AlarmService.mLastAlarm.
	 */
	static Program		mLastAlarm;

	public AlarmReceive() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    Date d = new Date();
	    if (null == TRCacheManager.manager) {
	        TRCacheManager.init(context);
	    }
	    // A broadcast in minute 00:00 starts a new day: the list is fetched again and yesterday's
	    // last program can be notified again.
	    if (0 == d.getHours() && 0 == d.getMinutes()) {
	        AlarmReceive.mLastAlarm = null;
	        TRCacheManager.manager.programList = null;
	    }

	    try {
	        this.showProgramAlarm(context);
	    } catch (Exception ex) {
	        // Failures are only logged, so the receiver still returns normally.
	        Log.e("turboradio", ex.getMessage(), ex);
	        return;
	    }
	}

	public HashMap<String, Integer> getProgramAlarm(Context context) {
	    return TRCacheManager.manager.getProgramAlarm();
	}

	public void setProgramAlarm(Context context, Map<String, Integer> mapProgramAlarm) {
	    TRCacheManager.manager.setProgramAlarm(mapProgramAlarm);
	}

	/**
	 * 显示即将播出节目提醒
	 */
	protected void showProgramAlarm(Context context) {
	    // 如果未访问过电台接口则先访问
	    if (null == TRCacheManager.manager.programList) {
	        try {
	            TRCacheManager.manager.programList = ProgramApi.getList();
	        } catch (TRException e) {
	            // With no list this check is skipped; programList stays null, so the next
	            // broadcast tries again.
	            return;
	        }
	    }

	    Program currentProgram = null;
	    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        Iterator<Entry<String, Integer>> it = getProgramAlarm(context).entrySet().iterator();
        int program_alarm = 0;
        while (it.hasNext()) {
            Map.Entry<String, Integer> pair = it.next();
            program_alarm = pair.getValue();
            // Only modes 1 and 2 are reminders; any other value, e.g. 0, is skipped.
            if (1 != program_alarm && 2 != program_alarm) {
                continue;
            }
            Program p = Global.getProgram(pair.getKey());
            if (null == p) {
                continue;
            }
            try {
                // 是否现在节目将要播出
                String[] arrTimes = Program.getLocalTime(p.start_time).split(":");
                // Uses the first two ':'-separated fields, e.g. "19:05" gives hour 19 and minute
                // 5; a short or non-numeric time throws and the catch skips the entry.
                int hour = Integer.parseInt(arrTimes[0]);
                int minute = Integer.parseInt(arrTimes[1]);
                if (hour != currentHour || minute != currentMinute) {
                    continue;
                }
                currentProgram = p;
                // The first match wins, and program_alarm keeps that entry's mode for the check
                // below.
                break;
            } catch (Exception e) {
                continue;
            }
        }
        if (null != currentProgram && !currentProgram.equals(AlarmReceive.mLastAlarm)) {
            if (1 == program_alarm) {
                // Mode 1 fires once: the id is removed from Global.programAlarm and the map is
                // saved, so later days don't repeat it.
                Global.programAlarm.remove(currentProgram.id);
                TRCacheManager.manager.setProgramAlarm(Global.programAlarm);
            }
            // 显示提醒信息
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String alarmMsg = String.format(context.getText(R.string.program_alarm).toString(), currentProgram.name);
            Notification notification = new Notification(R.drawable.icon, alarmMsg, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, NotifyActivity.class), 0);
            notification.setLatestEventInfo(context, context.getText(R.string.app_name), alarmMsg, contentIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = alarmMsg;
            notification.defaults = Notification.DEFAULT_SOUND;
            // A fixed id, so a new reminder replaces one still shown.
            mNM.notify(NOTIFY_PROGRAM, notification);
            AlarmReceive.mLastAlarm = currentProgram;
        }
	}
}

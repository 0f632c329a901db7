/*
 * Runs the same reminder check as AlarmReceive from a background thread inside a Service, polling
 * every 30 seconds. The thread and the started flag are static, so onCreate does not start a
 * second poller while one is marked running, and onDestroy interrupts the thread and clears the
 * flag. Each pass initialises the cache manager on demand, resets the day's state at 00:00, loads
 * the program list when empty (calling SystemApi.init first if no channel is set), and notifies
 * once per program through the static mLastAlarm.
 */
package com.bravodex.turboradio.qzfm904.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bravodex.turboradio.qzfm904.R;
import com.bravodex.turboradio.qzfm904.api.Program;
import com.bravodex.turboradio.qzfm904.api.ProgramApi;
import com.bravodex.turboradio.qzfm904.api.SystemApi;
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

public class AlarmService extends Service {
    public static final int        NOTIFY_PROGRAM = 2;
    static Thread                  bgThread;
    static boolean                 isStart        = false;
    static Program                 mLastAlarm;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stops a second thread from starting while the static flag says one is running.
        if (!AlarmService.isStart) {
            AlarmService.isStart = true;
            this.startProgramAlarm();
        }
    }

    @Override
    public void onDestroy() {
        if (null != AlarmService.bgThread) {
            // The interrupt makes the current or next sleep throw, which ends run(); a pass
            // already underway finishes first.
            AlarmService.bgThread.interrupt();
            AlarmService.bgThread = null;
            AlarmService.isStart = false;
        }
        super.onDestroy();
    }

    private void startProgramAlarm() {
        AlarmService.bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (;;) {
                    AlarmService.this._loop();
                    try {
                        // 30 seconds is under a minute, so a start minute is normally checked
                        // twice; e.g. passes at 20:30:10 and 20:30:40 both match a 20:30 start,
                        // and mLastAlarm stops the second notification.
                        Thread.sleep(30000);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        AlarmService.bgThread.start();
    }

    protected void _loop() {
        Date d = new Date();
        if (null == TRCacheManager.manager) {
            TRCacheManager.init(this);
        }
        // At 00:00 the last alarm and the list are cleared, so the next pass fetches the day's
        // programs again.
        if (0 == d.getHours() && 0 == d.getMinutes()) {
            AlarmService.mLastAlarm = null;
            TRCacheManager.manager.programList = null;
        }

        try {
            this.showProgramAlarm(this);
        } catch (Exception ex) {
            Log.e("turboradio", ex.getMessage(), ex);
            // The exception is logged, and the thread keeps polling after its sleep.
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
                if (null == Global.channel) {
                    // The program list is fetched only after the system API is initialised when
                    // Global.channel is null.
                    SystemApi.init();
                }
                TRCacheManager.manager.programList = ProgramApi.getList();
            } catch (TRException e) {
                // On failure the pass ends early; programList stays null, so the next pass
                // retries.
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
            // Mode 1 is a one-time reminder and mode 2 a repeating one; any other value is
            // ignored.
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
                // "19:05" gives hour 19 and minute 5; a bad format throws and the catch skips the
                // entry.
                int hour = Integer.parseInt(arrTimes[0]);
                int minute = Integer.parseInt(arrTimes[1]);
                if (hour != currentHour || minute != currentMinute) {
                    continue;
                }
                currentProgram = p;
                // The mode of the matched entry stays in program_alarm for the removal step.
                break;
            } catch (Exception e) {
                continue;
            }
        }
        if (null != currentProgram && !currentProgram.equals(AlarmService.mLastAlarm)) {
            if (1 == program_alarm) {
                // Removes the one-time reminder and saves the map, so it won't fire again.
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
            // Reuses one id, so the newest reminder replaces an older one still on screen.
            mNM.notify(NOTIFY_PROGRAM, notification);
            // Recorded only after notify, so the same program is not notified again until the
            // 00:00 reset.
            AlarmService.mLastAlarm = currentProgram;
        }
    }
}

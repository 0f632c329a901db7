/*
 * Robolectric tests of the program alarm path against a station server kept in a temporary folder.
 * A boot broadcast must start AlarmService. A saved alarm whose program starts this minute must
 * post one notification from the service's loop or from AlarmReceive. Value 1 fires once and is
 * then dropped from storage, value 2 is kept, and other values never fire. A failed fetch posts
 * nothing and leaves the program list null. setUp resets shared statics, waits for a usable minute
 * and writes the server files.
 */
package com.bravodex.turboradio.qzfm904.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.bravodex.turboradio.qzfm904.api.Program;
import com.bravodex.turboradio.qzfm904.api.SystemApi;
import com.bravodex.turboradio.qzfm904.cache.TRCacheManager;
import com.bravodex.turboradio.qzfm904.common.Global;
import com.bravodex.turboradio.qzfm904.common.NotifyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Rule
    public TemporaryFolder station = new TemporaryFolder();
    /**
     * Every test works on the same application, so notifications and preferences are read through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps statics between tests.
        Global.channel = null;
        // Together with the lines around it, this undoes state that an earlier test left in static
        // fields, which could otherwise change this test's outcome.
        Global.programAlarm = null;
        TRCacheManager.manager = null;
        AlarmService.mLastAlarm = null;
        AlarmReceive.mLastAlarm = null;
        notificationManager = app.getSystemService(NotificationManager.class);
        // Keep clear of a minute's end, and of 00:00, when the alarm code resets the day.
        Calendar now = Calendar.getInstance();
        // The loop polls every 500 ms. From 23:59:55 it waits until 00:01:00, about 65 seconds;
        // otherwise it waits at most about 10.
        while (now.get(Calendar.SECOND) > 50 || (0 == now.get(Calendar.HOUR_OF_DAY) && 0 == now.get(Calendar.MINUTE))) {
            Thread.sleep(500);
            now = Calendar.getInstance();
        }
        // The station server, laid out as stubs/station: one program this minute, one in three hours.
        write("system/init.json", "{\"channel\": \"7\"}");
        // Start times are written in GMT+8, as the station's start_time fields are. "later" is
        // three hours off, so it never falls in the current minute.
        write("program/7.json", "[{\"id\": \"now\", \"name\": \"News\", \"start_time\": \"" + stationTime(0) + "\"},"
                + " {\"id\": \"later\", \"name\": \"Music\", \"start_time\": \"" + stationTime(3) + "\"}]");
        // File.toURI gives a file: URL with a trailing "/" for an existing directory. fetch then
        // reads, for example, <root>/program/7.json.
        Global.serverUrl = station.getRoot().toURI().toString();
    }

    @Test
    public void bootStartsAlarmService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued, and idling the main looper delivers it before the started
        // service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceNotifiesAndDropsOneTimeAlarm() throws Exception {
        // Only "now" starts this minute, so exactly one notification is expected, from the
        // one-time alarm.
        saveAlarms("now", 1, "later", 2);
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class).create();
        Thread poll = AlarmService.bgThread;
        // Polls up to 100 × 100 ms, 10 seconds, for the background thread to post.
        for (int i = 0; i < 100 && shownAlarms().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<Notification> shown = shownAlarms();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("News starts now", n.tickerText.toString());
        assertEquals("News starts now", shadowOf(n).getContentText().toString());
        assertEquals("Radio", shadowOf(n).getContentTitle().toString());
        // getSavedIntent gives the intent inside the notification's PendingIntent, which is the
        // intent a tap would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), tap.getComponent().getClassName());
        // isFinishing is true because onCreate calls finish.
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, tap).setup().get().isFinishing());

        // The fired one-time alarm is gone from storage; the daily one survives a restart.
        Global.programAlarm = null;
        // With Global.programAlarm cleared, a fresh manager reloads the map from preferences, so
        // this checks what was stored, not the in-memory copy.
        TRCacheManager.init(app);
        assertEquals(Collections.singletonMap("later", 2), TRCacheManager.manager.getProgramAlarm());

        controller.destroy();
        // join waits at most 5 seconds; the next check then proves the loop ended after destroy.
        poll.join(5000);
        assertFalse(poll.isAlive());
        assertNull(AlarmService.bgThread);
    }

    @Test
    public void failedFetchPostsNothingAndNextPassRetries() throws Exception {
        saveAlarms("now", 1);
        // get() skips onCreate, so no background pass runs. Each pass happens only when _loop is
        // called here, on this thread.
        AlarmService service = Robolectric.buildService(AlarmService.class).get();
        String url = Global.serverUrl;
        // "bad/" serves a valid channel but a program file that is not JSON, while "down/" has no
        // files, so the two failures differ. One happens when opening the URL and the other when
        // parsing.
        write("bad/system/init.json", "{\"channel\": \"7\"}");
        write("bad/program/7.json", "<html>");
        for (String down : new String[] {"down/", "bad/"}) {
            Global.serverUrl = url + down;
            service._loop();
            // saveAlarms left TRCacheManager.manager null, so the pass itself must create it, or
            // this line throws.
            assertNull(TRCacheManager.manager.programList);
            assertTrue(shownAlarms().isEmpty());
        }
        Global.serverUrl = url;
        // The same service succeeds once the URL is restored, so an earlier failure is not kept.
        service._loop();
        assertEquals("News starts now", shownAlarms().get(0).tickerText.toString());
    }

    @Test
    public void receiverNeedsLoadedChannelAndNotifiesOncePerMinute() throws Exception {
        saveAlarms("now", 2);
        broadcastToAlarmReceive();
        // Global.channel is still null here, so the program list cannot load and nothing is
        // posted.
        assertTrue(shownAlarms().isEmpty());

        SystemApi.init();
        broadcastToAlarmReceive();
        assertEquals("News starts now", shownAlarms().get(0).tickerText.toString());
        // cancelAll empties the shadow's list, so the next broadcast in the same minute must post
        // nothing new to pass.
        notificationManager.cancelAll();
        broadcastToAlarmReceive();
        assertTrue(shownAlarms().isEmpty());
        // Value 2 fired but stays stored, unlike value 1 in the service test.
        assertEquals(Collections.singletonMap("now", 2), TRCacheManager.manager.getProgramAlarm());
    }

    @Test
    public void onlyAlarmValuesOneAndTwoFire() {
        // 3 is neither 1 nor 2, so it is stored but must never fire.
        saveAlarms("now", 3);
        Robolectric.buildService(AlarmService.class).get()._loop();
        assertTrue(shownAlarms().isEmpty());
    }

    @Test
    public void localTimeConvertsFromStationTime() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // The default zone is process-wide, so it is restored in finally for the other tests.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            assertEquals("00:30", Program.getLocalTime("08:30"));
            // 02:05 at GMT+8 is 18:05 GMT on the previous day; only "HH:mm" is printed, so the
            // date change does not show.
            assertEquals("18:05", Program.getLocalTime("02:05"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private void broadcastToAlarmReceive() {
        // The explicit intent reaches AlarmReceive directly, and the idle call delivers it before
        // the notification check.
        app.sendBroadcast(new Intent(app, AlarmReceive.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shownAlarms() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    /** Saves alarms as a past run of the app would have, then forgets them, as a cold start does. */
    private void saveAlarms(Object... idsAndValues) {
        // The arguments alternate id and value. An odd count throws
        // ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException.
        Map<String, Integer> alarms = new HashMap<String, Integer>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            alarms.put((String) idsAndValues[i], (Integer) idsAndValues[i + 1]);
        }
        TRCacheManager.init(app);
        TRCacheManager.manager.setProgramAlarm(alarms);
        // setProgramAlarm has already committed, so dropping both in-memory copies leaves only the
        // stored alarms.
        TRCacheManager.manager = null;
        Global.programAlarm = null;
    }

    private static String stationTime(int hoursFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The long literal keeps the product from overflowing int. For example, at 14:20 UTC, 0
        // gives "22:20" and 3 gives "01:20".
        return format.format(new Date(System.currentTimeMillis() + hoursFromNow * 3600000L));
    }

    private void write(String path, String text) throws Exception {
        File file = new File(station.getRoot(), path);
        // This creates the nested folders such as "bad/program" before the write, which would fail
        // without them.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}

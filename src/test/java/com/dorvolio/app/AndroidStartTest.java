/*
 * Runs the Android launcher under Robolectric and checks the Android side around the game. The
 * activity's lifecycle must reach the ads helper in order. Pausing schedules six evening reminder
 * alarms and resuming cancels them. An alarm broadcast posts a notification that opens the
 * launcher, and leaving a game asks for an interstitial. Tests that pin the clock replace the
 * default time zone, which is put back after each test.
 */
package com.dorvolio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.doodlemobile.helper.DoodleAds;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = AndroidStartTest.Gpu.class)
public class AndroidStartTest {
    /** Device stand-in: Robolectric has no GPU, so libGDX's GL ES 2.0 check answers yes. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class Gpu {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Saved because localTime replaces the JVM-wide default zone.
     */
    final TimeZone zone = TimeZone.getDefault();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // The ads helper keeps its calls in a shared list, so each test starts from an empty one.
        DoodleAds.calls.clear();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets a fixed-offset zone in which now is local h:m:00.000; returns now. */
    static long localTime(int h, int m) {
        long now = new Date().getTime();
        // The offset is the wanted local time minus how far now is into its UTC day. At 20:30:15
        // into the day with h=12, m=0, the offset is -8h30m15s and local time reads 12:00:00.000.
        TimeZone.setDefault(new SimpleTimeZone((int) (h * HOUR + m * 60000L - Math.floorMod(now, DAY)), "T"));
        return now;
    }

    static ActivityController<AndroidLauncher> start() {
        // Create, start and resume bring the activity to the state in which the game's host is
        // set.
        return Robolectric.buildActivity(AndroidLauncher.class).create().start().resume();
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void lifecycleReachesAds() {
        ActivityController<AndroidLauncher> c = start();
        assertSame(c.get(), ChessGame.host);
        assertEquals(1, c.get().getOrientation());
        c.pause().stop().destroy();
        // Only these four calls reach the ads helper, in this order, though start and stop also
        // ran.
        assertEquals(List.of("onCreate", "onResume", "onPause", "onDestroy"), DoodleAds.calls);
    }

    @Test
    @SuppressWarnings("deprecation") // ScheduledAlarm's PendingIntent has no getter
    public void pauseSchedulesSixEveningAlarmsResumeCancels() {
        localTime(12, 0);
        // Taken at local noon, before pausing, so it is today's local midnight.
        long base = ReminderScheduler.computeAlarmBase();
        ActivityController<AndroidLauncher> c = start().pause();
        Set<Integer> ids = new HashSet<>();
        for (ScheduledAlarm a : alarms()) {
            // A missing extra reads as 0, which would fail the set check below.
            int id = shadowOf(a.operation).getSavedIntent().getIntExtra("id", 0);
            ids.add(id);
            long t = a.getTriggerAtMs() - base; // local 19:00-19:59 on day base + offset
            // Whole days past the base must match that id's stored offset, and the rest must fall
            // in the 19:00 hour.
            assertEquals(ReminderScheduler.dayOffsets[id], t / DAY);
            assertEquals(19, t % DAY / HOUR);
        }
        assertEquals(Set.of(1, 2, 3, 4, 5, 6), ids);
        c.resume();
        assertEquals(0, alarms().size());
    }

    @Test
    public void alarmBroadcastPostsReminderThatOpensGame() {
        // Builds the broadcast for id 3, reads back the intent it wraps and delivers it straight
        // to the receiver.
        Intent alarm = shadowOf(ReminderScheduler.buildAlarmIntent(app, 3, PendingIntent.FLAG_IMMUTABLE)).getSavedIntent();
        assertEquals(MyReceiver.class.getName(), alarm.getComponent().getClassName());
        new MyReceiver().onReceive(app, alarm);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.size());
        ShadowPendingIntent open = shadowOf(nm.getNotification(3).contentIntent);
        assertTrue(open.isActivity());
        assertEquals(AndroidLauncher.class.getName(), open.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void leavingGameRequestsInterstitial() {
        start();
        ChessGame.host.onGameLeft();
        assertTrue(DoodleAds.calls.contains("showInterstitial"));
    }

    @Test
    public void alarmBaseIsTodayBefore19AndTomorrowFrom19() {
        long now = localTime(18, 59);
        // At 18:59 the base is this local midnight: now less 18 h 59 min.
        assertEquals(now - (18 * 60 + 59) * 60000L, ReminderScheduler.computeAlarmBase());
        now = localTime(19, 0);
        // From 19:00 it is the next midnight: 19:00 plus 5 hours.
        assertEquals(now + 5 * HOUR, ReminderScheduler.computeAlarmBase());
    }
}

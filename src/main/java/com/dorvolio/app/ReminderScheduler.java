/*
 * Schedules and cancels six RTC_WAKEUP broadcast alarms to MyReceiver, numbered 1 to 6 both as
 * request code and as the "id" extra. Because of that numbering, cancelAlarms can rebuild matching
 * PendingIntents through buildAlarmIntent. scheduleAlarms places alarm i at 19:00 plus a random
 * minute, dayOffsets[i] days after the base midnight from computeAlarmBase.
 */
package com.dorvolio.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalnolia.chess.util.RandomUtil;

import java.util.Calendar;
import java.util.Date;

public class ReminderScheduler {

    /**
     * Records whether the last computeAlarmBase call ran before 19:00.
     */
    private static boolean beforeEvening = false;

    /**
     * Index 0 is not used by the 1..6 loops, so alarms 1 to 6 fall 0, 1, 2, 3, 6 and 13 days after
     * the base.
     */
    static int[] dayOffsets = new int[]{0,0,1,2,3,6,13};

    /**
     * 19 点前返回今天零点，否则返回明天零点。
     */
    static long computeAlarmBase() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour>=19) {
            beforeEvening = false;
            // On a lenient Calendar, hour 24 rolls over to the next day's midnight.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
        } else {
            beforeEvening = true;
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static PendingIntent buildAlarmIntent(Context context, int id, int flags) {
        Intent intent = new Intent(context, MyReceiver.class).setAction(AndroidLauncher.class.getName());
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * 预定第 1~6 条晚间提醒，各在 19 点后的随机分钟触发。
     */
    public static void scheduleAlarms(Context context) {
        try {
            long base = computeAlarmBase();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int i = 1; i <= 6; i++) {
                // At 20:30 the base is tomorrow's midnight, so alarm 3 (offset 2) fires three days
                // from today at 19:00 plus 0 to 59 minutes. The int product peaks at 331 hours,
                // 1,191,600,000 ms, which is below the int maximum.
                long triggerTime = ((19 + dayOffsets[i] * 24) * 60 * 60 * 1000) + base;
                triggerTime += RandomUtil.getRandom().nextInt(60) * 60 * 1000;
                Intent intent = new Intent(context, MyReceiver.class).setAction(AndroidLauncher.class.getName());
                intent.putExtra("id", i);
                // The same request code and action with FLAG_UPDATE_CURRENT reuses the
                // PendingIntent, so rescheduling replaces the earlier alarm for that id instead of
                // adding another.
                PendingIntent broadcast = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, broadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除所有通知，并取消第 1~6 条晚间提醒闹钟。
     */
    public static void cancelAlarms(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 6; i++) {
            PendingIntent pendingIntent = buildAlarmIntent(context, i, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pendingIntent);
        }
    }
}

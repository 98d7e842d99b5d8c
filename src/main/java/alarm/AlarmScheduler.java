/*
 * Schedules, detects and cancels one one-shot wake-up alarm that broadcasts to
 * ChangeBackgroundBroadcastReceiver. All three methods build the same explicit intent with request
 * code 10005, so they all address the same PendingIntent, and start cancels any matching alarm
 * before setting a new one.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import prefs.AppPreferences;

public class AlarmScheduler {
    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void start() {
        if (exist()) {
            stop();
        }
        Intent intent = new Intent(context, ChangeBackgroundBroadcastReceiver.class);
        // The preference is in seconds, and multiplying by 1000 gives milliseconds, so a value of
        // 60 fires the alarm 60000 ms after the current wall-clock time.
        int time = new AppPreferences(context).getTimeChangeBackground() * 1000;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 10005, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and set delivers only once, so the
        // receiver must call start again to keep rotating.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, alarmIntent);
    }

    public boolean exist() {
        Intent intent = new Intent(context, ChangeBackgroundBroadcastReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only reports
        // whether a matching one exists.
        return PendingIntent.getBroadcast(context, 10005, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void stop() {
        Intent intent = new Intent(context, ChangeBackgroundBroadcastReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code yield the PendingIntent that start registered, which is
        // what cancel matches on.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 10005, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
    }
}

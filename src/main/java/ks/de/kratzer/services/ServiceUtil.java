/*
 * Works out when the next daily check should run and hands that wait to the JobScheduler.
 * scheduleJob reads the warning time from default shared preferences and gets the wait from
 * delayUntilTarget. delayUntilTarget in turn gets an absolute time from nextTargetTime. All hour
 * arithmetic is done in UTC, after shifting the local hour by the current zone offset.
 */
package ks.de.kratzer.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ks.de.kratzer.preferences.TimePreference;

public class ServiceUtil {

    private static final long MILLIS_PER_HOUR = 3600000L;
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * Adds whole hours to now instead of rounding, so the result keeps the current minutes.
     * Example: hour 18 at offset +1 gives UTC hour 17. At 09:40 UTC it adds 8 hours, giving 17:40.
     * At 20:10 UTC it adds 24 - 20 + 17 = 21 hours, giving 17:10 the next day.
     */
    public static long nextTargetTime(int hour) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Date now = new Date();
        // The offset is taken at this instant, and integer division drops any half hour, so +5:30
        // counts as +5. Adding 24 before % 24 keeps the result non-negative: hour 2 at +5 gives
        // 21.
        TimeZone local = dateFormat.getTimeZone();
        // target hour converted from local time to a UTC hour of the day, 0-23
        int targetTime = (hour - (local.getOffset(now.getTime()) / 3600000) + 24) % 24;

        long time = now.getTime();
        // Get milli that had passed since 00:00 UTC today
        long millisPassed = (time > MILLIS_PER_DAY) ? time % MILLIS_PER_DAY : time;
        // And how many hours have passed since 00:00 UTC.

        long hoursPassedSince_00_00 = millisPassed / MILLIS_PER_HOUR;
        long firstTarget;
        // Only whole hours are compared, so any moment inside the target hour counts as a match.
        if (hoursPassedSince_00_00 == targetTime) {
            // That's right at the moment - call one day later.
            return now.getTime() + MILLIS_PER_DAY;
        } else if (hoursPassedSince_00_00 < targetTime) {
            // we did not reached target - fix that
            firstTarget = time + ((targetTime - hoursPassedSince_00_00) * MILLIS_PER_HOUR);
        } else {
            // we already passed our target - get it for tomorrow.
            firstTarget = time + ((24 - hoursPassedSince_00_00 + targetTime) * MILLIS_PER_HOUR);
        }
        return firstTarget;
    }

    /**
     * The clock is read again after nextTargetTime, so the wait is a few milliseconds shorter than
     * that interval. It stays between about one and 24 hours.
     */
    public static long delayUntilTarget(int hour) {

        long targetTimeDelay;

        long firstTarget = nextTargetTime(hour);

        Date now = new Date();
        targetTimeDelay = firstTarget - now.getTime();
        Log.d("ServiceUtil", "targetTimeDelay: " + targetTimeDelay + " " + new Date(firstTarget));
        return targetTimeDelay;
    }

    /**
     * Job id 2002 is fixed, so a new call replaces any job still pending under it. The job is
     * persisted across reboots.
     */
    public static void scheduleJob(Context context) {
        Log.d("ServiceUtil", ">>>>>>>>>>>>>>>> scheduleJob");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String time = sharedPref.getString("target_time_warning", "18:00");
        int hour = TimePreference.parseHour(time);

        ComponentName serviceComponent = new ComponentName(context, TemperatureCheckService.class);
        JobInfo.Builder builder = new JobInfo.Builder(2002, serviceComponent);
        builder.setPersisted(true);
        builder.setMinimumLatency(delayUntilTarget(hour));
        JobInfo jobInfo = builder.build();
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.schedule(jobInfo);
    }

}

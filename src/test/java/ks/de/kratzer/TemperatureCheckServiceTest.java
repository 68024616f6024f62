/*
 * Robolectric tests of TemperatureCheckService run as a scheduled job against a WeatherServer
 * where Bonn is mild and Tromsø is freezing. They check the notification, the two notification
 * settings, the rescheduled job and the saved forecasts. They also check the timing from
 * ServiceUtil.nextTargetTime and a reschedule after a reboot broadcast.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.atEveryHourFarFromUtc;
import static ks.de.kratzer.TestSupport.city;
import static ks.de.kratzer.TestSupport.context;
import static ks.de.kratzer.TestSupport.hoursUntil;
import static ks.de.kratzer.TestSupport.localHour;
import static ks.de.kratzer.TestSupport.prefs;
import static ks.de.kratzer.TestSupport.server;
import static ks.de.kratzer.TestSupport.stored;
import static ks.de.kratzer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.TimeZone;

import ks.de.kratzer.services.ServiceUtil;
import ks.de.kratzer.services.TemperatureCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class TemperatureCheckServiceTest {

    private static final long HOUR = 3600_000L;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        // Bonn with 5.2 and 6.8 is the no-scraping case for every test that does not switch to
        // Tromsø.
        prefs().edit().putBoolean("switch_gps", false).putString("location_pref", "Bonn").commit();
        server = server(city(31, "Bonn", 50.73, 7.10, 5.2, 6.8), city(32, "Tromsø", 69.65, 18.96, -9.0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void atTheFreezingCity() {
        prefs().edit().putString("location_pref", "Tromsø").commit();
    }

    private static Notification posted() {
        // Notification id 1; null when nothing was posted.
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(1);
    }

    private static JobInfo pendingJob() {
        // A pending job with id 2002 after a run shows that the service scheduled itself again.
        return context().getSystemService(JobScheduler.class).getPendingJob(2002);
    }

    /** Starts the job as the system does: the service is created, then onStartJob. */
    private static void runJob() throws Exception {
        TemperatureCheckService service = Robolectric.setupService(TemperatureCheckService.class);
        // JobParameters has no public constructor, so the one with the most parameters is taken by
        // reflection.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            // Reading element 0 of a new one-element array of each parameter type gives that
            // type's default: null, 0 or false.
            args[i] = Array.get(Array.newInstance(constructor.getParameterTypes()[i], 1), 0);
        }
        constructor.setAccessible(true);
        // true means the work goes on in the background, so the test waits for the service to call
        // jobFinished.
        assertTrue(service.onStartJob((JobParameters) constructor.newInstance(args)));
        ShadowJobService shadow = shadowOf(service);
        waitFor(shadow::getIsJobFinished);
    }

    @Test
    public void theDailyCheckFetchesStoresNotifiesAndReschedules() throws Exception {
        runJob();
        Notification notification = posted();
        assertEquals("No scraping tomorrow morning.", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // 5.2 rounds to 5, and the notification text has no hour label, unlike the debug text on
        // screen.
        assertEquals("Coldest until morning: 5 ℃", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertNotNull(pendingJob());
        waitFor(() -> stored(31).size() == 40);
        // The stand-in's second step has wind from 45° at 2.5 m/s.
        assertTrue(stored(31).stream().anyMatch(f -> "45".equals(f.getWindDeg()) && "2.5".equals(f.getWindSpeed())));
    }

    @Test
    public void withNotificationsOffNothingIsPostedButTheJobIsRescheduled() throws Exception {
        // With the notification setting off, nothing is posted, yet the job still reschedules.
        prefs().edit().putBoolean(context().getString(R.string.settings_notification), false).commit();
        runJob();
        assertNull(posted());
        assertNotNull(pendingJob());
    }

    @Test
    public void aFreezingNightPostsTheScrapingWarning() throws Exception {
        atTheFreezingCity();
        runJob();
        Notification notification = posted();
        assertEquals("Scrape the car windows tomorrow morning!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Coldest until morning: -9 ℃", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theNoScratchSettingMutesOnlyTheNoScrapingNotification() throws Exception {
        // The no-scratch setting mutes only the no-scraping result; a freezing forecast in the
        // same test still posts.
        prefs().edit().putBoolean(context().getString(R.string.settings_notification_no_scratch), true).commit();
        runJob();
        assertNull(posted());
        atTheFreezingCity();
        runJob();
        assertEquals("Scrape the car windows tomorrow morning!", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aRebootSchedulesTheJobAtTheWarningHour() {
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver schedules the job for the default warning hour 18.
        assertEquals(hoursUntil(18), pendingJob().getMinLatencyMillis(), 60_000);
    }

    @Test
    public void theNextTargetIsWholeHoursFromNow() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // With UTC as the default zone, milliseconds since the epoch divided by an hour,
            // modulo 24, give the current local hour.
            int hour = (int) (System.currentTimeMillis() / HOUR % 24);
            long now = System.currentTimeMillis();
            // Targets are whole hours from now, not the top of the hour: at 10:37, hour 11 gives
            // 11:37. Asking for the current hour gives 24 hours, never zero.
            assertEquals(HOUR, ServiceUtil.nextTargetTime((hour + 1) % 24) - now, 5_000);
            assertEquals(23 * HOUR, ServiceUtil.nextTargetTime((hour + 23) % 24) - now, 5_000);
            assertEquals(24 * HOUR, ServiceUtil.nextTargetTime(hour) - now, 5_000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theNextTargetIsTheLocalHourWithinADayInEveryZone() {
        atEveryHourFarFromUtc(hour -> {
            long target = ServiceUtil.nextTargetTime(hour);
            long delay = target - System.currentTimeMillis();
            // The delay is never zero and at most a day, while nextDateAtHour may return now
            // itself.
            assertTrue(hour + ": " + delay, delay > 0 && delay <= 24 * HOUR);
            assertEquals(hour, localHour(target));
        });
    }
}

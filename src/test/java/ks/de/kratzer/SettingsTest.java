/*
 * Robolectric test that opens the settings from the main menu and sets the warning time in the
 * TimePreference dialog. It then checks the stored string, the summary and the daily job's delay.
 * A second test covers the time formatting helpers, including text that does not parse.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.context;
import static ks.de.kratzer.TestSupport.hoursUntil;
import static ks.de.kratzer.TestSupport.prefs;
import static ks.de.kratzer.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import ks.de.kratzer.preferences.SettingsActivity;
import ks.de.kratzer.preferences.TimePreference;
import ks.de.kratzer.services.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Depth-first search through the view tree; returns the first TimePicker found, or null.
     */
    private static TimePicker findPicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    @Test
    public void theWarningTimeIsChosenInTheSettingsAndSchedulesTheDailyCheck() throws Exception {
        prefs().edit().putBoolean("switch_gps", false).commit();
        // The server runs only while MainActivity makes its first fetch, then is stopped.
        WeatherServer server = server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.stop();
        // Index 0 is the only menu item, which starts SettingsActivity.
        shadowOf(main).clickMenuItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        TimePreference time = (TimePreference) screen.findPreference("target_time_warning");
        // With no stored value the summary shows 06:00 PM, the same default hour that the reboot
        // test expects as 18.
        assertEquals("06:00 PM", time.getSummary());
        // Passes the preference's order as the list position to open its dialog.
        screen.onItemClick(null, null, time.getOrder(), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setHour(7);
        picker.setMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time is stored unpadded as hour:minute, while the summary pads and formats it.
        assertEquals("7:5", prefs().getString("target_time_warning", null));
        assertEquals("07:05 AM", time.getSummary());

        ServiceUtil.scheduleJob(context());
        JobInfo job = context().getSystemService(JobScheduler.class).getPendingJob(2002);
        // scheduleJob reads the new 07:05 value, so the delay must be within a minute of the hours
        // left until 07:00.
        assertEquals(hoursUntil(7), job.getMinLatencyMillis(), 60_000);
    }

    @Test
    public void timesAreShownInTheTwentyFourOrTwelveHourForm() {
        assertEquals("07:05", TimePreference.to24HourDisplay("7:5"));
        // 13 becomes 01 PM; text that does not parse, like soon, comes back unchanged from both
        // helpers.
        assertEquals("01:05 PM", TimePreference.to12HourDisplay("13:5"));
        assertEquals("soon", TimePreference.to24HourDisplay("soon"));
        assertEquals("soon", TimePreference.to12HourDisplay("soon"));
    }
}

package ks.de.kratzer.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ks.de.kratzer.R;

/**
 * A {@link Preference} that displays a dialog with a timepicker
 */
public class TimePreference extends DialogPreference {

        /**
         * The default value for this Preference
         */
        private static final String DEFAULT_VALUE = "00:00";

        /**
         * The hour component of the displayed time
         */
        private int hour = 0;

        /**
         * The minute component of the displayed time
         */
        private int minute = 0;

        /**
         * The TimePicker this Preference uses to let users pick a time
         */
        private TimePicker picker = null;

        /**
         * Extracts the hour component from a given time in the format HH:mm
         *
         * @param time the time to extract the hour component from
         * @return the hour component as an integer
         */
        public static int parseHour(String time) {
            // Throws NumberFormatException if the hour part is not a number.
            String[] pieces = time.split(":");

            return Integer.parseInt(pieces[0]);
        }

        /**
         * Extracts the minute component from a given time in the format HH:mm
         *
         * @param time the time to extract the minute component from
         * @return the minute component as an integer
         */
        public static int parseMinute(String time) {
            // Also throws ArrayIndexOutOfBoundsException when the string has no colon.
            String[] pieces = time.split(":");

            return Integer.parseInt(pieces[1]);
        }

        public static String to24HourDisplay(String dateString) {
            // An unparseable input is returned unchanged rather than failing.
            Date date = parseGermanTime(dateString);
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);
                return sdf.format(date);
            }
            return dateString;
        }


        public static String to12HourDisplay(String dateString) {
            Date date = parseUsTime(dateString);
            if (date != null) {
                // For example, 13:5 is shown as 01:05 PM.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                return sdf.format(date);
            }
            return dateString;
        }

        /**
         * Both parsers use the same HH:mm pattern and differ only in locale. They return null
         * instead of throwing.
         */
        public static Date parseUsTime(String time) {
            try {
                return new SimpleDateFormat("HH:mm", Locale.US).parse(time);
            } catch (ParseException e) {
                return null;
            }
        }

        public static Date parseGermanTime(String time) {
            try {
                return new SimpleDateFormat("HH:mm", Locale.GERMANY).parse(time);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * Creates a new instance of TimePreference
         *
         * @param context The context of this Preference
         */
        public TimePreference(Context context) {
            this(context, null);
        }

        /**
         * Creates a new instance of TimePreference
         *
         * @param ctxt  The context of this Preference
         * @param attrs The attributes of this Preference as defined in XML
         */
        public TimePreference(Context ctxt, AttributeSet attrs) {
            super(ctxt, attrs);

            setPositiveButtonText(ctxt.getString(R.string.pref_target_time_set));
            setNegativeButtonText(ctxt.getString(R.string.pref_target_time_cancel));

        }

        /**
         * Sets the hour and minute of this Preference to the provided values and persists them
         *
         * @param hour   The hour to set
         * @param minute The minute to set
         */
        public void setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;

            // Stores the value first, then notifies dependents, then refreshes the view.
            persistString(formatTime(hour, minute));

            notifyDependencyChange(shouldDisableDependents());

            notifyChanged();
        }

        public String formatTime(int hour, int minute) {
            // No zero padding: hour 7 and minute 5 give "7:5". parseHour and parseMinute read this
            // form back.
            return hour + ":" + minute;
        }

        /**
         * Follows the device's 12/24-hour setting, as the picker does in onCreateDialogView.
         */
        public void updateSummary() {
            String time = hour + ":" + minute;
            if (DateFormat.is24HourFormat(getContext())) {
                setSummary(to24HourDisplay(time));
            } else {
                setSummary(to12HourDisplay(time));
            }
        }

        @Override
        protected void onBindDialogView(View v) {
            super.onBindDialogView(v);

            // picker is assigned in onCreateDialogView, which runs before the dialog view is
            // bound.
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }

        @Override
        protected View onCreateDialogView() {
            picker = new TimePicker(getContext());

            picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

            return (picker);
        }

        @Override
        protected void onDialogClosed(boolean positiveResult) {
            super.onDialogClosed(positiveResult);

            // Cancel leaves the stored time and the summary untouched.
            if (!positiveResult) {
                return;
            }

            int newHour = picker.getCurrentHour();
            int newMinute = picker.getCurrentMinute();
            // A listener returning false vetoes the change, so nothing is stored or shown.
            if (!callChangeListener(formatTime(newHour, newMinute))) {
                return;
            }

            setTime(newHour, newMinute);
            updateSummary();
        }

        @Override
        protected Object onGetDefaultValue(TypedArray a, int index) {
            return (a.getString(index));
        }

        @Override
        protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
            String value;
            if (restoreValue) {
                // Falls back to 00:00 when nothing has been stored yet.
                value = getPersistedString(DEFAULT_VALUE);
            } else {
                // Without restore, defaultValue comes from onGetDefaultValue. It must be present,
                // or toString fails on null.
                value = defaultValue.toString();
            }

            // Parsing throws on values that are not in H:m form.
            setTime(parseHour(value), parseMinute(value));
            updateSummary();
        }
}

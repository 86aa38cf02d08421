/*
 * Opens a date, time or combined date-and-time picker as a dialog fragment, and keeps a static
 * reference to the last one so it can be closed later. Each public entry point maps to one of
 * three integer modes. The private showDateTimePicker turns that mode into display options and a
 * starting picker, bundles them with the raw value string, and adds the fragment through the
 * activity's support fragment manager. Calls must come from a context that is a FragmentActivity.
 * close only reaches the most recent fragment, because each show overwrites pickerFrag.
 */
package com.appeaser.sublimepicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;

/**
 * Shows a {@link SublimePickerFragment} in which users can select a date, a time,
 * or both, as defined by {@link Type}.
 */
public class SublimeDatePickerDialog {
    /**
     * Shared by every show call and by close. It holds only the last fragment created, and close
     * sets it back to null, so a second close does nothing.
     */
    private static SublimePickerFragment pickerFrag = null;

    /**
     * Enumeration of different control mode for this dialog.
     */
    public enum Type {
        DATE("date"),
        TIME("time"),
        DATE_TIME("datetime"),;

        public String name;

        Type(String name) {
            this.name = name;
        }

        /**
         * Linear search over the three constants by their string. Any unmatched string, including
         * null (equals returns false), falls back to DATE_TIME, so nameOf("foo") yields DATE_TIME.
         */
        public static Type nameOf(String name) {
            for (Type t : values()) {
                if (t.name.equals(name)) return t;
            }
            return DATE_TIME;
        }
    }

    /**
     * Mode codes stored in the fragment arguments under "mode" and switched on in
     * showDateTimePicker. MODE_DATE_TIME is also where unknown Type names end up, through nameOf.
     */
    public static final int MODE_DATE = 0;
    public static final int MODE_TIME = 1;
    public static final int MODE_DATE_TIME = 2;

    public static void show(Context context, String value, SublimePickerFragment.Callback callback, Type type) {
        // A null type throws here, because a switch on an enum dereferences it.
        switch (type) {
            case DATE:
                showDatePicker(context, value, callback);
                break;
            case TIME:
                showTimePicker(context, value, callback);
                break;
            case DATE_TIME:
                showDateTimePicker(context, value, callback);
            default:
        }
    }

    public static void showDatePicker(Context context, String value, SublimePickerFragment.Callback callback) {
        showDateTimePicker(context, callback, value, MODE_DATE);
    }

    public static void showTimePicker(Context context, String value, SublimePickerFragment.Callback callback) {
        showDateTimePicker(context, callback, value, MODE_TIME);
    }

    public static void showDateTimePicker(Context context, String value, SublimePickerFragment.Callback callback) {
        showDateTimePicker(context, callback, value, MODE_DATE_TIME);
    }

    private static void showDateTimePicker(Context context, SublimePickerFragment.Callback callback, String value, int mode) {

        pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(callback);

        // Pre-select date/time picker
        SublimeOptions options = new SublimeOptions();
        int displayOptions = 0;
        SublimeOptions.Picker pickerToShow = SublimeOptions.Picker.DATE_PICKER;
        // Date mode gives display options 1 and time mode gives 2. Combined mode gives 1 | 2 = 3
        // and shows the date picker first. Any other mode leaves 0 with the date picker.
        switch (mode) {
            case MODE_DATE:
                displayOptions |= 1;
                pickerToShow = SublimeOptions.Picker.DATE_PICKER;
                break;
            case MODE_TIME:
                displayOptions |= 2;
                pickerToShow = SublimeOptions.Picker.TIME_PICKER;
                break;
            case MODE_DATE_TIME:
                displayOptions |= 1
                        | 2;
                pickerToShow = SublimeOptions.Picker.DATE_PICKER;
                break;
        }
        options.setPickerToShow(pickerToShow);
        options.setDisplayOptions(displayOptions);
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        bundle.putString("value", value);
        bundle.putInt("mode", mode);
        // setArguments has to run before the transaction attaches the fragment.
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        // Throws ClassCastException unless the context is a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(pickerFrag, "SUBLIME_PICKER");
        // Commits even if the activity state was already saved. In that case the added dialog can
        // be lost on restore, instead of an exception being thrown.
        transaction.commitAllowingStateLoss();
    }

    public static void close() {
        if (pickerFrag != null) {
            pickerFrag.dismiss();
            pickerFrag = null;
        }
    }
}

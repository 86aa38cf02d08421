/*
 * Hosts a SublimePicker as a dialog's whole content. onCreateView reads its SublimeOptions from
 * the arguments and falls back to default options when either the arguments or that entry is
 * missing. The picker's cancel and date-time-recurrence events are forwarded to the Callback given
 * by setCallback. After each forwarded event the fragment asks to dismiss itself, and it does so
 * even when no callback is set.
 */
package com.appeaser.sublimepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * A dialog holding a SublimePicker set up by the SublimeOptions in its arguments ("SUBLIME_OPTIONS"); the
 * picked date and time, or the cancel, go to the Callback and close the dialog.
 */
public class SublimePickerFragment extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }

    /**
     * Read only when an event fires, not when the view is built, so setCallback may also come
     * after onCreateView.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SublimePicker picker = new SublimePicker(getActivity());
        // getArguments is null when setArguments was never called, and getParcelable is null
        // without the key. Both cases end in new SublimeOptions().
        SublimeOptions options = getArguments() == null ? null
                : (SublimeOptions) getArguments().getParcelable("SUBLIME_OPTIONS");
        picker.initializePicker(options == null ? new SublimeOptions() : options, new SublimeListenerAdapter() {
            @Override
            public void onCancelled() {
                // The callback runs before dismiss is requested.
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                dismiss();
            }

            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate,
                                                int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                String recurrenceRule) {
                if (mCallback != null) {
                    // The SublimePicker argument is not passed on; the callback gets only the
                    // picked values.
                    mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute, recurrenceOption, recurrenceRule);
                }
                dismiss();
            }
        });
        return picker;
    }
}

// Stand-in for the unserved SublimePicker library (com.appeaser.sublimepickerlibrary): holds the recurrence choices
// reported with a pick; the stand-in offers no recurrence, so a pick never repeats.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public final class SublimeRecurrencePicker {
    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }

    private SublimeRecurrencePicker() {
    }
}

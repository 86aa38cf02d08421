// Stand-in for the unserved SublimePicker library (com.appeaser.sublimepickerlibrary): what a SublimePicker shows:
// display options 1 (date) and 2 (time) may be combined; a date range may be allowed.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SublimeOptions implements Parcelable {
    private static final int ACTIVATE_DATE_PICKER = 1;
    private static final int ACTIVATE_TIME_PICKER = 2;

    public enum Picker {
        DATE_PICKER, TIME_PICKER
    }

    private int mDisplayOptions = ACTIVATE_DATE_PICKER;
    private boolean mCanPickDateRange;
    private Picker mPickerToShow = Picker.DATE_PICKER;

    public SublimeOptions() {
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        // Any int is kept here, unlike SublimePicker, which throws IllegalArgumentException for
        // bits outside its date, time and recurrence flags.
        mDisplayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        mCanPickDateRange = canPickDateRange;
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        mPickerToShow = picker;
        return this;
    }

    public boolean isDatePickerActive() {
        return (mDisplayOptions & ACTIVATE_DATE_PICKER) != 0 || (mDisplayOptions & ACTIVATE_TIME_PICKER) == 0;
    }

    public boolean isTimePickerActive() {
        return (mDisplayOptions & ACTIVATE_TIME_PICKER) != 0;
    }

    public boolean canPickDateRange() {
        return mCanPickDateRange;
    }

    public Picker getPickerToShow() {
        return mPickerToShow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDisplayOptions);
        dest.writeInt(mCanPickDateRange ? 1 : 0);
        dest.writeString(mPickerToShow.name());
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions().setDisplayOptions(in.readInt()).setCanPickDateRange(in.readInt() == 1)
                    .setPickerToShow(Picker.valueOf(in.readString()));
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}

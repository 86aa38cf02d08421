// Stand-in for the unserved SublimePicker library (com.appeaser.sublimepickerlibrary): holds the callback of a picker's
// button row.
package com.appeaser.sublimepickerlibrary.common;

public final class ButtonHandler {
    public interface Callback {
        void onOkay();

        void onCancel();

        void onSwitch();
    }

    private ButtonHandler() {
    }
}

// Stand-in for the unserved SublimePicker library (com.appeaser.sublimepickerlibrary): a picker's row of Cancel and OK
// buttons, with a button that switches between date and time when asked for.
package com.appeaser.sublimepickerlibrary.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ButtonLayout extends LinearLayout {

    public ButtonLayout(Context context) {
        this(context, null);
    }

    public ButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public void applyOptions(boolean switcherRequired, final ButtonHandler.Callback callback) {
        removeAllViews();
        if (switcherRequired) {
            addButton("\u21c4", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSwitch();
                }
            });
        }
        addButton(getResources().getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        addButton(getResources().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOkay();
            }
        });
    }

    private void addButton(String text, OnClickListener listener) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
    }
}

/*
 * Text view whose label, text colour state list and background all come from one
 * ContactsModel.Status value, set through setStatus.
 */
package com.bratelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratelin.model2.ContactsModel;

public class ContactFriendActionTextView extends TextView {
    private ContactsModel.Status status;

    public ContactFriendActionTextView(Context context) {
        super(context);
    }

    public ContactFriendActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactFriendActionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactsModel.Status getStatus() {
        return status;
    }

    public void setStatus(ContactsModel.Status status) {
        this.status = status;
        // A null status is stored, but the view keeps the text, colours and background it last
        // showed.
        if ( status != null ) {
            setText(status.text);
            setTextColor(getContext().getResources().getColorStateList(status.textColor));
            setBackgroundResource(status.background);
        }
    }

}

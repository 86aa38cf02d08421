package com.bratelin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An entry row of an action list (invite by WeChat, company contacts, ...): a SingleItemContainer.
 */
public class ItemContainer extends SingleItemContainer {

    public ItemContainer(Context context) {
        super(context);
    }

    public ItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

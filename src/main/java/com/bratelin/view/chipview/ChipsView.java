/*
 * Inflates chip_view_layout into this FrameLayout and keeps its tv_chip_text TextView, which
 * setChipText writes; the layout must contain that id or setChipText fails.
 */
package com.bratelin.view.chipview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratelin.R;

public class ChipsView extends FrameLayout {

    private TextView chipTextView;


    public ChipsView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        View rootView = inflate(context, R.layout.chip_view_layout,this);
        chipTextView = (TextView) rootView.findViewById(R.id.tv_chip_text);
    }

    public void setChipText(CharSequence text){
        chipTextView.setText(text);
    }
}

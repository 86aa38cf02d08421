/*
 * Inflates a list row for the app field creator, holding a name label and top and bottom divider
 * lines, with the name and row position read from XML attributes. The row position (SINGLE, TOP,
 * MIDDLE or BOTTOM) decides which dividers show and whether the bottom divider is indented: MIDDLE
 * and BOTTOM rows hide the top divider and show the bottom one, and TOP and MIDDLE rows indent the
 * bottom divider. Inflation must run before the name and margins are applied, because both look
 * views up by id.
 */
package com.bratelin.creater.table.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;

/**
 * 创建应用字段列表的项
 */
public class AppFieldContainer extends RelativeLayout {

    private static final String TAG = "AppFieldContainer";
    /**
     * Position values matched against the location attribute in setLineMargins; a value outside 0
     * to 3 leaves both dividers as inflated.
     */
    public static final int SINGLE = 0;
    public static final int TOP = 1;
    public static final int MIDDLE = 2;
    public static final int BOTTOM = 3;


    private View topLineView;
    private View bottomLineView;
    private String itemName;
    private int leftMargins;

    private int defaultLocation = SINGLE;
    private int location = defaultLocation;


    public AppFieldContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Styled attribute index 0 holds the item name and index 1 the position. The position falls
     * back to SINGLE when the attribute is absent, because the loop only visits indices present in
     * the XML.
     */
    public AppFieldContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // get AttributeSet
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppFieldContainer, 0, 0);
        try {
            //tv_create_app_item_name
            itemName = ta.getString(0);
            int M = ta.getIndexCount();
            for (int i = 0; i < M; i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case 1:
                        location = ta.getInt(attr, defaultLocation);
                        break;
                }
            }

            // set contentView
            leftMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            initView();
            setItemName();
            setLineMargins();
        } finally {
            // Recycling in finally returns the TypedArray even if inflation or a view lookup
            // throws.
            ta.recycle();
        }
    }

    /**
     * Only inflates, so the row has no name text and both dividers keep the layout's defaults.
     */
    public AppFieldContainer(Context context) {
        super(context);
        initView();
    }


    private void setItemName() {
        TextView mTextView = (TextView) findViewById(R.id.tv_create_app_item_name);
        mTextView.setText(itemName);
    }


    private void initView() {
        View.inflate(getContext(), R.layout.lay_create_app_container, this);
        topLineView = findViewById(R.id.top_line);
        bottomLineView = findViewById(R.id.bottom_line);
    }

    private void setLineMargins() {
        switch (location) {
            case SINGLE:
                break;
            case TOP:
                bottomLineView.setLayoutParams(generateLineParam(bottomLineView, true));
                break;
            case MIDDLE:
                topLineView.setVisibility(GONE);
                bottomLineView.setVisibility(VISIBLE);
                bottomLineView.setLayoutParams(generateLineParam(bottomLineView, true));
                break;
            case BOTTOM:
                topLineView.setVisibility(GONE);
                bottomLineView.setVisibility(VISIBLE);
                break;
        }
    }


    /**
     * Mutates and returns the divider's existing params. When the flag is true, it sets the left
     * margin to leftMargins and zeroes the other three margins. The cast requires the divider's
     * params to be RelativeLayout.LayoutParams.
     */
    private ViewGroup.LayoutParams generateLineParam(View lineView, boolean noMargins) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();

        if (noMargins) {
            params.setMargins(leftMargins, 0, 0, 0);
        }
        return params;
    }
}

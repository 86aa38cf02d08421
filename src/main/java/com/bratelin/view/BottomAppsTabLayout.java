/*
 * Shows a horizontally scrolling strip of tabs, one radio button per App, inside a single
 * RadioGroup created at construction. setApps inflates the buttons and gives each its list index
 * as both tag and id. Clicking a button notifies the registered listener and then recolours every
 * button so only the clicked one is green. setTabSelected drives the same path by performing a
 * click, and reset removes the buttons while keeping the app list.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratelin.R;
import com.bratelin.model3.App;
import com.bratelin.tools.HBUtils;

import java.util.List;

public class BottomAppsTabLayout extends HorizontalScrollView {
    public interface OnTabSelectedListener {
        void onTabSelected(App app, RadioButton rb, int position);
    }

    /**
     * The list passed to setApps, kept by reference; the count helpers read it, and reset does not
     * clear it.
     */
    private List<App> apps;
    /**
     * Sole child of the scroll view. Its children are the tab buttons, whose ids equal their
     * positions, and both lookups by index rely on that.
     */
    private RadioGroup mAppsRadioGroup = null;

    private OnTabSelectedListener onTabSelectedListener;

    public BottomAppsTabLayout(Context context) {
        super(context);
        initView(context);
    }
    public BottomAppsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public BottomAppsTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        this.mAppsRadioGroup = new RadioGroup(context);
        mAppsRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mAppsRadioGroup);
        setHorizontalScrollBarEnabled(false);
    }

    public int getAppCount() {
        return HBUtils.isEmpty(apps) ? 0 : apps.size();
    }

    public boolean containsApps() {
        // True only with two or more apps; a null, empty or single-app list gives false.
        return !HBUtils.isEmpty(apps) ? apps.size() > 1 : false;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
        if ( !HBUtils.isEmpty(apps) ) {
            for (int i=0; i<apps.size(); i++) {
                final App app = apps.get(i);
                // With the group as root, the layout is attached and the group itself is returned,
                // so the lookup below searches the whole group. It finds the new button only
                // because earlier buttons already had their id replaced by their index.
                View inflate = View.inflate(getContext(), R.layout.bottom_apps_text_view, mAppsRadioGroup);
                final RadioButton appNameTextView = (RadioButton) inflate.findViewById(R.id.tv_app_name);
                String name = app.getApplication().getName();
                appNameTextView.setText(name);
                appNameTextView.setTag(i);
                // Id and tag both equal the position (the third app gets 2), which the highlight
                // loop and setTabSelected look up with findViewById.
                appNameTextView.setId(i);
                appNameTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the recolouring and receives the position read
                        // back from the tag.
                        if ( onTabSelectedListener != null ) {
                            onTabSelectedListener.onTabSelected(app, appNameTextView, (int)v.getTag());
                        }

                        // highlight the clicked tab, reset all others
                        Integer id = (Integer)v.getTag();
                        // With three tabs and tab 1 clicked, tab 1 gets white text on green, and
                        // tabs 0 and 2 get grey text on white.
                        for (int i = 0; i < mAppsRadioGroup.getChildCount(); i++) {
                            RadioButton rb = (RadioButton) mAppsRadioGroup.findViewById(i);
                            rb.setTextColor(getResources().getColor(id == i ? R.color.white : R.color.gray_4a4a4a));
                            rb.setBackgroundColor(getResources().getColor(id == i ? R.color.green_2DAF5A : R.color.white));
                        }

                    }
                });
            }
        }
    }

    public void reset() {
        if ( mAppsRadioGroup != null ) {
            mAppsRadioGroup.removeAllViews();
        }
    }

    /**
     * Selects by simulated click, so the listener fires and the highlighting updates as for a user
     * tap. A position with no button does nothing.
     */
    public void setTabSelected(int position) {
        for (int i = 0; i < mAppsRadioGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) mAppsRadioGroup.findViewById(i);
            if (position == i) {
                rb.performClick();
            }
        }
    }

    public OnTabSelectedListener getOnTabSelectedListener() {
        return onTabSelectedListener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }
}

/*
 * Shows a section divider with the field's name as the title and its description as the subtitle,
 * both trimmed. It shows no value and does no left-title or last-line handling. update() refills
 * the same views.
 */
package com.bratelin.view.fieldview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;

/**
 * 展示界面中的分割类型字段
 * 
 */
public class SeparatorLineFieldViewImpl extends AbstractFieldView {
    private View mEmpty;
    private TextView mTitle;
    private TextView mSubTitle;

    public SeparatorLineFieldViewImpl(ItemActivity context, LinearLayout mainLayout, Field field) {
        super(context, mainLayout, field);
    }

    @Override
    public Type getType() {
        return Type.separator;
    }

    @Override
    public void show() {
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_separator_line_show, null);
        mMainLayout.addView(mMainView);
        mTitle = (TextView) mMainView.findViewById(R.id.separator_title);
        mSubTitle = (TextView) mMainView.findViewById(R.id.separator_sub_title);
        // A null name leaves the title text as the layout set it.
        if (mField.getName() != null) {
            mTitle.setText(mField.getName().trim());
        }
        if (mField.getDescription() != null) {
            mSubTitle.setText(mField.getDescription().trim());
        } else {
            // Without a description, the subtitle is hidden and the empty spacer view shows in its
            // place. mEmpty is looked up only on this path.
            mEmpty = (View) mMainView.findViewById(R.id.empty);
            mSubTitle.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void update(Field field) {
        super.update(field);
        if (mField.getName() != null) {
            mTitle.setText(mField.getName().trim());
        } else {
            // Cleared on update, so a removed name does not stay visible.
            mTitle.setText("");
        }
        if (mField.getDescription() != null) {
            mSubTitle.setText(mField.getDescription().trim());
            mSubTitle.setVisibility(View.VISIBLE);
            // mEmpty is null when show() found a description, so the check avoids touching it.
            if (mEmpty != null) {
                mEmpty.setVisibility(View.GONE);
            }
        } else {
            // Only the subtitle is hidden here, and the spacer's visibility is left as it was.
            mSubTitle.setVisibility(View.GONE);
        }
    }

    
  
}

/*
 * Lists an attachment field's files as rows, one per value, each with an icon picked from the file
 * name's type and the file name. The row, its arrow and its title all carry the same tag,
 * "attachment" plus the value's index, so a tap on any of them reaches onClick. onClick parses the
 * index back and opens AttachDetailActivity with that file and the whole field. update clears the
 * rows and the tag map and rebuilds them from the new field, so show must have run first.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.File;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.FileValue;

public class AttachFieldViewImpl extends AbstractFieldView {

    /**
     * Holds the attachment rows; addField fills it and update empties it.
     */
    private LinearLayout mCategoryLayout;

    public AttachFieldViewImpl(ItemActivity context, LinearLayout mainLayout, Field field) {
        super(context, mainLayout, field);

    }

    public Type getType() {
        return Type.attachment;
    }

    public void show() {

        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_attachment_show, null);
        mMainLayout.addView(mMainView);

        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mCategoryLayout = (LinearLayout) mMainView.findViewById(R.id.attachment);
        mSeparatorLine = mMainView.findViewById(R.id.line);

        // With no values no rows are added, but the title and bottom line are still set up.
        if (mField.valuesCount() != 0) {
            addField();
        }

        setLeftTitle();
        setLastLine();

    }

    private void addField() {
        int count = mField.valuesCount();
        for (int i = 0; i < count; i++) {
            FileValue fileValue = (FileValue) mField.getValue(i);
            String key = "attachment" + i;
            RelativeLayout attachmentItem = (RelativeLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.field_attachment_item_show, null);
            attachmentItem.setTag(key);
            attachmentItem.setOnClickListener(this);

            ImageView imageView = (ImageView) attachmentItem.findViewById(R.id.app_icon);
            // The icon is chosen from the type that File.Type.mimeTypeOf derives from the file
            // name.
            imageView.setImageResource(File.Type.mimeTypeOf(fileValue.getName()).drawableResId);

            TextView arrowTextView = (TextView) attachmentItem.findViewById(R.id.arrow);

            arrowTextView.setTypeface(App.getInstance().getCommnonTypeface());
            arrowTextView.setText(Html.fromHtml("&#xe925"));

            arrowTextView.setOnClickListener(this);
            arrowTextView.setTag(key);

            View parentView = (View) arrowTextView.getParent();
            // 扩大点击区域
            TouchExpand.expandTouchArea(parentView, arrowTextView);

            TextView categoryTitle = (TextView) attachmentItem.findViewById(R.id.title);
            categoryTitle.setText(fileValue.getName());

            categoryTitle.setOnClickListener(this);
            categoryTitle.setTag(key);

            mViewField.put(key, fileValue);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows are spaced by mUpSpace except the last; e.g. with three files, rows 0 and 1 get
            // the bottom margin and row 2 gets none.
            if (i == count - 1) {
                param.setMargins(0, 0, 0, 0);
            } else {
                param.setMargins(0, 0, 0, mUpSpace);
            }
            mCategoryLayout.addView(attachmentItem, param);
        }
    }

    @Override
    public void update(Field newField) {
        super.update(newField);
        // Old rows and keys are removed first, so a field with fewer files leaves none of the
        // previous entries behind.
        mCategoryLayout.removeAllViews();
        mViewField.clear();

        if (mField.valuesCount() != 0) {
            addField();
        }
    }

    @Override
    public void onClick(View v) {
        HBDebug.v("dev", "attach onClick");
        String tag = (String) v.getTag();
        // Only tags with the attachment prefix are handled; e.g. "attachment12" yields index 12,
        // which is read from the current mField.
        if (tag.startsWith("attachment")) {
            int index = Integer.parseInt(tag.substring("attachment".length()));

            FileValue fileValue = (FileValue) mField.getValue(index);
            Intent intent = new Intent(mContext, AttachDetailActivity.class);
            intent.putExtra("fileValue", fileValue);
            intent.putExtra("fieldValue", mField);
            mContext.startActivityForResult(intent, 100);

        }

    }

}

/*
 * Shows a relationship field as linked items, each with a table icon, a title and an arrow, and
 * opens the linked item when one is tapped. show() picks a one-item layout for a single value and
 * a list layout otherwise, while update() always rebuilds with the list layout. Every clickable
 * view carries the tag "relationField" plus the value's index, and mViewField maps that tag to its
 * RelationshipValue so onClick can find the linked item. Icons are loaded asynchronously per table
 * and filled in when the table arrives.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.model2.Table;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

public class RelationFieldViewImpl extends AbstractFieldView {
    /**
     * Set only for the list layout, and null after show() with a single value. update() uses that
     * null to know it must swap layouts.
     */
    private LinearLayout mRelationshipLayout;
    private int colors[] = new int[] { 0xff2fa2a4, 0xffdca50f,
            0xff738fbf, 0xff2fa2a4, 0xff2fa2a4, 0xff2fa2a4 };

    public RelationFieldViewImpl(ItemActivity context, LinearLayout mainLayout,
            Field field) {
        super(context, mainLayout, field);
    }

    @Override
    public Type getType() {
        return Type.relation;
    }

    @Override
    public void show() {

        // One value uses field_relation_one_show. Zero or more than one value use the list layout,
        // which stays empty when there are none.
        if (mField.valuesCount() == 1) {
            mMainView = LayoutInflater.from(mContext).inflate(
                    R.layout.field_relation_one_show, null);
        } else {
            mMainView = LayoutInflater.from(mContext).inflate(
                    R.layout.field_relation_show, null);
            mRelationshipLayout = (LinearLayout) mMainView
                    .findViewById(R.id.relationship);
        }
        mMainLayout.addView(mMainView);

        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mSeparatorLine = (View) mMainView.findViewById(R.id.line);
        if (mField.valuesCount() != 0) {
            if (mField.valuesCount() == 1) {
                addOneField();
            } else {
                addField();
            }

        }

        setLeftTitle();
        setLastLine();
    }

    private void addOneField() {
        // Always 0 here, so the single item's key is "relationField0", the same key the list
        // layout gives its first row.
        int colorPosition = 0;
        TextView itemIcon = (TextView) mMainView
                .findViewById(R.id.app_icon);
        TextView itemArrow = (TextView) mMainView.findViewById(R.id.arrow);
        itemArrow.setTypeface(App.getInstance().getCommnonTypeface());
        // A character reference drawn with the common typeface produces the arrow glyph.
        itemArrow.setText(Html.fromHtml("&#xe925"));
        itemArrow.setOnClickListener(this);
        String sTagArrow = "relationField" + colorPosition;
        itemArrow.setTag(sTagArrow);
        View view_parent_arrow = (View) itemArrow.getParent();
        TouchExpand.expandTouchArea(view_parent_arrow, itemArrow);
        TextView itemTitle = (TextView) mMainView.findViewById(R.id.title);
        RelationshipValue relShipVal = (RelationshipValue) mField
                .getValue(colorPosition);
        itemTitle.setText(relShipVal.getTitle());
        // The whole view is clickable with the same tag as the arrow, so either one leads to the
        // same value in onClick.
        mMainView.setOnClickListener(this);
        String key = "relationField" + colorPosition;
        mMainView.setTag(key);
        mViewField.put(key, relShipVal);
        itemIcon.setTypeface(App.getInstance().getAppTypeface());
        if (true) {
            // The icon belongs to the related table rather than to the item, so it is fetched by
            // table id.
            long tableId = relShipVal.getTableId();

            // The cached result and the fresh result set the icon the same way, so a cached icon
            // shows first and is overwritten when newer data arrives. A table without an icon
            // leaves the text as the layout set it.
            Bratelin.tableHelper.getTable(tableId, new DataLoaderCallback<Table>() {

                @Override
                public void onLoadDataFinished(final Table model) {
                    Table.Icon icon = model.getIcon();
                    if (icon != null) {
                        // The icon's id is appended to "&#xe" to form a character reference drawn
                        // with the app typeface, and its color goes through Config._getIconColor.
                        itemIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
                        itemIcon.setTextColor(Config._getIconColor(icon
                                .getColor()));
                    }

                }

                @Override
                public void onLoadCacheFinished(final Table model) {
                    Table.Icon icon = model.getIcon();
                    if (icon != null) {
                        itemIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
                        itemIcon.setTextColor(Config._getIconColor(icon
                                .getColor()));
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                }
            });

        }
    }

    private void addField() {
        mRelationshipLayout = (LinearLayout) mMainView
                .findViewById(R.id.relationship);
        int colorPosition = 0;
        // Each value gets its own inflated row, added to mRelationshipLayout in field order.
        int size = mField.valuesCount();
        for (int i = 0; i < size; i++) {
            colorPosition = i;
            RelativeLayout richItem = (RelativeLayout) LayoutInflater.from(
                    mContext).inflate(R.layout.field_relationship_item_show,
                    null);
            TextView itemIcon = (TextView) richItem
                    .findViewById(R.id.app_icon);
            TextView itemArrow = (TextView) richItem.findViewById(R.id.arrow);
            itemArrow.setTypeface(App.getInstance().getCommnonTypeface());
            itemArrow.setText(Html.fromHtml("&#xe925"));
            itemArrow.setOnClickListener(this);
            String sTagArrow = "relationField" + colorPosition;
            itemArrow.setTag(sTagArrow);

            View view_parent_arrow = (View) itemArrow.getParent();
            TouchExpand.expandTouchArea(view_parent_arrow, itemArrow);

            TextView itemTitle = (TextView) richItem.findViewById(R.id.title);
            RelationshipValue relShipVal = (RelationshipValue) mField
                    .getValue(i);
            itemTitle.setText(relShipVal.getTitle());
            // The index makes each key unique within one build, so the row, title and arrow of
            // item i all resolve to value i.
            String key = "relationField" + colorPosition;
            richItem.setTag(key);
            richItem.setOnClickListener(this);
            itemTitle.setTag(key);
            itemTitle.setOnClickListener(this);
            mViewField.put(key, relShipVal);
            itemIcon.setTypeface(App.getInstance().getAppTypeface());
            if (true) {
                long tableId = relShipVal.getTableId();

                // Loads run per row and may finish in any order. Each callback captures its own
                // itemIcon, so an icon always lands on its own row.
                Bratelin.tableHelper.getTable(tableId, new DataLoaderCallback<Table>() {

                    @Override
                    public void onLoadDataFinished(final Table model) {
                        Table.Icon icon = model.getIcon();
                        if (icon != null) {
                            itemIcon.setText(Html.fromHtml("&#xe"
                                    + icon.getId()));
                            itemIcon.setTextColor(Config._getIconColor(icon
                                    .getColor()));
                        }

                    }

                    @Override
                    public void onLoadCacheFinished(final Table model) {
                        Table.Icon icon = model.getIcon();
                        if (icon != null) {
                            itemIcon.setText(Html.fromHtml("&#xe"
                                    + icon.getId()));
                            itemIcon.setTextColor(Config._getIconColor(icon
                                    .getColor()));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                    }
                });

            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Every row except the last gets a bottom margin of mUpSpace, so three rows get two
            // gaps.
            if (i == size - 1) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, mUpSpace);
            }
            mRelationshipLayout.addView(richItem, params);
        }
    }

    @Override
    public void update(Field field) {
        super.update(field);
        if (mRelationshipLayout == null) {
            // The single-value layout has no list container, so the list layout replaces it in place.
            int index = mMainLayout.indexOfChild(mMainView);
            mMainLayout.removeView(mMainView);
            mMainView = LayoutInflater.from(mContext).inflate(
                    R.layout.field_relation_show, null);
            mMainLayout.addView(mMainView, index);
            mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
            mSeparatorLine = (View) mMainView.findViewById(R.id.line);
            setLeftTitle();
            // The full-width line of a last field was added by show() and stays in place.
            if (mIsLastField) {
                mSeparatorLine.setVisibility(View.GONE);
            }
            mRelationshipLayout = (LinearLayout) mMainView
                    .findViewById(R.id.relationship);
        }
        // Old rows and keys are dropped before rebuilding, so a shorter list leaves no stale row
        // or stale key behind.
        mRelationshipLayout.removeAllViews();
        mViewField.clear();
        // An empty field leaves the list empty while the title stays.
        if (mField.valuesCount() != 0) {
            addField();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that registers this listener sets a String tag first, and the prefix check
        // limits the handler to relationship views.
        String tagText = (String) v.getTag();
        if (tagText.startsWith("relation")) {
            // The field's configured related table is compared with getParentTableId(). When that
            // id is 0 or names another table, the linked item opens in a new ItemActivity. When
            // they match, this screen sets RESULT_FINISH_PARENT and finishes instead.
            long parentTableId = ((RelationshipField) mField).getConfiguration()
                    .getTableId();
            if (getParentTableId() == 0
                    || parentTableId != getParentTableId()) {
                RelationshipValue value = (RelationshipValue) mViewField
                        .get(tagText);
                // The item id is a string that must parse as an int, or Integer.parseInt throws
                // NumberFormatException.
                String tagId = value.getItemId();
                Intent intent = new Intent(mContext, ItemActivity.class);

                intent.putExtra("EXTRA_APP_ID", (int) parentTableId);
                intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
                intent.putExtra("EXTRA_ITEM_ID",
                        Integer.parseInt(tagId));
                intent.putExtra("EXTRA_TABLE_TYPE_CODE",
                        getTypeCode());
                // Started for a result with REQUSET_CODE_OPEN_ITEM, so this screen receives the
                // opened screen's result code.
                mContext.startActivityForResult(intent, ItemActivity.REQUSET_CODE_OPEN_ITEM);
            } else {
                mContext.setResult(ItemActivity.RESULT_FINISH_PARENT);
                mContext.finish();
            }
        }

    }
}

/*
 * Renders a relation field as a titled row holding one clickable entry per related record. show()
 * binds the shared row views, and when values exist addField inflates an entry for each
 * RelationshipValue. It registers each entry in the inherited mViewField map under a per-index tag
 * and loads the related table asynchronously to fill in the entry's icon glyph and colour. Entries
 * are stacked in the relationship layout with spacing between them.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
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
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

public class RelationFieldViewImpl extends AbstractFieldView {

	private LinearLayout mRelationshipLayout;
	private int[] colors = new int[]{ 0xff2FA2A4,0xffDCA50F,0xff738FBF,0xff2FA2A4,0xff2FA2A4,0xff2FA2A4};
	public RelationFieldViewImpl(Activity context, LinearLayout mainLayout,
			Field field, String itemId) {
		super(context, mainLayout, field, itemId);
	}

	@Override
	public AbstractFieldView.Type getType() {
		return AbstractFieldView.Type.relation;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.subfield_relation_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);

		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mRelationshipLayout = (LinearLayout) mMainView
				.findViewById(R.id.relationship);
		if (mField.valuesCount() != 0) {
			addField();
		}
		setLeftTitle();

		setLine();
	}

	/**
	 * Entries follow value order. Tags "relationField0", "relationField1" and so on let the click
	 * listener, this view, map a tapped entry back to its value through mViewField.
	 */
	private void addField() {
		int count = mField.valuesCount();
		boolean hasAppIcon = false;
		for (int i = 0; i < count; i++) {
			RelativeLayout relationLayout = (RelativeLayout) LayoutInflater
					.from(mContext).inflate(
							R.layout.subfield_relationship_item_show, null);
			// This is final because the asynchronous table callbacks write the icon into it after
			// addField has returned.
			final TextView itemIcon = (TextView) relationLayout.findViewById(R.id.app_icon);
			TextView itemTitle = (TextView) relationLayout
					.findViewById(R.id.title);

			RelationshipValue rv = (RelationshipValue) mField.getValue(i);
			itemTitle.setText(rv.getTitle());

			relationLayout.setOnClickListener(this);
			String tag = "relationField" + i;
			relationLayout.setTag(tag);
			mViewField.put(tag, rv);
			itemIcon.setTypeface(App.getInstance().getAppTypeface());
			
			// hasAppIcon is never set to true here, so a table lookup is issued for every entry.
			if(!hasAppIcon){
				Bratelin.tableHelper.getTable(rv.getTableId(),
					new DataLoaderCallback<Table>() {
						// Both callbacks apply the same update, so a later result overwrites the
						// glyph and colour; a table without an icon leaves the entry's icon empty.
						@Override
						public void onLoadCacheFinished(Table table) {
							Table.Icon icon = table.getIcon();
							if (icon != null) {
								// "&#xe" plus the icon id forms an HTML character reference that
								// picks the glyph.
								itemIcon.setText(Html.fromHtml("&#xe"
										+ icon.getId()));
								itemIcon.setTextColor(Config._getSubItemIconColor(icon.getColor()));
							}
						}
						@Override
						public void onLoadDataFinished(Table table) {
							Table.Icon icon = table.getIcon();
							if (icon != null) {
								itemIcon.setText(Html.fromHtml("&#xe"
										+ icon.getId()));
								itemIcon.setTextColor(Config._getSubItemIconColor(icon.getColor()));
							}
						}
					}, new ErrorListener() {
						// Load errors are ignored, and the entry keeps no icon.
						@Override
						public void onErrorOccured(HBException ex) {

						}
					});
			}


			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every entry except the last gets mUpSpace below it, so spacing appears only between
			// entries.
			if (i == count - 1) {
				rlp.setMargins(0, 0, 0, 0);
			} else {
				rlp.setMargins(0, 0, 0, mUpSpace);
			}
			mRelationshipLayout.addView(relationLayout, rlp);

		}


	}

}

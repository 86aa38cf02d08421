/*
 * Shows a relation field as clickable rows naming the linked items, each with its source app's
 * icon, and opens the linked item's own item screen when a row or its arrow is tapped. show picks
 * a one-row layout for exactly one value and a list layout otherwise, filling it through
 * addOneField or addField. Both fill paths tag the clickable views "relationField" plus the value
 * index and store the value under that tag in mViewField, which onClick reads back. Icons arrive
 * asynchronously from the app helper.
 */
package com.bratelin.view.fieldviewshow;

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
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

public class RelationFieldViewImpl extends AbstractFieldView {
	private int[] colors = { 0xFF2FA2A4, 0xFFDCA50F, 0xFF738FBF, 0xFF2FA2A4, 0xFF2FA2A4, 0xFF2FA2A4 };

	private LinearLayout mRelationshipLayout;

	public RelationFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
	}

	@Override
	public Type getType() {
		return Type.relation;
	}

	@Override
	public void show() {
		// Exactly one value gets the one-row layout. Zero values also get the list layout, but no
		// rows are added and mRelationshipLayout stays unset.
		if (mField.valuesCount() == 1) {
			mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_relation_one_show, null);
		} else {
			mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_relation_show, null);
		}

		mMainLayout.addView(mMainView);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);
		HBDebug.v("kim", "RelationFieldViewImpl title:" + getTitle() + " " +  mField);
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
		int count = mField.valuesCount();
		int valueCount = 0;
		
		TextView appIcon = (TextView)  mMainView.findViewById(R.id.app_icon);
		
		TextView appArrow = (TextView) mMainView.findViewById(R.id.arrow);

		appArrow.setTypeface(App.getInstance().getCommnonTypeface());
		appArrow.setText(Html.fromHtml("&#xe925"));
		
		// The arrow and the whole view share the tag "relationField0", so tapping either opens the
		// same item; the parent's touch area is widened around the arrow.
		appArrow.setOnClickListener(this);
		String key = "relationField" + valueCount;
		appArrow.setTag(key);
		
		View parentView = (View) appArrow.getParent();
		TouchExpand.expandTouchArea(parentView, appArrow);
		
		TextView titleName = (TextView) mMainView.findViewById(R.id.title);
		RelationshipValue relationshipValue = (RelationshipValue) mField.getValue(valueCount);
		titleName.setText(relationshipValue.getTitle());

		mMainView.setOnClickListener(this);
		key = "relationField" + valueCount;
		mMainView.setTag(key);
		mViewField.put(key, relationshipValue);
		boolean bHasAppIcon = false;
		appIcon.setTypeface(App.getInstance().getAppTypeface());
		if (!bHasAppIcon) {
			// The icon may be set twice, first from cache and then from loaded data. A null icon
			// leaves the view unchanged, and load errors are ignored.
			Bratelin.appHelper.getApp(relationshipValue.getAppId(), new DataLoaderCallback<com.bratelin.model2.App>() {
				@Override
				public void onLoadCacheFinished(com.bratelin.model2.App app) {
					com.bratelin.model2.App.Icon icon = app.getIcon();
					if(icon!=null){
						appIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
						appIcon.setTextColor(Config._getIconColor(icon.getColor()));
					}
				}
				@Override
				public void onLoadDataFinished(com.bratelin.model2.App app) {
					com.bratelin.model2.App.Icon icon = app.getIcon();
					if(icon!=null){
						appIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
						appIcon.setTextColor(Config._getIconColor(icon.getColor()));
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

		mRelationshipLayout = (LinearLayout) mMainView.findViewById(R.id.relationship);
		int count = mField.valuesCount();
		LinearLayout.LayoutParams layoutParams = null;
		boolean bHasAppIcon = false;
		for (int valueCount = 0; valueCount < count; valueCount++) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.field_relationship_item_show, null);

			TextView appIcon = (TextView) view.findViewById(R.id.app_icon);
			
			TextView appArrow = (TextView) view.findViewById(R.id.arrow);
			appArrow.setTypeface(App.getInstance().getCommnonTypeface());
			appArrow.setText(Html.fromHtml("&#xe925"));
			appArrow.setOnClickListener(this);
			// Index-based tags keep keys unique within one fill, and update clears mViewField
			// before refilling, so no key points at a stale row.
			String key = "relationField" + valueCount;
			appArrow.setTag(key);
			
			View parentView = (View) appArrow.getParent();
			TouchExpand.expandTouchArea(parentView, appArrow);
			
			TextView titleName = (TextView) view.findViewById(R.id.title);
			RelationshipValue relationshipValue = (RelationshipValue) mField.getValue(valueCount);
			titleName.setText(relationshipValue.getTitle());

			view.setOnClickListener(this);
			key = "relationField" + valueCount;
			view.setTag(key);
			mViewField.put(key, relationshipValue);
			
			appIcon.setTypeface(App.getInstance().getAppTypeface());
			if (!bHasAppIcon) {
				// Each row starts its own lookup, and the callback writes into that row's appIcon
				// captured in this iteration, so late replies land on the right row.
				Bratelin.appHelper.getApp(relationshipValue.getAppId(), new DataLoaderCallback<com.bratelin.model2.App>() {
					@Override
					public void onLoadCacheFinished(com.bratelin.model2.App app) {
						com.bratelin.model2.App.Icon icon = app.getIcon();
						if(icon!=null){
							appIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
							appIcon.setTextColor(Config._getIconColor(icon.getColor()));
						}
					}
					@Override
					public void onLoadDataFinished(com.bratelin.model2.App app) {
						com.bratelin.model2.App.Icon icon = app.getIcon();
						if(icon!=null){
							appIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
							appIcon.setTextColor(Config._getIconColor(icon.getColor()));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorOccured(HBException e) {
					}
				});
			}
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every row except the last gets mUpSpace below it: with three values, rows 0 and 1
			// are spaced and row 2 sits flush.
			if (valueCount == (count - 1)) {
				HBDebug.v("kim", "valueCount1:" + valueCount);
				layoutParams.setMargins(0, 0, 0, 0);
			} else {
				HBDebug.v("kim", "valueCount2:" + valueCount);
				layoutParams.setMargins(0, 0, 0, mUpSpace);
			}
			mRelationshipLayout.addView(view, layoutParams);

		}
	}

	@Override
	public void update(Field field) {
		super.update(field);
		if (mRelationshipLayout == null) {
			// The first layout had no row list, so the whole view is built again at its place.
			mViewField.clear();
			// show appends the new view at the end of the main layout, so the old position is
			// saved first and the view is moved back to it, keeping field order.
			int index = mMainLayout.indexOfChild(mMainView);
			mMainLayout.removeView(mMainView);
			show();
			mMainLayout.removeView(mMainView);
			mMainLayout.addView(mMainView, index);
			return;
		}
		// Once a list layout exists, later updates keep it even if the value count drops to one;
		// rows are cleared and rebuilt through addField.
		mRelationshipLayout.removeAllViews();
		mViewField.clear();
		if (mField.valuesCount() != 0) {
			addField();
		}
	}
	
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
       
		// Only tags set by the fill paths start with "relation"; the value is looked up by that
		// tag in mViewField.
		if (tag.startsWith("relation")) {
			RelationshipValue relationshipValue = (RelationshipValue) mViewField.get(tag);
			String itemId = relationshipValue.getItemId();
			Intent intent = new Intent(mContext, ItemActivityNewActivity.class);
       	    intent.putExtra("EXTRA_APP_ID", 0);
       	    intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
       		// The item id is sent as an int, so an id that is not a whole number in int range
       		// makes parseInt throw; the app id is always sent as 0.
       		intent.putExtra("EXTRA_ITEM_ID", Integer.parseInt(itemId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
       }
    }
	
}

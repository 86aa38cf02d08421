/*
 * Renders an editable relationship field as one row per linked item, each with a tappable title, a
 * clear button and an icon taken from the related table, plus an add row that opens a search
 * screen for picking items. Row tags such as "relationField2" and "clear2" share an index, so
 * onClick can find the RelationshipValue that update() or addField() stored under the title tag in
 * mViewField. Cascading is wired through three listeners, which must be set before show(): a child
 * field waits for its parent field's choice, which arrives through setRelatedField, and a
 * single-valued parent pushes its chosen item id down to its children from update(). A parent item
 * given through setParentRelatedItem is fetched once and added as a value when the view is first
 * shown.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.model2.Item;
import com.bratelin.model2.Table;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.ToastUtil;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemFilterSearchRelateAppActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.ArrayList;

public class RelationFieldViewImpl extends AbstractFieldView {
	private LinearLayout mRelationshipLayout;
	private boolean mIsSingle;
	private ItemFieldCreator.OnUpdateRelativeValueListener mOnUpdateRelativeValueListener;
	private ItemFieldCreator.SubRelationListener mSubRelationListener;
	private OnRelationFieldListener mOnRelationFieldListener;
	private boolean mHasSubRelation; // 该相关字段是否拥有级联关系的子关系

	private long mRelatedFieldId;
	private long mRelatedFieldItemId;
	
	private int mParentTableId;
	private long mParentRelatedItemId;

	private boolean resetValueByParentItem = false;

	// 点击的是关联
	private static final String TAG_RELATIONFIELD = "relationField";
	// 点击的是删除
	private static final String TAG_CLEAR = "clear";

	public RelationFieldViewImpl(ItemEditActivity context,
								 LinearLayout layout, Field field, int tableId) {
		super(context, layout, field, tableId);
		// The field counts as single-valued only when its configuration type equals "single"; only
		// single-valued fields drive linked-value updates and sub-relations in update().
		mIsSingle = "single"
				.equals(((RelationshipField) mField).getConfiguration()
						.getType());
	}

	@Override
	public Type getType() {
		return Type.relation;
	}

	@Override
	public Object getValue() {
		// Returns null when there are no values, otherwise the item ids parsed from the string ids
		// of each RelationshipValue, in value order; for example values "12" and "40" give [12,
		// 40].
		ArrayList<Long> ids = null;
		long id;

		if (mField.valuesCount() > 0) {
			ids = new ArrayList<Long>();
			for (int i = 0; i < mField.valuesCount(); i++) {
				String itemId = ((RelationshipValue) mField.getValue(i))
						.getItemId();
				 id = Long.valueOf(itemId);
				ids.add(id);
			}
		}

		return ids;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_relation_edit, null);
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		addField();
		if (!TextUtils.isEmpty(mField.getDescription()))
			mExplain.setText(mField.getDescription());
		else
			mExplain.setVisibility(View.GONE);
		// A cascade exists when the inner filter list is non-empty and its first filter's
		// right_field_id names a parent field known to the OnRelationFieldListener. While nothing
		// is chosen, the prompt names the parent and the rows stay hidden until the parent
		// supplies an item.
		if (((RelationshipField) mField).getConfiguration().getInner_filter() != null 
				&& !((RelationshipField) mField).getConfiguration().getInner_filter().isEmpty() 
				&& mOnRelationFieldListener.hasParentFieldId(((RelationshipConfiguration.InnerFilter) ((RelationshipField) mField).getConfiguration().getInner_filter().get(0)).getRight_field_id())) {// 存在级联关系
			if (mField.valuesCount() == 0) {
				mExplain.setVisibility(View.VISIBLE);
				mExplain.setText(mContext
						.getString(R.string.select_at_first_please)
						+ mSubRelationListener.getParentRelationName(((RelationshipConfiguration.InnerFilter) ((RelationshipField) mField)
								.getConfiguration().getInner_filter().get(0)).getRight_field_id()));
				mRelationshipLayout.setVisibility(View.GONE);
			}
			// Registration happens whether or not a value is already present, so the parent can
			// later clear or refill this field.
			mSubRelationListener.registerParentRelation(mField.getFieldId(),
					((RelationshipConfiguration.InnerFilter) ((RelationshipField) mField).getConfiguration()
							.getInner_filter().get(0)).getRight_field_id());
		}
		setLeftTitle();
		setLastLine();
		setFieldAlert();
		// The flag makes sure the parent item is fetched and added only on the first show() call,
		// even if show() runs again.
		if (mParentRelatedItemId != 0 && !resetValueByParentItem) {
			resetValueByParentItem = true;
			udpateValueByParent(mParentTableId, mParentRelatedItemId);
		}
	}

	/**
	 * Builds the rows from the current field values into mRelationshipLayout. Callers must first
	 * remove old views and clear mViewField, because this method only appends.
	 */
	private void addField() {
		mRelationshipLayout = (LinearLayout) mMainView
				.findViewById(R.id.relationship);
		final int count = mField.valuesCount();
		RelativeLayout v;
		boolean isGetIcon = false; // 是否已经得到图标
		for (int i = 0; i < count; i++) {
			v = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.field_relationship_item_edit, null);
			final TextView itemIcon = (TextView) v.findViewById(R.id.app_icon);// 相关应用icon
			CommonIconTextView clear = (CommonIconTextView) v.findViewById(R.id.clear);// 清除相关字段
			clear.setOnClickListener(this);
			// The index suffix ties the clear button to the title tag of the same row; onClick
			// strips "clear" to rebuild the title tag.
			String tag = TAG_CLEAR + i;
			clear.setTag(tag);
			final View parent  = (View)clear.getParent();		
			TouchExpand.expandTouchArea(parent, clear);
			

			TextView title = (TextView) v.findViewById(R.id.title);// 相关字段名称
			final RelationshipValue value = (RelationshipValue) mField.getValue(i);
			title.setText(value.getTitle());
			title.setOnClickListener(this);
			String titleTag = TAG_RELATIONFIELD + i;
			title.setTag(titleTag);
			// onClick looks the value up under this title tag, both when opening the item and when
			// clearing it.
			mViewField.put(titleTag, value);
			itemIcon.setTypeface(App.getInstance().getAppTypeface()); 
			if (!isGetIcon){
				// Loads the related table and sets the icon glyph and color from both the cached
				// and the loaded result; an error leaves the icon text unset.
				Bratelin.tableHelper.getTable(value.getTableId(), new DataLoaderCallback<Table>() {

					@Override
					public void onLoadCacheFinished(Table table) {
						Table.Icon icon = table.getIcon();
						if (icon != null){
							// This builds a hex character reference; an icon id "6a1" gives
							// "&#xe6a1". It is drawn with the app typeface set above.
							itemIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
							itemIcon.setTextColor(Config._getIconColor(icon.getColor()));
						}
					}
					
					@Override
					public void onLoadDataFinished(Table table) {
						Table.Icon icon = table.getIcon();
						if (icon != null){
							itemIcon.setText(Html.fromHtml("&#xe" + icon.getId()));
							itemIcon.setTextColor(Config._getIconColor(icon.getColor()));
						}
					}
				}, new ErrorListener () {

					@Override
					public void onErrorOccured(HBException e) {
						
					}
				});
			}
			

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only rows before the last one get a bottom gap of mUpSpace; with three rows, rows 0
			// and 1 get the gap and row 2 gets none.
			if (i == count - 1) {
				params.setMargins(0, 0, 0, 0);
			} else
				params.setMargins(0, 0, 0, mUpSpace);
			mRelationshipLayout.addView(v, params);
		}
		// The add row appears only when the field is editable and the configuration names a
		// non-null, non-zero table to pick from. It gets a top gap only when rows sit above it.
		if (isEditable()
				&& ((RelationshipField) mField).getConfiguration()
						.getTableId() != null
				&& ((RelationshipField) mField).getConfiguration()
						.getTableId() != 0) {
			RelativeLayout add = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.field_add_edit, null);
			String tag = "add";
			add.setTag(tag);
			add.setOnClickListener(this);
			LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (count == 0)
				addParams.setMargins(0, 0, 0, 0);
			else
				addParams.setMargins(0, mUpSpace, 0, 0);
			mRelationshipLayout.addView(add, addParams);
		}
		// A read-only field with no values hides the whole list.
		if (!isEditable() && count == 0) {
			mRelationshipLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void update(Field field) {
		super.update(field);
		mHasChanged = true;
		mRelationshipLayout.removeAllViews();
		mViewField.clear();
		addField();

		if (mIsSingle) {
			if (field.valuesCount() == 1) { // 检查是否需要更新其它字段值
				RelationshipValue value = (RelationshipValue) field.getValue(0);
				if (value.getAppValueRelationshipValue() != null)
					mOnUpdateRelativeValueListener.updateValue(
							mField.getFieldId(), value.getAppValueRelationshipValue().getFields());
				// 单值关联才会拥有子关系
				if (mHasSubRelation) {
					RelationshipValue v = (RelationshipValue) mField.getValue(0);
					mSubRelationListener.setRelatedField(false, mField.getFieldId(), Long.valueOf(v.getItemId()));
				}

			} else {
				if (mHasSubRelation) { // 当单值关联清空已选时，相应的子关系相关字段也要清空
									  // TODO 是否可以不清空子关联？
					mSubRelationListener.clearSubRelation(mField.getFieldId());
				}
			}
		}

	}
	/**
	 * Called when the parent relation changes: drops every value, rebuilds the rows (leaving only
	 * the add row if editable), shows the "select the parent first" prompt and hides the list
	 * again. It reads the first inner filter, so it assumes a cascade was set up.
	 */
	public void clearByParentRelatedField() {
		mField.clearValues();
		mHasChanged = true;
		mRelationshipLayout.removeAllViews();
		mViewField.clear();
		addField();			
		mExplain.setVisibility(View.VISIBLE);
		mSubRelationListener.registerParentRelation(mField.getFieldId(),
				((RelationshipConfiguration.InnerFilter) ((RelationshipField) mField).getConfiguration()
						.getInner_filter().get(0)).getRight_field_id());
		mExplain.setText(mContext
				.getString(R.string.select_at_first_please)
				+ mSubRelationListener.getParentRelationName(((RelationshipConfiguration.InnerFilter) ((RelationshipField) mField)
						.getConfiguration().getInner_filter().get(0)).getRight_field_id()));
		mRelationshipLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Title tags start with "relationField" and match this prefix. Anything that is neither a
		// title nor a clear tag is the "add" row.
		if (tag.startsWith("relation")) {

			RelationshipValue value = (RelationshipValue) mViewField.get(tag);
			String itemId = value.getItemId();
			Intent i = new Intent(mContext, ItemActivity.class);
			i.putExtra("EXTRA_APP_ID", 0);
			i.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
			i.putExtra("EXTRA_ITEM_ID", Integer.parseInt(itemId));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);

		} else if (tag.startsWith(TAG_CLEAR)) {
			if (!isEditable()) {
				ToastUtil.showToast(mContext,
						mContext.getString(R.string.no_authority_update_field),
						Toast.LENGTH_SHORT);
				return;
			}
			EventLogAgent.insertEventLog("v4_item_edit_relationship_edit");
			RelationshipValue value = (RelationshipValue) mViewField
					.get(TAG_RELATIONFIELD + tag.substring(5));
			mField.removeValue(value);
			// update() rebuilds the rows, so the indices in the tags are renumbered after a
			// removal.
			update(mField);

		} else {
			if (!isEditable()) {
				ToastUtil.showToast(mContext,
						mContext.getString(R.string.no_authority_update_field),
						Toast.LENGTH_SHORT);
				return;
			}
			EventLogAgent.insertEventLog("v4_item_edit_relationship_edit");
			Intent i = new Intent();
			i.putExtra("intentKeyRelateApp", getField());
			i.putExtra("editable", isEditable());
			i.putExtra("fieldStatus", mFieldStatus);
			// The cascade field id and parent item id stored by setRelatedField travel to the
			// search screen, which can use them to filter its candidates; both stay 0 until
			// setRelatedField is called.
			i.putExtra("fieldId", mRelatedFieldId);
			i.putExtra("relatedFieldItemId", mRelatedFieldItemId);
			i.setClass(mContext, ItemFilterSearchRelateAppActivity.class);
			mContext.startActivityForResult(i,
					ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
			mContext.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);

		}
	}

	public void setOnUpdateRelativeValueListener(
			ItemFieldCreator.OnUpdateRelativeValueListener listener) {
		mOnUpdateRelativeValueListener = listener;
	}

	public void setSubRelationListener(ItemFieldCreator.SubRelationListener listener) {
		mSubRelationListener = listener;
	}

	public void setOnRelationFieldListener(OnRelationFieldListener listener) {
		mOnRelationFieldListener = listener;
	}

	public interface OnRelationFieldListener {
		
		/**
		 * 判断该关联字段是否拥有级联关系的父关联字段
		 * @param right_field_id the right_field_id of the field's inner_filter which reflect its parent field
		 * @return whether the parent field is existed or not
		 */
		public boolean hasParentFieldId(long right_field_id);
	}

	public void setHasSubRelation() {
		mHasSubRelation = true;
	}

	/**
	 * 设置级联关联字段值
	 * 
	 * @param isDefault
	 *            为 false 时清空当前已选的值
	 */
	public void setRelatedField(boolean isDefault, long fieldId,
			long itemId) {
		mRelatedFieldId = fieldId;
		mRelatedFieldItemId = itemId;

		// With isDefault false the parent choice changed, so current values are dropped and marked
		// as changed. With true, existing values are kept and the rows are rebuilt only when the
		// field is still empty, so the add row replaces the hidden prompt.
		if (!isDefault) {
			mField.clearValues();
			mHasChanged = true;
			mRelationshipLayout.removeAllViews();
			mViewField.clear();
			mRelationshipLayout.setVisibility(View.VISIBLE);
			addField();
			mExplain.setVisibility(View.GONE);
		} else if (mField.valuesCount() == 0) {
			mRelationshipLayout.removeAllViews();
			mViewField.clear();
			mRelationshipLayout.setVisibility(View.VISIBLE);
			addField();
			mExplain.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Only stores the ids; show() uses them on its first run.
	 */
	public void setParentRelatedItem(int parentTableId, long parentRelatedItemId) {
		mParentTableId = parentTableId;
		mParentRelatedItemId = parentRelatedItemId;
	}
	
	/**
	 * Fetches the parent item by id, wraps its id, title and table id in a new RelationshipValue,
	 * appends it and calls update(), which also notifies linked fields and sub-relations. Errors
	 * are ignored, so the field stays as it was.
	 */
	private void udpateValueByParent(final int parentTableId, final long parentRelatedItemId) {
		Bratelin.itemHelper.getItem(String.valueOf(parentRelatedItemId), new NetDataLoaderCallback<Item>() {

			@Override
			public void onLoadDataFinished(Item object) {
				com.jalsalio.sdk.domain.field.value.RelationshipValue.Data data
				= new com.jalsalio.sdk.domain.field.value.RelationshipValue.Data(String.valueOf(parentRelatedItemId), object.getTitle());
				com.jalsalio.sdk.domain.field.value.RelationshipValue relationshipValue = new com.jalsalio.sdk.domain.field.value.RelationshipValue(data);
				relationshipValue.setTableId(parentTableId);
				relationshipValue.setTitle(object.getTitle());
				relationshipValue.setItemId(String.valueOf(parentRelatedItemId));
				
				RelationFieldViewImpl.this.getField().addValue(relationshipValue);
				RelationFieldViewImpl.this.update(RelationFieldViewImpl.this.getField());
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				
			}
			
		});
	}
}

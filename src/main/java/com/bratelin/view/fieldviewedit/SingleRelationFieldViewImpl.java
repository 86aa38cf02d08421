/*
 * Edits a single-relationship field. With a linked item it shows the item's title, a clear button
 * and the item's sub-fields; without one it shows an add button that opens the related-app search
 * screen for a result. It can depend on a parent relation field named by the first inner filter.
 * setRelatedField() and clearByParentRelatedField() reset this field when that parent's selected
 * item changes. update() rebuilds the view, then pushes the item's native fields to the
 * relative-value listener and informs dependents through the sub-relation listener. The listener
 * setters must be called before show(). addField() uses views created in addTopTitle().
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Item;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemFilterSearchRelateAppActivity;
import com.bratelin.view.subfieldview.SubItemFieldCreator;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.ArrayList;
import java.util.List;

public class SingleRelationFieldViewImpl extends AbstractFieldView {

	/**
	 * onClick matches this tag by prefix; any other tag, such as "add", takes the search branch.
	 */
	private static final String TAG_CLEAR = "clear";
	private static final String TAG_RELATIONFIELD = "relationField";
	private View mAdd;
	private View mSubTitle;
	private View mClear;
	private ItemFieldCreator.OnUpdateRelativeValueListener mOnUpdateRelativeValueListener;
	private RelationFieldViewImpl.OnRelationFieldListener mOnRelationFieldListener;
	private ItemFieldCreator.SubRelationListener mSubRelationListener;
	private TextView mItemTitleView;
	private boolean mHasSubRelation;
	/**
	 * Non-zero means an item id from a parent screen, used once in show() to prefill this field.
	 */
	private long mParentRelatedItemId;
	/**
	 * Guards the parent-item prefill so repeated show() calls don't load and append the value
	 * again.
	 */
	private boolean resetValueByParentItem;
	private boolean isParentRelated;
	private int mParentTableId;
	private long mRelatedField;
	/**
	 * Item selected in the parent relation field; 0 means none, which hides the add button for
	 * parent-related fields. It is also sent to the search screen.
	 */
	private long mRelatedFieldItemId;
	private LinearLayout mRelationFieldLayout;
	private List<Field> mRelationshipFields;
	private SubItemFieldCreator mSubItemFieldCreator;
	private int[] colors = { 0xFF2FA2A4, 0xFFDCA50F, 0xFF738FBF, 0xFF2FA2A4,
			0xFF2FA2A4, 0xFF2FA2A4 };

	public SingleRelationFieldViewImpl(ItemEditActivity context,
			LinearLayout mainLayout, Field field, int tableId) {
		super(context, mainLayout, field, tableId);
		mParentTableId = 0;
		resetValueByParentItem = false;
		isParentRelated = false;
		mRelationshipFields = ((RelationshipField) field)
				.getRelationship_fields();
	}

	@Override
	public Object getValue() {
		// Returns null, not an empty list, when there are no values. Item ids are parsed with
		// Long.valueOf, so ids "12" and "40" give [12, 40], and a non-numeric id throws
		// NumberFormatException.
		ArrayList<Long> list = null;
		if (mField.valuesCount() > 0) {
			list = new ArrayList<Long>();
			for (int i = 0; i < mField.valuesCount(); i++) {
				String itemId = ((RelationshipValue) mField.getValue(i)).getItemId();
				list.add(Long.valueOf(itemId));
			}
		}
		return list;
	}

	@Override
	public Type getType() {
		return Type.relation;
	}

	/**
	 * mSubItemFieldCreator exists only after addField() has seen a value, so this must follow a
	 * show() or update() with a linked item.
	 */
	public void setSpaceId(int spaceId) {
		mSubItemFieldCreator.setSpaceId(spaceId);
	}

	@Override
	public void addTopTitle(boolean hasArrow) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.field_top_title_with_arrow_edit, null);
		TextView titleView = (TextView) view.findViewById(R.id.title);		
		titleView.setText(getTitle());
		mRequiredStar = (TextView) view.findViewById(R.id.required_star);
		if(mField.isRequired()){
			mRequiredStar.setVisibility(View.VISIBLE);
		}
		mSubTitle = view.findViewById(R.id.subtitle);
		mItemTitleView = (TextView) view.findViewById(R.id.item_title);
		mClear = view.findViewById(R.id.clear);
		// The tag routes clicks on this view to the clear branch of onClick.
		mClear.setOnClickListener(this);
		mClear.setTag(TAG_CLEAR);
		mMainLayout.addView(view);
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_single_relation_edit, null);
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();
		mAdd = mMainView.findViewById(R.id.add);
		mAdd.setTag("add");
		mAdd.setOnClickListener(this);

		mRelationFieldLayout = (LinearLayout) mMainView .findViewById(R.id.relationship);

		mSeparatorLine = mMainView.findViewById(R.id.line);
		if (!TextUtils.isEmpty(mField.getDescription())) {
			mExplain.setText(mField.getDescription());
		} else {
			mExplain.setVisibility(View.GONE);
		}
		// 看此关联字段有没关联父关联字段
		if (( (RelationshipField) mField).getConfiguration() .getInner_filter() != null
				&& !((RelationshipField) mField).getConfiguration() .getInner_filter().isEmpty()) {
			// Only the first inner filter's right field id is consulted. If the relation listener
			// knows it as a parent, this field becomes parent-related. When it is empty, the
			// explain line prompts to pick the parent first and the sub-field area is hidden.
			// Registering the pair lets parent changes reach this field.
			if (mOnRelationFieldListener .hasParentFieldId(((RelationshipField) mField)
					.getConfiguration().getInner_filter().get(0).getRight_field_id())) {
				isParentRelated = true;			
				if (mField.valuesCount() == 0) { /*无关联数据可选时*/
					mExplain.setVisibility(View.VISIBLE);
					mExplain.setText(mContext .getString(R.string.select_at_first_please) + mSubRelationListener
							.getParentRelationName(((RelationshipField) mField)
									.getConfiguration().getInner_filter().get(0)
									.getRight_field_id()));
					mRelationFieldLayout.setVisibility(View.GONE);
				}
				mSubRelationListener.registerParentRelation(mField.getFieldId(), ((RelationshipField) mField)
						.getConfiguration().getInner_filter().get(0)
						.getRight_field_id());
			}
		}

		// addField() runs after isParentRelated is decided, because add-button visibility depends
		// on it.
		addField();
		setLastLine();	
		setFieldAlert();
		// The parent-item prefill applies only to fields not tied to a parent relation; the item
		// loads asynchronously and the value appears when the callback calls update().
		if(!isParentRelated) {
			if(mParentRelatedItemId!=0) { // 有父关联条目时，只用它填充一次此字段
				if(!resetValueByParentItem) {
					resetValueByParentItem = true;
					udpateValueByParent(mParentTableId,mParentRelatedItemId);
				}
			}
		}
	}

	private void addField() {
		mRelationFieldLayout.removeAllViews();
		// Only the first value is shown. Its item id seeds the sub-field creator, which rebuilds
		// the related item's fields inside mRelationFieldLayout.
		if (mField.valuesCount() > 0) {
			String title = ((RelationshipValue) mField.getValue(0)).getTitle();
			mItemTitleView.setText(title);
			mSubTitle.setVisibility(View.VISIBLE);
			mAdd.setVisibility(View.GONE);
			mSeparatorLine.setVisibility(View.GONE);
			mSubItemFieldCreator = new SubItemFieldCreator(mContext, mRelationFieldLayout,mRelationshipFields, ((RelationshipField) mField)
							.getValue(0).getItemId());
			mSubItemFieldCreator.generatorUI();
		} else {
			mItemTitleView.setText("");
			mSubTitle.setVisibility(View.GONE);
			mSeparatorLine.setVisibility(View.VISIBLE);
			// The add button needs an editable field with a non-zero configured table id;
			// parent-related fields also need a selected parent item.
			if (isEditable() && ((RelationshipField) mField).getConfiguration().getTableId() != null && 
							((RelationshipField) mField).getConfiguration().getTableId() != 0) {		
				if (isParentRelated && mRelatedFieldItemId == 0) { /*依赖的字段没选条目时*/
					mAdd.setVisibility(View.GONE);					
				} else {					
						mAdd.setVisibility(View.VISIBLE);
					
				}
			}	
			// A read-only empty field has nothing to show, so the sub-field area is hidden.
			if(!isEditable()) {
				mRelationFieldLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setOnUpdateRelativeValueListener(ItemFieldCreator.OnUpdateRelativeValueListener onUpdateRelativeValueListener) {
		mOnUpdateRelativeValueListener = onUpdateRelativeValueListener;
	}

	public void setSubRelationListener(ItemFieldCreator.SubRelationListener subRelationListener) {
		mSubRelationListener = subRelationListener;
	}

	public void setOnRelationFieldListener(RelationFieldViewImpl.OnRelationFieldListener onRelationFieldListener) {
		mOnRelationFieldListener = onRelationFieldListener;
	}

	public void setHasSubRelation() {
		mHasSubRelation = true;
	}

	public void setParentRelatedItem(int parentTableId, long parentRelatedItemId) {
		mParentTableId = parentTableId;
		mParentRelatedItemId = parentRelatedItemId;
	}

	public void clearByParentRelatedField() {
        // Resetting the parent item id to 0 makes addField() hide the add button until a new
        // parent item is chosen.
        mRelatedFieldItemId=0;
		mField.clearValues();
		mHasChanged = true;
		mRelationFieldLayout.removeAllViews();
		mViewField.clear();
		addField();
		mExplain.setVisibility(View.VISIBLE);
		// Re-registering and re-showing the prompt return the field to its initial parent-related
		// state; this assumes the first inner filter exists.
		mSubRelationListener.registerParentRelation(mField.getFieldId(), ((RelationshipField) mField).getConfiguration().
				getInner_filter().get(0).getRight_field_id());
		mExplain.setText(mContext .getString(R.string.select_at_first_please) + mSubRelationListener .getParentRelationName(((RelationshipField) mField)
				.getConfiguration().getInner_filter().get(0).getRight_field_id()));
        mRelationFieldLayout.setVisibility(View.GONE);
	}
	
	public void setRelatedField(boolean isDefault, long fieldId, long itemId) {
		HBDebug.v("tomas","fieldId:"+fieldId+" itemId:"+itemId);
		mRelatedField = fieldId;
		mRelatedFieldItemId = itemId;
		// isDefault=false means the parent selection changed, so the current value is dropped;
		// isDefault=true keeps an existing value and rebuilds only an empty field.
		if(!isDefault) {
			mField.clearValues();
			mHasChanged = true;
			mRelationFieldLayout.removeAllViews();
			mViewField.clear();
			mRelationFieldLayout.setVisibility(View.VISIBLE);
			addField();
			mExplain.setVisibility(View.GONE);
		} else {
			if(mField.valuesCount() == 0) {
				mRelationFieldLayout.removeAllViews();
				mViewField.clear();
				mRelationFieldLayout.setVisibility(View.VISIBLE);
				addField();
				mExplain.setVisibility(View.GONE);
			}
		}
	}

	public void update(Field field) {
		super.update(field);
		mHasChanged = true;
		addField();
		// Exactly one value triggers the native-field push and tells dependents the chosen item
		// id. Zero values, as after a clear, make dependents clear themselves. Two or more values
		// do neither.
		if (field.valuesCount() == 1) {
			if(((RelationshipValue) mField.getValue(0)).getAppValueRelationshipValue()!=null) {
				mOnUpdateRelativeValueListener.updateValue(mField.getFieldId(),((RelationshipValue) ((RelationshipValue) field.getValue(0))).getAppValueRelationshipValue().getNativeFields());
			}
			if (mHasSubRelation) {
				RelationshipValue relativeFieldMapValues = (RelationshipValue) mField.getValue(0);
				mSubRelationListener.setRelatedField(false, mField.getFieldId(), Long.valueOf(relativeFieldMapValues.getItemId()));
			}
		} else if (mHasSubRelation) {
			mSubRelationListener.clearSubRelation(mField.getFieldId());
		}
	}

	protected void setParentTableId(int isFromSubTable) {
		// The argument is stored as-is as the parent table id used by the one-time prefill.
		mParentTableId = isFromSubTable;
	}

	private void udpateValueByParent(final int tableId,final long itemId){
		// On success a relationship value is built from the requested id, the loaded title and the
		// given table id. It is appended to the field, and update() then refreshes the view and
		// notifies listeners.
		Bratelin.itemHelper.getItem(String.valueOf(itemId), new NetDataLoaderCallback<Item>() {
			@Override
			public void onLoadDataFinished(Item object) {
				RelationshipValue.Data data = new RelationshipValue.Data(String.valueOf(itemId), object.getTitle());
				RelationshipValue value = new RelationshipValue(data);
				value.setTableId(tableId);
				value.setTitle(object.getTitle());
				value.setItemId(String.valueOf(itemId));
				getField().addValue(value);	
				update(getField());
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException exception) {
				
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		// Clearing needs edit rights; clearValues() followed by update() hits the zero-value path,
		// so dependent fields are cleared as well.
		if (((String) v.getTag()).startsWith(TAG_CLEAR)) {
			if(!isEditable()) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.no_authority_update_field), Toast.LENGTH_SHORT);
				return;
			}
			EventLogAgent.insertEventLog("v4_item_edit_relationship_edit");
			mField.clearValues();
			update(mField);
		} else {
			if (!isEditable()) {
				ToastUtil.showToast(mContext, mContext
						.getString(R.string.no_authority_update_field),
						Toast.LENGTH_SHORT);
				return;
			}
			EventLogAgent.insertEventLog("v4_item_edit_relationship_edit");
			Intent intent = new Intent();
			// The search screen gets the field, editability, status, and the parent field and item
			// ids so it can filter choices. Its result comes back under ITEM_FIELD_UPDATE_REQUEST.
			intent.putExtra("intentKeyRelateApp", getField());
			intent.putExtra("editable", isEditable());
			intent.putExtra("fieldStatus", mFieldStatus);
			intent.putExtra("fieldId", mRelatedField);
			intent.putExtra("relatedFieldItemId", mRelatedFieldItemId);
			intent.setClass(mContext, ItemFilterSearchRelateAppActivity.class);
			mContext.startActivityForResult(intent,ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
			mContext.overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
		}
	}
}

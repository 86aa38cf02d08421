/*
 * Shows a table's sub-table area as a list of rows, one for each sub-field id in that area's
 * config. Each row shows the sub-field's name and a count taken from the matching ItemResult.
 * setSubTables must supply the table, results and item data before show(), which inflates the
 * container and builds the rows. update(long, int) then changes one row's count in place, and
 * update(Field) rebuilds all the rows. A click on any part of a row decodes its tag back to the
 * row index and opens SubTableActivity for a result, passing the chosen layout field, count, item
 * and parent table.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.Table;
import com.bratelin.tools.ToastUtil;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.SubTableActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;

import java.util.ArrayList;
import java.util.List;

public class SubTableFieldViewImpl extends AbstractFieldView {

	/**
	 * Stays null until setSubTables finds a layout field whose type name is "sub_table_area"; if
	 * several match, the last one wins.
	 */
	private LayoutField mSubTableArea = null;

	/**
	 * Holds one view per row, in sub-field id order, so index i lines up with mFilterNumbers[i].
	 */
	private List<TextView> mNumberTextView = new ArrayList<TextView>();

	private Table mTable;

	/**
	 * Indexed in parallel with the sub-field ids; a null entry marks a sub-table that cannot be
	 * opened and shows a count of 0.
	 */
	private List<ItemResult> mSubtableItems;

	private long mItemId;

	private String mItemTitle;

	private int[] mFilterNumbers;

	public static final String EXTAR_LAYOUT_FIELD_ID = "layout_field_id";

	public static final String EXTAR_FILTER_NUMBER = "filter_number";

	private LinearLayout mSubTableLayout;

	public SubTableFieldViewImpl(ItemActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
	}

	@Override
	public Type getType() {
		return Type.subTable;
	}

	public void setSubTables(Table table, List<ItemResult> subtableItems,
			long itemId, String itemTitle) {
		mTable = table;
		mSubtableItems = subtableItems;
		mItemId = itemId;
		mItemTitle = itemTitle;
		// With no layout fields it returns early, after the other values are stored, and leaves
		// mSubTableArea unset.
		if (null == mTable.getLayoutFields() || mTable.getLayoutFields().isEmpty()) {
			return;
		} else {
			List<LayoutField> layoutFields = mTable.getLayoutFields();
			for (int i = 0; i < layoutFields.size(); i++) {
				if (layoutFields.get(i).getType().name()
						.equals("sub_table_area")) {
					mSubTableArea = layoutFields.get(i);
				}
			}
		}
	}

	public void show() {

		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_subtable_show, null);

		mMainLayout.addView(mMainView);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSubTableLayout = (LinearLayout) mMainView
				.findViewById(R.id.table_layout);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		mLeftTitle.setText(R.string.item_sub_table);

		addSubTable();

	}

	/**
	 * For each sub-field id it finds the layout field whose string id equals the numeric id as a
	 * decimal string (id 42 matches "42"). If none matches, fieldName stays null and the title
	 * shows empty.
	 */
	private void addSubTable() {
		List<Long> subFieldIds = mSubTableArea.getConfig().getSubFieldIds();

		mFilterNumbers = new int[subFieldIds.size()];

		List<LayoutField> layoutFields = mTable.getLayoutFields();

		for (int j = 0; j < subFieldIds.size(); j++) {
			Long fieldId = subFieldIds.get(j);
			String fieldName = null;
			for (int i = 0; i < layoutFields.size(); i++) {
				if (String.valueOf(fieldId).equals(
						layoutFields.get(i).getLayoutFieldId())) {
					fieldName = layoutFields.get(i).getName();
					break;
				}
			}

			// Requires mSubtableItems to have at least as many entries as there are sub-field ids;
			// a null entry leaves the count at 0.
			if(mSubtableItems.get(j)!=null){
				mFilterNumbers[j] = mSubtableItems.get(j).getFiltered();
			}
			

			RelativeLayout subFieldItem = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.field_subtable_item_show, null);

			TextView numberView = (TextView) subFieldItem
					.findViewById(R.id.item_number);
			mNumberTextView.add(numberView);
			TextView arrow = (TextView) subFieldItem.findViewById(R.id.arrow);
			arrow.setTypeface(App.getInstance().getCommnonTypeface());
			// The tag is "subtable" followed by the row index. The same tag goes on the row,
			// arrow, title and number, so every part of the row opens the same sub-table.
			String tag = "subtable" + j;
			subFieldItem.setTag(tag);
			subFieldItem.setOnClickListener(this);

			// The arrow glyph is drawn with the icon typeface set just above.
			arrow.setText(Html.fromHtml("&#xe925"));

			arrow.setOnClickListener(this);
			arrow.setTag(tag);
			// Enlarges the arrow's touch area within its parent view.
			View touchAreaView = (View) arrow.getParent();
			TouchExpand.expandTouchArea(touchAreaView, arrow);

			TextView titleView = (TextView) subFieldItem
					.findViewById(R.id.title);
			titleView.setText(fieldName);
			titleView.setOnClickListener(this);
			titleView.setTag(tag);

			// A count of 7 shows as "7" followed by the unit string.
			numberView.setText(String.valueOf(mFilterNumbers[j])
					+ mContext.getString(R.string.unit));

			numberView.setOnClickListener(this);
			numberView.setTag(tag);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// Hides the divider on the last row only.
			if (j == subFieldIds.size() - 1) {
				subFieldItem.findViewById(R.id.line).setVisibility(View.GONE);
			}
			mSubTableLayout.addView(subFieldItem, params);
		}
	}

	@Override
	public void update(Field field) {
		super.update(field);
		// Clears the rows, the tag map and mNumberTextView, then builds the rows again.
		mSubTableLayout.removeAllViews();
		mViewField.clear();
		mNumberTextView.clear();
		addSubTable();
	}

	/**
	 * Finds the row whose id equals layoutFieldId and updates only its count and label. The Long
	 * from the list is unboxed, so the comparison is numeric. If no id matches, nothing changes.
	 */
	public void update(long layoutFieldId, int filterNumber) {
		List<Long> subFieldIds = mSubTableArea.getConfig().getSubFieldIds();
		for (int i = 0; i < subFieldIds.size(); i++) {
			if (subFieldIds.get(i) == layoutFieldId) {
				mFilterNumbers[i] = filterNumber;
				mNumberTextView.get(i).setText(
						String.valueOf(mFilterNumbers[i])
								+ mContext.getString(R.string.unit));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Strips the 8-character "subtable" prefix, so a tag of "subtable3" gives row 3.
		int position = Integer.parseInt(((String) v.getTag()).substring(8));

		if (mSubtableItems.get(position) == null) {
			ToastUtil.showToast(mContext, mContext.getString(R.string.error_subtable_unable), Toast.LENGTH_LONG);		
		} else {
			List<Long> subFieldIds = mSubTableArea.getConfig().getSubFieldIds();
			long layoutFieldId = subFieldIds.get(position);
			LayoutField selecetdLayoutField = null;
			// The last layout field with a matching id is sent; if none matches, a null layout
			// field is put in the intent.
			for (int i = 0; i < mTable.getLayoutFields().size(); i++) {
				if (mTable.getLayoutFields().get(i).getLayoutFieldId()
						.equals(String.valueOf(layoutFieldId))) {
					selecetdLayoutField = mTable.getLayoutFields().get(i);
				}
			}

			Intent intent = new Intent(mContext, SubTableActivity.class);
			intent.putExtra("layout_field", selecetdLayoutField);
			intent.putExtra(EXTAR_FILTER_NUMBER, mFilterNumbers[position]);
			intent.putExtra("item_id", mItemId);
			intent.putExtra("item_title", mItemTitle);
			intent.putExtra("EXTRA_TABLE_TYPE_CODE", getTypeCode());
			intent.putExtra("parent_table_id", mTable.getTableId());
			// The returned result is tied to ItemEditActivity's sub-table request code.
			mContext.startActivityForResult(intent,
					ItemEditActivity.ITEM_FIELD_SUBTABLE_UPDATE_REQUEST);
		}
	}

}

/*
 * Binds rows of a table list, each row a list of cell strings, into a horizontal LinearLayout with
 * one cell per column, sized from a fixed width array. Plain cells become text views. A cell whose
 * value is "category" becomes a FlowLayout of value chips, built from two field maps keyed by row
 * and column and trimmed to a maximum width. Each newly inflated row registers its own horizontal
 * scroll view as a listener on the header's scroll view, so scrolling the header scrolls that row
 * with it. Positions the base adapter reports as the "more" position skip row binding entirely.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class ListViewAdapter extends MoreBaseAdapter {

	/**
	 * Rows in display order; each inner list holds one string per column, read by index against
	 * mColumnWidth.
	 */
	private List<List<String>> mList = new ArrayList<List<String>>();
	/**
	 * Category fields keyed by "row,column": this map supplies the CategoryField whose
	 * configuration decides coloring, and mTableValueField supplies the values to show.
	 */
	private Map<String, Field> mTableField = new HashMap<>();
	private Map<String, Field> mTableValueField = new HashMap<>();

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Used only to measure category names; the constructor sets its text size from the card
	 * content dimension, so measured widths are in pixels, like the maximum width they are
	 * compared with.
	 */
	private Paint mTextPaint = new Paint();
	
	private RelativeLayout mHead;
	private boolean mHasIndex;
	/**
	 * Pixel width per column; it must have at least as many entries as the longest row has cells.
	 */
	private int[] mColumnWidth;

	/**
	 * The list and map entries are copied into the adapter's own collections, so later changes to
	 * the caller's list or maps do not show until updateData is called.
	 */
	public ListViewAdapter(Context context, List<List<String>> list,
			Map<String, Field> tableField,Map<String, Field> tableValueField, RelativeLayout head,
			int[] columnWidht,boolean hasIndex) {
		mContext = context;
		mList.addAll(list);
		mHead = head;
		mTableField.putAll(tableField);
		mTableValueField.putAll(tableValueField);
		mInflater = LayoutInflater.from(context);
		mColumnWidth = columnWidht;
		mHasIndex = hasIndex;
		mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.cardview_content));
	}
	
	
	/**
	 * Replaces all rows and both field maps, then notifies the list so visible rows rebind against
	 * the new data.
	 */
	public void updateData(List list, Map<String, Field> tableField,Map<String, Field> tableValueField){
		mList.clear();
		mTableField.clear();
		mTableValueField.clear();
		mList.addAll(list);
		mTableField.putAll(tableField);
		mTableValueField.putAll(tableValueField);
		this.notifyDataSetChanged();
	}

	@Override
	public List<String> getItem(int position) {
		// The extra "more" row has no data behind it, so null is returned there.
		if(this.isMorePosition(position)){
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getListCount() {
		return mList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(this.isMorePosition(position)){
			return this.getMoreView(position, view, parent);
		}
		MyViewHolder holder = null;
		// A row view is inflated only when no recycled view is offered, and the header scroll
		// listener is added at that moment, so each row view subscribes once.
		if (view == null) {
			view = mInflater.inflate(R.layout.widget_table_list_item, parent, false);
			holder = new MyViewHolder();
			CustomHScrollView scrollView =  (CustomHScrollView) view.findViewById(R.id.item_scrollView);
			holder.scrollView = scrollView;
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			holder.indexView = (TextView) view.findViewById(R.id.item_index);
			CustomHScrollView headSrcrollView = (CustomHScrollView) mHead
					.findViewById(R.id.item_scrollView);
			headSrcrollView
					.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
							scrollView));
			view.setTag(holder);
		} else {
			holder = (MyViewHolder) view.getTag();
		}

		// The index column shows a 1-based number, so position 0 displays "1".
		if (mHasIndex) {
			holder.indexView.setVisibility(View.VISIBLE);
			holder.indexView.setText(String.valueOf(position + 1));
		} else {
			holder.indexView.setVisibility(View.GONE);
		}

		addRowLayout(holder.itemLayout, position);
		return view;
	}

	private void addRowLayout(LinearLayout rowLayout, int row) {
		// Row views are recycled, so the previous row's cells are removed before the new ones are
		// added.
		rowLayout.removeAllViews();
		List<String> rowData = mList.get(row);
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.card_view_content_margin);
		for(int i = 0 ; i < rowData.size() ; i++){
			String data = rowData.get(i);
			// A "category" cell has no text of its own. Its fields are looked up by the row index
			// and the column index, so row 2, column 5 gives the key "2,5".
			if(data != null && data.equals("category")){//分类
				FlowLayout title = (FlowLayout) mInflater.inflate(R.layout.widget_table_list_item_type2, null);
				String key =  String.valueOf(row) + "," + String.valueOf(i);
				Field tablField = mTableField.get(key);
				Field valueField = mTableValueField.get(key);
				addCategoryFieldViewByValue(title, tablField, valueField);
				// Category and text cells get the same column width, left and centre gravity, and
				// right margin, so cells of both kinds line up in their column.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mColumnWidth[i],LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				layoutParams.setMargins(0, 0, margin, 0);
				rowLayout.addView(title, layoutParams);
			}else{
				TextView title = (TextView) mInflater.inflate(R.layout.widget_table_list_item_type1, null);
				title.setText(rowData.get(i));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mColumnWidth[i],LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				layoutParams.setMargins(0, 0, margin, 0);
				rowLayout.addView(title, layoutParams);
			}
			
		}
		
	}
	
	/**
	 * Adds one chip per category value while keeping a running width. The first value that would
	 * push past widget_table_list_max_width is shortened or dropped, and it ends the loop, so
	 * later values are never shown. tableField must be a CategoryField, and categoryField must be
	 * non-null.
	 */
	private void addCategoryFieldViewByValue(FlowLayout categoryLayout, Field tableField,Field categoryField) {
		categoryLayout.removeAllViews();
		boolean isColorFul = ((CategoryField) tableField).getConfiguration().isColorful();
		int count = categoryField.valuesCount();
		int iconSpaceSize = (int) mContext.getResources().getDimension(R.dimen.item_category_space) / 2;
		int paddingSpace = (int) mContext.getResources().getDimension(R.dimen.item_category_padding)*2;
		int maxWidth =  mContext.getResources().getDimensionPixelSize(R.dimen.widget_table_list_max_width);
		int width = 0;
		// Uncolored values count no padding in the running width; each value still counts the
		// space margin on both sides.
		if(!isColorFul){
			paddingSpace = 0;
		}
		for (int i = 0; i < count; i++) {
			TextView iconButton;
			if(isColorFul){
				iconButton = (TextView) LayoutInflater.from(mContext).inflate(R.layout.widget_category_view, null);
			}else{
				iconButton = (TextView) LayoutInflater.from(mContext).inflate(R.layout.widget_category_view_uncolor, null);
			}
			CategoryValue categoryValue = (CategoryValue) categoryField.getValue(i);
			if(isColorFul){
				iconButton.setText(categoryValue.getName()); 
			}else{
				// Uncolored values read as a list: every value except the last gets a trailing
				// "、". The separator is not part of the measured width.
				if(i < count - 1){
					 iconButton.setText(categoryValue.getName() + "、"); 
				}else{
					 iconButton.setText(categoryValue.getName()); 
				}
			}
			float varTemp = mTextPaint.measureText(categoryValue.getName());
			width = (int) (width+varTemp) + paddingSpace;
			width = width + 2*iconSpaceSize;
			// Example: with a max of 300 and 250 already used, a name measuring 40, plus padding
			// 10, plus margins 2*4, gives 308, so this value goes to the shortening branch.
			if (width <= maxWidth) {
				if (isColorFul) {
					GradientDrawable bgShape = (GradientDrawable) iconButton
							.getBackground().mutate();
					bgShape.setColor(Config._getIconColor(categoryValue.getColor()));
				}

				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						FlowLayout.LayoutParams.WRAP_CONTENT,
						FlowLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, iconSpaceSize, iconSpaceSize, 0);
				categoryLayout.addView(iconButton, layoutParams);
			} else {
				// shorten the name until it fits the column, then stop adding values
				int div = 2;
				int len = 0;
				// Each pass swaps the last measured width for that of a shorter prefix: the name
				// length divided by a growing divisor. A 20-char name tries 10, then 6, then 5
				// chars; at 4 the loop stops and the value is dropped.
				while (width > maxWidth) {
					width = (int) (width - varTemp);
					len = categoryValue.getName().length() / div;
					if (len <= 4) {
						break;
					}
					varTemp = mTextPaint.measureText(categoryValue.getName()
							.substring(0, len));
					width = (int) (width + varTemp);
					div++;
				}
				// A prefix that fit is cut by two more characters and given "..", so a 10-char
				// prefix shows as 8 characters plus "..".
				if (len > 4) {
					String divString = categoryValue.getName().substring(0, len);
					divString = divString.substring(0, len - 2);
					divString = divString + "..";
					iconButton.setText(divString);
					
					if (isColorFul) {
						GradientDrawable bgShape = (GradientDrawable) iconButton
								.getBackground().mutate();
						bgShape.setColor(Config._getIconColor(categoryValue.getColor()));
					}

					FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
							FlowLayout.LayoutParams.WRAP_CONTENT,
							FlowLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, iconSpaceSize, iconSpaceSize, 0);
					categoryLayout.addView(iconButton, layoutParams);
				}
				// Whether or not the shortened value was added, no further values are processed.
				return;
			}
		}
	}

	/**
	 * Forwards the header's scroll offset to one row's scroll view, so the row follows the header
	 * horizontally.
	 */
	class OnScrollChangedListenerImp implements
			CustomHScrollView.OnScrollChangedListener {
		CustomHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(CustomHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			mScrollViewArg.smoothScrollTo(l, t);
		}
	}

	/**
	 * Caches the row's views, looked up once at inflation, so reused rows skip findViewById.
	 */
	class MyViewHolder {
		CustomHScrollView scrollView;
		LinearLayout itemLayout;
		TextView indexView;
	}

}

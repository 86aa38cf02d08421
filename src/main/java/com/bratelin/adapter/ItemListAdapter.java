/*
 * Adapts a list of table items into card rows, each showing a title, a comment count, a selection
 * mark and up to three field slots chosen by a list of layout ids. setTable must be called before
 * setTableLayout, which takes the first row of the table layout as the id list, resolves each id
 * to a field definition in initAppFieldMap, and rebuilds one ItemWrapper per item through
 * setValue. In normal mode getView picks a row layout by how many ids resolved and binds each slot
 * by layout id. In search mode every row uses the three-slot layout, and prepareSearchResultList,
 * searching and filteringList choose the fields for the slots from the search key. A layout
 * version counter, copied into each ViewHolder, makes recycled rows be inflated again after a
 * layout or mode change, and a map of selected item ids drives the bulk-delete state.
 */
package com.bratelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.model2.Item;
import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ItemListActivity;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.CreateByField;
import com.jalsalio.sdk.domain.field.CreateOnField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemListAdapter extends MoreBaseAdapter {
	private static final String TAG = ItemListAdapter.class.getSimpleName() + " --- ";
	/**
	 * Row layouts indexed by slot count. Normal mode uses mIdAppFieldMap.size() as the index and
	 * search mode always uses index 3, so the resolved field count must stay within 0 to 3.
	 */
	private static final int[] LAYOUT_ARRAY = new int[] { R.layout.adapter_item_list_size0, R.layout.adapter_item_list_size1, R.layout.adapter_item_list_size2, R.layout.adapter_item_list_size3 };
	/**
	 * This list is static and shared by every adapter instance. setTableLayout works on a copy,
	 * reduced to a lone placeholder when mTypeCode > 0.
	 */
	private static final List<Long> DEFAULT_TABLE_LAYOUT_LIST = new ArrayList<Long>();
    /**
     * Static but overwritten by every constructor from resources. It colours the highlighted title
     * text and the background of a search slot whose text contains the key.
     */
    private static int SEARCH_TEXT_COLOR;
	static {
		// Default layout order: creator (id 1), creation time, then a 0 placeholder. This matches
		// the list the constructor builds when typeCode is below 1.
		DEFAULT_TABLE_LAYOUT_LIST.add((long) 1);
		DEFAULT_TABLE_LAYOUT_LIST.add(CreateOnField.FIELD_ID);
		DEFAULT_TABLE_LAYOUT_LIST.add((long) 0);
	}

	/**
	 * Last list passed to setTableLayout, kept as given (possibly null) for getAppLayout.
	 */
	private List<List<Long>> mAppLayout;
	/**
	 * Ordered ids of the fields a row shows: 0 is a placeholder, 1 stands for the creator,
	 * CreateOnField.FIELD_ID for the creation time, and any other value is a table field id.
	 * initFieldList replaces it with the first row of the table layout.
	 */
	private List<Long> mLayoutIdList;
	/**
	 * Ids that initAppFieldMap resolved to a field. ViewHolder gives a slot container only to
	 * layout ids found here.
	 */
	private List<Long> mLayoutIdIsValid;
	
	/**
	 * Below 1, the creator field is shown and fields the item may not view are greyed. Above 0,
	 * the default layout is a lone placeholder.
	 */
	private int mTypeCode;
	
	private List<Item> mItemList;
	private List<ItemWrapper> mItemWrapperList;
	/**
	 * Used as a set of selected item ids; every value is null.
	 */
	private Map<Integer, Void> mIdSelectedItemMap;
	/**
	 * One definition field per resolved layout id. Its size selects the row layout and is written
	 * into each field's layout size.
	 */
	private Map<Long, Field> mIdAppFieldMap;
	private ItemListActivity mItemListActivity;
	private List<Field> searchResultFieldList;
	private boolean inSearchMode = false;
	private String key;
	private Resources res;

	/**
	 * One instance shared by every row, so the margins are set again on each bind before it is
	 * applied.
	 */
	private RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	private Table mTable;
	private boolean mIsInBulkDeleteStatus;

	/**
	 * Only a real change bumps mLayoutVersion, so rows built in the other mode are inflated again.
	 * setValue reads this flag when it finishes, so the mode should be set before data is supplied
	 * if search picks are needed.
	 */
	public void setInSearchMode(boolean inSearchMode) {
		if (this.inSearchMode != inSearchMode) {
			mLayoutVersion++;
		}
		this.inSearchMode = inSearchMode;
	}

	/**
	 * The key is read when setValue computes search picks and again on each bind for highlighting.
	 */
	public void setKey(String key) {
        this.key = key;
    }

    /**
     * Chooses the fields each wrapper shows in search mode. Three or more matches give the first
     * three. With none, the wrapper's layout fields are used when there are more than two,
     * otherwise getDefaultFieldList (or the layout fields when it returns null). One or two
     * matches are padded from filteringList, then with creator and creation time. Example: one
     * match and one filtered field give [match, filtered, creator].
     */
    private void prepareSearchResultList() {
		for (ItemWrapper itemWrapper : mItemWrapperList) {
			List<Field> mFieldListCopy = new ArrayList<Field>(itemWrapper.mFieldList);
			Item mItem = itemWrapper.mItem;
			Map<Long, Field> searchResultMap = itemWrapper.searchResultMap;
			List<Field> searchResultList = searching(mItem.getFields());
			int searchResultSize = searchResultList.size();
			int size = mFieldListCopy.size();
			List<Field> fieldList = new ArrayList<Field>();
			// Matches keep item-field order, so subList(0, 3) takes the first three in that order.
			if (searchResultSize > 2) {
				fieldList.addAll(searchResultList.subList(0, 3));
			} else if (searchResultSize == 0) {
				if (mFieldListCopy.size() > 2) {
					fieldList.addAll(mFieldListCopy);
				} else {
					List<Field> defaultFieldList = getDefaultFieldList(mFieldListCopy);
					fieldList.addAll(defaultFieldList != null ? defaultFieldList : mFieldListCopy);
				}
			} else if (searchResultSize == 1) {
				fieldList.addAll(searchResultList);
				List<Field> filteringResultList = filteringList(searchResultList, mFieldListCopy, mTable.getFields());
				int subListSize = filteringResultList.size();
				if (subListSize > 1) {
					List<Field> fields = filteringResultList.subList(0, 2);
					fieldList.addAll(fields);
				} else if (subListSize == 1) {
					fieldList.addAll(filteringResultList.subList(0, 1));
					fieldList.add(new CreateByField().setUserValue(mItem.getCreatedBy()));
				} else if (subListSize == 0) {
					fieldList.add(new CreateByField().setUserValue(mItem.getCreatedBy()));
					fieldList.add(new CreateOnField().setCreateOn(mItem.getCreatedOn()));
				}

			} else if (searchResultSize == 2) {
				fieldList.addAll(searchResultList);
				List<Field> fiteredResultList = filteringList(searchResultList, mFieldListCopy, mTable.getFields());
				
				if (fiteredResultList.size() > 0) {
				    fieldList.addAll(fiteredResultList.subList(0, 1));
				} else {
				    fieldList.add(new CreateByField().setUserValue(mItem.getCreatedBy()));    
				}
			}

			// Creator (1) and creation-time entries are stored as the synthetic fields themselves.
			// Any other pick is swapped for the table's field with the same id, and a pick with no
			// such table field is left out. Keys are field ids, so a repeated id takes one slot,
			// and LinkedHashMap insertion order becomes slot order.
			for (Field field : fieldList) {
				if (field.getFieldId() == 1) {
					searchResultMap.put(field.getFieldId(), field);
				} else if (field.getFieldId() == CreateOnField.FIELD_ID) {
					searchResultMap.put(field.getFieldId(), field);
				} else {
					for (Field tableField : mTable.getFields()) {
						if (field.getFieldId() == tableField.getFieldId()) {
							// This sets layout size 3 on the table's own field objects, the same
							// ones initAppFieldMap sizes for the normal layout.
							tableField.getConfiguration().setLayoutSize(3);
							searchResultMap.put(field.getFieldId(), tableField);
						}
					}
				}

			}

		}
	}

	/**
	 * Returns null when there are no layout ids, no table, or no table fields. Otherwise it
	 * collects table fields in layout order. Then, for each index i where the item list holds a
	 * field that equals one already collected, it writes that item field into index i of the
	 * result.
	 */
	private List<Field> getDefaultFieldList(List<Field> mFieldListCopy) {
		List<Field> fieldList = null;
		if (!HBUtils.isEmpty(mLayoutIdList) && mTable != null && !HBUtils.isEmpty(mTable.getFields())) {
			fieldList = new ArrayList<Field>();
			for (Long aLong : mLayoutIdList) {
				for (Field field : mTable.getFields()) {
					if (aLong == field.getFieldId()) {
						fieldList.add(field);
					}
				}
			}
			for (int i = 0; i < mFieldListCopy.size(); i++) {
				Field field = mFieldListCopy.get(i);
				if (fieldList.indexOf(field) != -1) {
					fieldList.set(i, field);
				}
			}
		}

		return fieldList;
	}

	/**
	 * Gives the candidate extra fields for one or two matches: item layout fields other than the
	 * matches, table fields for layout ids not already covered, sorted by layout order, with any
	 * match removed at the end. Callers take only the first one or two entries.
	 */
	private List<Field> filteringList(List<Field> searchResultList, List<Field> mFieldListCopy, List<Field> allFieldsList) {

		int size = searchResultList.size();
		String value = null;
		List<Field> filterFieldList = new ArrayList<Field>();
		switch (size) {
		case 1:
			Field resultField = searchResultList.get(0);
			TextField textField = null;
			NumberField numberField = null;
			CalculationField calculationField = null;
            String searchResultValue = null;
			// searching returns only text, number and calculation fields, so the final else always
			// receives a calculation field.
			if (resultField instanceof TextField) {
				textField = (TextField) resultField;
			} else if (resultField instanceof NumberField) {
				numberField = (NumberField) resultField;
			} else {
				calculationField = (CalculationField) resultField;
			}

			if (textField != null && textField.getValue(0) != null) {
				searchResultValue = textField.getValue(0).getValue();
			}
			if (numberField != null && numberField.getValue(0) != null) {
			    searchResultValue =
				        numberField.getValue(0).getValue();
			}
			if (calculationField != null && calculationField.getValue(0) != null) {
			    searchResultValue =
				        calculationField.getValue(0).getValue();
			}

			int index = mFieldListCopy.indexOf(resultField);
			if (index != -1) {
				for (Field field : mFieldListCopy) {
				}
			}

			// Comparison is by value, so every layout field whose first value equals the matched
			// value is dropped, not only the matched field. Field kinds other than these three are
			// always kept.
			for (Field field : mFieldListCopy) {
				// each field is compared with its own value only
				value = null;
				if (field instanceof TextField) {
					TextField tf = (TextField) field;
					if (tf.getValue(0) != null) {
						value = tf.getValue(0).getValue();
					}
					if (!searchResultValue.equals(value)) {
						filterFieldList.add(field);
					}
				} else  if (field instanceof NumberField) {
					NumberField tf = (NumberField) field;
                    if (tf.getValue(0) != null) {
                        value = tf.getValue(0).getValue();
                    }
                    if (!searchResultValue.equals(value)) {
                        filterFieldList.add(field);
                    }
				} else  if (field instanceof CalculationField) {
					CalculationField tf = (CalculationField) field;
                    if (tf.getValue(0) != null) {
                        value = tf.getValue(0).getValue();
                    }
                    if (!searchResultValue.equals(value)) {
                        filterFieldList.add(field);
				}
				} else {
					filterFieldList.add(field);
				}
			}

			break;
		// With two matches, fields are excluded by equals instead of by value.
		case 2:
			for (Field field : mFieldListCopy) {
				if (!searchResultList.contains(field)) {
					filterFieldList.add(field);
				}
			}
			break;
		default:
			break;
		}



		// Starts from every layout id. When the item has one or two layout fields, the ids they
		// came from are removed, so table fields are added only for the remaining ids. With three
		// or more, every layout id is looked up in allFieldsList.
		List<Long> realLayoutIdList = new ArrayList<Long>(mLayoutIdList);

		List<Long> resultLayoutIdList = new ArrayList<Long>();
		if (mFieldListCopy.size() < 3) {
			switch (mFieldListCopy.size()) {
			case 1:
				// indexOf then get returns the stored id. The field's id must be in mLayoutIdList,
				// which holds because setValue builds mFieldList from those ids.
				resultLayoutIdList.add(mLayoutIdList.get(mLayoutIdList.indexOf(mFieldListCopy.get(0).getFieldId())));
				break;
			case 2:
				for (int i = 0; i < mFieldListCopy.size(); i++) {
					resultLayoutIdList.add(mLayoutIdList.get(mLayoutIdList.indexOf(mFieldListCopy.get(i).getFieldId())));
				}
				break;
			default:
				break;
			}
			realLayoutIdList.removeAll(resultLayoutIdList);
		}

		for (Long id : realLayoutIdList) {
			for (Field field : allFieldsList) {
				if (field.getFieldId() == id) {
					filterFieldList.add(field);
				}
			}
		}

		// Moves the first field found for each layout id to the front, in layout order, and keeps
		// the rest after them. Example: layout [5, 7] and list [7a, 9, 5a] become [5a, 7a, 9].
		if (filterFieldList.size() > 1) {
			List<Field> reOrderField = new ArrayList<Field>();
			for (Long id : mLayoutIdList) {
			    for (Field field : filterFieldList) {
                    if (field.getFieldId() == id) {
                        reOrderField.add(field);
                        break;
                    }
                }
			}
			filterFieldList.removeAll(reOrderField);
			reOrderField.addAll(filterFieldList);
			filterFieldList.clear();
			filterFieldList.addAll(reOrderField);
		}

		// Removes matches by equals, so a matched field never also fills an extra slot.
		List<Field> deletingFieldList = new ArrayList<Field>();
		for (Field field : filterFieldList) {
			if (searchResultList.contains(field)) {
				deletingFieldList.add(field);
			}
		}
		filterFieldList.removeAll(deletingFieldList);
		return filterFieldList;
	}

	/**
	 * Returns, in item-field order, the text, number and calculation fields whose first value
	 * contains the key, using a case-sensitive contains. An empty key returns an empty list, which
	 * sends prepareSearchResultList down its zero-match path.
	 */
	private List<Field> searching(List<Field> fieldList) {
		List<Field> filteredFieldList = new ArrayList<Field>();
		if (!TextUtils.isEmpty(key)) {
			String value = null;
			for (Field field : fieldList) {
				// each field is matched against its own value only
				value = null;
				if (field instanceof TextField) {
					TextField tf = (TextField) field;
					if (tf.getValue(0) != null) {
						value = tf.getValue(0).getValue();
					}
					if (!TextUtils.isEmpty(value) && value.contains(key)) {
						filteredFieldList.add(field);
					}
				} else  if (field instanceof NumberField) {
					NumberField tf = (NumberField) field;
					if (tf.getValue(0) != null) {
						value = tf.getValue(0).getValue();
					}
					if (!TextUtils.isEmpty(value) && value.contains(key)) {
						filteredFieldList.add(field);
					}
				} else  if (field instanceof CalculationField) {
					CalculationField tf = (CalculationField) field;
					if (tf.getValue(0) != null) {
						value = tf.getValue(0).getValue();
					}
					if (!TextUtils.isEmpty(value) && value.contains(key)) {
						filteredFieldList.add(field);
					}
				}
			}

		}
		return filteredFieldList;
	}

	/**
	 * Leaving bulk-delete mode drops every selection. No refresh is triggered here.
	 */
	public void setIsInBulkDeleteStatus(boolean isInBulkDeleteStatus) {
		mIsInBulkDeleteStatus = isInBulkDeleteStatus;
		if (!mIsInBulkDeleteStatus) {
			mIdSelectedItemMap.clear();
		}
	}

	/**
	 * Toggles one item id, and 0 clears all. After the refresh the listener learns whether the
	 * selection covers every wrapper. Example: with 3 wrappers and 2 selected, toggling the third
	 * gives 3 == 3 and reports true.
	 */
	public void setItem(int itemId) {
		if (itemId == 0) {
			mIdSelectedItemMap.clear();
		} else {
			if (mIdSelectedItemMap.containsKey(Integer.valueOf(itemId))) {
				mIdSelectedItemMap.remove(itemId);
			} else {
				mIdSelectedItemMap.put(itemId, null);
			}
		}
		this.notifyDataSetChanged();
		if (onSelectAllListener != null) {
			onSelectAllListener.onSelectAll(mIdSelectedItemMap.size() == mItemWrapperList.size());
		}

	}

	public OnSelectAllListener getOnSelectAllListener() {
		return onSelectAllListener;
	}

	public void setOnSelectAllListener(OnSelectAllListener onSelectAllListener) {
		this.onSelectAllListener = onSelectAllListener;
	}

	/**
	 * Package-visible and may be null; setItem checks before calling it.
	 */
	OnSelectAllListener onSelectAllListener;
	public interface OnSelectAllListener {
		public void onSelectAll(boolean isSelectAll);
	}

	/**
	 * Per-item state rebuilt on every setValue. appFieldMap maps each layout id to its definition
	 * or synthetic field, and mFieldList holds the item's own fields in layout order, only for ids
	 * the item actually has.
	 */
	private class ItemWrapper {
		private Item mItem;
		/** 搜索时使用, 记录要展示的最多 3 个字段 */
		private Map<Long, Field> searchResultMap = new LinkedHashMap<Long, Field>();
		private Map<Long, Field> appFieldMap = new LinkedHashMap<Long, Field>();
		private List<Field> mFieldList = new ArrayList<Field>();
	}

	private Context mContext;
	private final Context context;
	/**
	 * Bumped on each layout or mode change. Each ViewHolder stores the value it was built with,
	 * and getView inflates again any older one.
	 */
	private int mLayoutVersion;
	private int currentLayoutId = 0;

	/**
	 * The context is cast to Activity, so any other context throws, and it is kept as
	 * ItemListActivity only when it is one. Until setTableLayout runs, mIdAppFieldMap is empty, so
	 * normal rows use the zero-slot layout.
	 */
	public ItemListAdapter(Context context, int typeCode) {
		this.context = context;
		mTypeCode = typeCode;
		final Activity activity = (Activity) context;
		if (activity instanceof ItemListActivity) {
			mItemListActivity = (ItemListActivity) activity;
		}
		searchResultFieldList = new ArrayList<Field>();
		res = context.getResources();
		SEARCH_TEXT_COLOR = res.getColor(R.color.highlight_search_color);
		mLayoutVersion = 0;

		mLayoutIdList = new ArrayList<Long>();
		mItemWrapperList = new ArrayList<ItemListAdapter.ItemWrapper>();
		mItemList = new ArrayList<Item>();

		// Same as DEFAULT_TABLE_LAYOUT_LIST for typeCode below 1; otherwise a lone placeholder.
		if (typeCode < 1) {
			mLayoutIdList.add(1L);
			mLayoutIdList.add(CreateOnField.FIELD_ID);
			mLayoutIdList.add(0L);
		} else {
			mLayoutIdList.add(0L);
		}
		mLayoutIdIsValid = new ArrayList<Long>();
		mLayoutIdIsValid.add(1L);
		mLayoutIdIsValid.add(CreateOnField.FIELD_ID);
		mLayoutIdIsValid.add(0L);
		mIdAppFieldMap = new HashMap<Long, Field>();
		mIdSelectedItemMap = new HashMap<Integer, Void>();

	}

	@Override
	public int getCount() {
		// The count comes from the base class; this adapter supplies its list size through
		// getListCount.
		int result = super.getCount();
		return result;
	}

	/**
	 * An item whose fields are null is skipped and gets no wrapper. Any layout id other than 0, 1
	 * or the creation-time id needs mTable to be set.
	 */
	public void setValue(List<Item> data) {
		// Kept so initFieldList can rebuild the wrappers after a layout change.
		mItemList = data;
		mItemWrapperList.clear();
		if (data != null) {
			for (Item item : data) {
				if (item.getFields() == null) {
					continue;
				}

				ItemWrapper itemWrapper = new ItemWrapper();
				itemWrapper.mItem = item;
				List<Field> itemfields = item.getFields();

				Field outerField = null;
				Outer:
				for (Long id : mLayoutIdList) {
					long fieldId = id.longValue();
					if (fieldId == 0) {
						// 占位符不做具体处理
					} else if (fieldId == 1) {
						// When typeCode is 1 or more, no creator entry goes into appFieldMap, so
						// that id never gets bound.
						if (mTypeCode < 1) {
							outerField = new CreateByField().setUserValue(item.getCreatedBy());
							itemWrapper.mFieldList.add(outerField);
							itemWrapper.appFieldMap.put(fieldId, outerField);
						}
						continue Outer;
					} else if (fieldId ==CreateOnField.FIELD_ID) {
						outerField = new CreateOnField().setCreateOn(item.getCreatedOn());
						itemWrapper.mFieldList.add(outerField);
						itemWrapper.appFieldMap.put(fieldId, outerField);
						continue Outer;
					} else {
						// The definition is recorded even when the item lacks the field. The
						// item's own field is added only if present, and the bind step treats a
						// missing one as having no value.
						for (Field field : mTable.getFields()) {
							if (field.getFieldId() == fieldId) {
				                itemWrapper.appFieldMap.put(fieldId, field);
				                break;
					        }
						}
						
						Inner: for (Field field : itemfields) {
							if (field.getFieldId() == fieldId) {
								itemWrapper.mFieldList.add(field);
								break Inner;
							}
						}
					}
				}
				mItemWrapperList.add(itemWrapper);
			}

			// Search picks need the finished wrappers, so they are computed after the loop.
			if(inSearchMode){
				prepareSearchResultList();
			}
		}

	}

	@Override
	public Item getItem(int position) {
		// The base class's extra position has no item.
		return isMorePosition(position) ? null : mItemWrapperList.get(position).mItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isMorePosition(position)) {
			return getMoreView(position, convertView, parent);
		}

		ViewHolder holder = null;
		// Search rows always use the three-slot layout. A recycled view built before the last
		// layout or mode change is inflated again.
		if (inSearchMode) {
			// A recycled view's tag is always the ViewHolder set below; only its version decides
			// reuse.
			if (convertView == null || ((ViewHolder) convertView.getTag()).mLayoutVersion < mLayoutVersion) {
				currentLayoutId = LAYOUT_ARRAY[3];
				convertView = View.inflate(context, currentLayoutId, null);
				holder = new ViewHolder(mLayoutVersion, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null || ((ViewHolder) convertView.getTag()).mLayoutVersion < mLayoutVersion) {
				// 决定加载何种布局
				currentLayoutId = LAYOUT_ARRAY[mIdAppFieldMap.size()];
				if (inSearchMode) {
					currentLayoutId = LAYOUT_ARRAY[3];
				}

				convertView = View.inflate(context, currentLayoutId, null);
				holder = new ViewHolder(mLayoutVersion, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}

		// Binding runs on every call, whether the view is new or reused.
		onCreateItemData(convertView, position, holder);
		return convertView;
	}

	/**
	 * Fills a row from its wrapper: selection look, title, comment count, slot category state,
	 * then slot contents from either the search picks or the layout fields.
	 */
	private void onCreateItemData(View view, int position, ViewHolder holder) {
		if (mItemWrapperList.size() == 0) {
			return;
		}
		ItemWrapper itemWrapper = mItemWrapperList.get(position);
		Item item = itemWrapper.mItem;
		int itemId = itemWrapper.mItem.getItemId();

		/** 当处于批量删除状态时 */
		if (mIsInBulkDeleteStatus) {
			// In bulk-delete mode the card starts 56dp from the left and extends 46dp past the
			// right edge; otherwise it has 10dp on each side.
			mLayoutParams.setMargins(HBUtils.dipToPx(56), HBUtils.dipToPx(5), -HBUtils.dipToPx(46), HBUtils.dipToPx(5));
		} else {
			mLayoutParams.setMargins(HBUtils.dipToPx(10), HBUtils.dipToPx(5), HBUtils.dipToPx(10), HBUtils.dipToPx(5));
		}
		holder.mCardContainer.setLayoutParams(mLayoutParams);

		// Background, check glyph and check colour all follow whether the item id is selected. The
		// glyphs are icon-font code points shown with the typeface set in ViewHolder.
		holder.mCardContainer.setBackgroundResource(mIdSelectedItemMap.containsKey(itemId) 
		        ? R.drawable.bg_selector_corner_gray_to_white
				: R.drawable.bg_selector_white_to_eee);
		holder.mTvCheckBox.setText(Html.fromHtml(mIdSelectedItemMap.containsKey(itemId) 
		        ? "&#xe637" : "&#xe636"));
		holder.mTvCheckBox.setTextColor(res.getColor(mIdSelectedItemMap.containsKey(itemId) 
		    ? R.color.green_2DAF5A
				: R.color.gray_707070));

		/** for item title */

		String title = item.getTitle();
		// The title is highlighted only when it contains the key; an empty title falls back to the
		// no_title string.
		if (inSearchMode) {
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(key) && title.contains(key)) {
				SpannableStringBuilder highlightBuilder = HBUtils.getHighlightBuilder(title, key, SEARCH_TEXT_COLOR);
				holder.mTvTitle.setText(highlightBuilder);
			} else {
				holder.mTvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.no_title) : title);
			}
		} else {
			holder.mTvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.no_title) : title);
		}
		/** for commnet count  */
		if (itemWrapper.mItem.getCommentNumber() == 0) {
			holder.mTvCommentCount.setVisibility(View.GONE);
			holder.mTvIcon.setVisibility(View.GONE);
		} else {
			holder.mTvCommentCount.setVisibility(View.VISIBLE);
			holder.mTvIcon.setVisibility(View.VISIBLE);
			holder.mTvCommentCount.setText(String.valueOf(itemWrapper.mItem.getCommentNumber()));
		}

		/** for 3 holder item  */
		if (inSearchMode) {
			// Search slots follow searchResultMap insertion order, and each slot's refresh
			// receives whether its field is a category. Normal slots receive that flag from the
			// definition for their layout id.
			List<Field> slotFields = new ArrayList<Field>(itemWrapper.searchResultMap.values());
			for (Map.Entry<Integer, RichListItemViewHolder> entry : holder.mDefaultIdHolderMap.entrySet()) {
				int slot = entry.getKey();
				entry.getValue().refresh(slot < slotFields.size() && slotFields.get(slot) instanceof CategoryField);
			}
		} else {
			for (Map.Entry<Long, RichListItemViewHolder> entry : holder.mIdHolderMap.entrySet()) {
				if (mIdAppFieldMap.get(entry.getKey()) != null) {
					if (entry.getValue() != null) {
						entry.getValue().refresh(mIdAppFieldMap.get(entry.getKey()) instanceof CategoryField);
					}
				}
			}
		}

		if (inSearchMode) {
			int index = 0;
			// A matched field outside the list layout takes its value from the item's own fields.
			List<Field> valueFields = new ArrayList<Field>(itemWrapper.mFieldList);
			valueFields.addAll(itemWrapper.mItem.getFields());

			// Each picked field fills the next slot in insertion order, and index counts the slots
			// used.
			for (Long resultFieldId : itemWrapper.searchResultMap.keySet()) {
				long fieldId = resultFieldId.longValue();
				boolean hasView = false;
				RichListItemViewHolder richListItemViewHolder = holder.mDefaultIdHolderMap.get(index);
				Field viewField = null;
				for (Field field : valueFields) {
					if (field.getFieldId() == fieldId) {
						viewField = field;
						hasView = true;
						break;
					}
				}
				richListItemViewHolder.mTvIcon.setVisibility(View.VISIBLE);
				richListItemViewHolder.mTvTitle.setVisibility(View.VISIBLE);
				// When a value exists, the picked field's configuration renders it, with the row
				// definition as extra configuration or null when the field is not in the row
				// layout. The slot background is then highlighted if the rendered text contains
				// the key.
				if (hasView) {
					richListItemViewHolder.mTvContent.setTextColor(context.getResources().getColor(R.color.gray_616161));
					List<AbstractValue> pushables = (List<AbstractValue>) viewField.getPushables();
					richListItemViewHolder.mTvContent.setTag(viewField.getFieldId());
					Field field = itemWrapper.appFieldMap.get(viewField.getFieldId());
					if (field == null) {
						itemWrapper.searchResultMap.get(resultFieldId).getConfiguration().setView(null, pushables, richListItemViewHolder);
					} else {
						itemWrapper.searchResultMap.get(resultFieldId).getConfiguration().setView(itemWrapper.appFieldMap.get(viewField.getFieldId()).getConfiguration(), pushables, richListItemViewHolder);
					}
					String text = richListItemViewHolder.mTvContent.getText().toString();
					if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(key) && text.contains(key)) {
						richListItemViewHolder.mDefaultContainer.setBackgroundColor(SEARCH_TEXT_COLOR);
					} else {
						richListItemViewHolder.mDefaultContainer.setBackgroundColor(Color.TRANSPARENT);
					}

					itemWrapper.searchResultMap.get(resultFieldId).initTitle(context, richListItemViewHolder);
				} else {
				    itemWrapper.searchResultMap.get(resultFieldId).initTitle(context, richListItemViewHolder);
					richListItemViewHolder.mTvContent.setText(context.getString(R.string.rich_list_item_empty_value));
					richListItemViewHolder.mTvContent.setTextColor(context.getResources().getColor(R.color.grey_DCDCDC));
					richListItemViewHolder.mCategoryContainer.setVisibility(View.GONE);
					richListItemViewHolder.mDefaultContainer.setVisibility(View.VISIBLE);
				}

				index++;
			}

			// Remaining slots are reset to an empty, titleless state because a recycled view still
			// holds the previous row's content.
			for (int i = index; i < 3; i++) {
				RichListItemViewHolder richListItemViewHolder = holder.mDefaultIdHolderMap.get(i);
				richListItemViewHolder.mTvIcon.setVisibility(View.GONE);
				richListItemViewHolder.mTvTitle.setVisibility(View.GONE);
				richListItemViewHolder.mTvContent.setTextColor(context.getResources().getColor(R.color.gray_616161));
				richListItemViewHolder.mTvContent.setText(context.getString(R.string.rich_list_item_empty_value));
				richListItemViewHolder.mCategoryContainer.setVisibility(View.GONE);
				richListItemViewHolder.mDefaultContainer.setVisibility(View.VISIBLE);
			}
		} else {
			HBDebug.v("jeff", "onCreateItemData position:" + position + " fieldSize:" + itemWrapper.mFieldList.size());
			HBDebug.v("jeff", "onCreateItemData position:" + position + " appFieldMap:" + itemWrapper.appFieldMap.size());
			// Walks the wrapper's layout ids. Ids without a slot in this holder, or with a null
			// holder, are skipped.
			for (Long key : itemWrapper.appFieldMap.keySet()) {
				long fieldId = key.longValue();
				boolean hasView = false;
				Field viewField = null;
				for (Field field : itemWrapper.mFieldList) {
					if (field.getFieldId() == fieldId) {
						hasView = true;
						viewField = field;
						break;
					}
				}
				HBDebug.v("jeff", "onCreateItemData fieldId:" + fieldId + " " + JsonParser.toJson(itemWrapper.appFieldMap.get(fieldId)));

				RichListItemViewHolder richListItemViewHolder = holder.mIdHolderMap.get(fieldId);
				if (richListItemViewHolder == null) {
					continue;
				}
				itemWrapper.appFieldMap.get(fieldId).initTitle(context, richListItemViewHolder);
				if (hasView) {
					richListItemViewHolder.mTvContent.setTextColor(context.getResources().getColor(R.color.gray_616161));
					List<AbstractValue> pushables = (List<AbstractValue>) viewField.getPushables();
					
					// Rendering needs the definition and its configuration for this id; without
					// them the slot keeps only its title.
					if (mIdAppFieldMap.get(viewField.getFieldId()) == null 
					        || mIdAppFieldMap.get(viewField.getFieldId()).getConfiguration() == null
					        || richListItemViewHolder == null) {
					    //users may delete the relative field in holder
                    } else {
                        Field field = itemWrapper.appFieldMap.get(viewField.getFieldId());
                        if (field == null) {
                            mIdAppFieldMap.get(viewField.getFieldId()).getConfiguration().setView(null, pushables, richListItemViewHolder);
                        } else {
                            mIdAppFieldMap.get(viewField.getFieldId()).getConfiguration().setView(itemWrapper.appFieldMap.get(viewField.getFieldId()).getConfiguration(), pushables, richListItemViewHolder);
                        }
                    }
					
				} else {
				    // Without a value, and only when typeCode is below 1, a field the item's
				    // permissions don't allow viewing has its icon, title and content greyed.
				    if (mTypeCode < 1) {
                        if (!itemWrapper.mItem.getPermissionFieldIds().getAllowViewFieldIds().contains(fieldId)) {
                            richListItemViewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.grey_DCDCDC));
                            richListItemViewHolder.mTvTitle.setTextColor(context.getResources().getColor(R.color.grey_DCDCDC));
                            richListItemViewHolder.mTvContent.setTextColor(context.getResources().getColor(R.color.grey_DCDCDC));
                        }
                    }
				}

			}

		}
	}

	/**
	 * Selects every wrapped item id or clears them all. The select-all listener is not called
	 * here.
	 */
	public void setIsSelectAll(boolean isSelectAll) {
		if (isSelectAll) {
			for (ItemWrapper itemWrapper : mItemWrapperList) {
				mIdSelectedItemMap.put(itemWrapper.mItem.getItemId(), null);
			}
		} else {
			mIdSelectedItemMap.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getListCount() {
		// Items skipped for null fields are not counted.
		return mItemWrapperList.size();
	}

	/**
	 * Built once per inflated row and tagged onto it, recording the layout version and search mode
	 * in force at that moment.
	 */
	class ViewHolder {
		RichListItemViewHolder[] mHolderArray = new RichListItemViewHolder[3];
		int[] containerArray = new int[] { R.id.field_container0, R.id.field_container1, R.id.field_container2 };
		/**
		 * Normal mode: layout id to slot. Search mode: slot index 0 to 2 to slot.
		 */
		Map<Long, RichListItemViewHolder> mIdHolderMap;
		Map<Integer, RichListItemViewHolder> mDefaultIdHolderMap;

		View mCardContainer;
		TextView mTvTitle;
		TextView mTvCheckBox;
		TextView mTvIcon;
		TextView mTvCommentCount;
		int mLayoutVersion = 0;

		public ViewHolder(int layoutVersion, View view) {
			int index = 0;
			mLayoutVersion = layoutVersion;
			mIdHolderMap = new HashMap<Long, RichListItemViewHolder>();
			mDefaultIdHolderMap = new HashMap<Integer, RichListItemViewHolder>();
			if (inSearchMode) {
				// Search rows always wrap all three containers.
				for (int i = 0; i < containerArray.length; i++) {
					mHolderArray[i] = new RichListItemViewHolder(context, view.findViewById(containerArray[i]));
					mDefaultIdHolderMap.put(i, mHolderArray[i]);
				}
			} else {
				// Each non-placeholder resolved id takes the next container in order. If the
				// inflated layout lacks that container, a null holder is mapped, which
				// onCreateItemData skips.
				for (Long id : mLayoutIdList) {
					if (id != 0 && mLayoutIdIsValid.contains(id)) {
						View holderView = view.findViewById(containerArray[index]);
						if (holderView != null) {
							mHolderArray[index] = new RichListItemViewHolder(context, holderView);
							if (mIdAppFieldMap.get(id) != null) {
								mIdAppFieldMap.get(id).initTitle(context, mHolderArray[index]);
							} 
						}
						mIdHolderMap.put(id, mHolderArray[index]);
						index++;
					}
				}
			}
			mCardContainer = view.findViewById(R.id.card_container);
			mTvCheckBox = (TextView) view.findViewById(R.id.tv_check);
			// The check mark and comment icon are icon-font glyphs, so they need the app's common
			// typeface.
			mTvCheckBox.setTypeface(App.getInstance().getCommnonTypeface());
			mTvTitle = (TextView) view.findViewById(R.id.tv_title);
			mTvIcon = (TextView) view.findViewById(R.id.tv_icon);
			mTvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
			mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
			mTvIcon.setText(Html.fromHtml("&#xe613"));
		}
	}

	/**
	 * mTable must be set first, because both branches write its layout.
	 */
	public void setTableLayout(List<List<Long>> appLayoutList) {
		mAppLayout = appLayoutList;
		if (appLayoutList != null) {
			mTable.setLayout(appLayoutList);
			initFieldList();
		} else {
		    List<Long> defaultLayoutList = new ArrayList<Long>(DEFAULT_TABLE_LAYOUT_LIST);
		    if (mTypeCode > 0) {
		        defaultLayoutList.clear();
		        defaultLayoutList.add((long) 0);
		    }
			List<List<Long>> defaultAppLayout = new ArrayList<List<Long>>(1);
			defaultAppLayout.add(defaultLayoutList);
			mTable.setLayout(defaultAppLayout);
			initFieldList();
		}
	}

	/**
	 * Null after the default layout was applied.
	 */
	public List<List<Long>> getAppLayout() {
		return mAppLayout;
	}

	public void setTable(Table table) {
		mTable = table;
	}

	public Map<Integer, Void> getIdSelectedItemMap() {
		return mIdSelectedItemMap;
	}

	/**
	 * Takes the first layout row as the id list and bumps the version so every row is inflated
	 * again. The definitions and wrappers are then rebuilt from the stored items, so both follow
	 * the new list.
	 */
	private void initFieldList() {
		if (mTable != null && mTable.getLayout() != null && mTable.getLayout().size() > 0) {
			mLayoutIdList = mTable.getLayout().get(0);
			mLayoutVersion++;
		}
		initAppFieldMap();
		setValue(mItemList);
	}

	/**
	 * Resolves each layout id: placeholders are skipped; id 1 becomes a creator field built from a
	 * new User copied from the table's creator, or is skipped when the table has none; the
	 * creation-time id becomes a synthetic field carrying the table's creation time; other ids
	 * take the matching table field, or are skipped if none matches.
	 */
	private void initAppFieldMap() {
		Field field;
		mIdAppFieldMap.clear();
		mLayoutIdIsValid.clear();
		Outer: for (Long id : mLayoutIdList) {
			field = null;
			if (id == 0) {
				continue;
			}
			if (id == 1) {
				if (mTable.getCreatedBy() != null) {
					User user = new User();
					user.setUserId(mTable.getCreatedBy().getUserId());
					user.setName(mTable.getCreatedBy().getName());
					user.setAvatar(mTable.getCreatedBy().getAvatar());
					field = new CreateByField().setUserValue(user);
				} else {
					continue Outer;
				}
			} else if (id ==CreateOnField.FIELD_ID) {
				field = new CreateOnField().setCreateOn(mTable.getCreatedOn());
			} else {
				for (Field appField : mTable.getFields()) {
					if (appField.getFieldId() == id) {
						field = appField;
						break;
					}
				}
			}

			if (field != null) {
				mLayoutIdIsValid.add(field.getFieldId());
				mIdAppFieldMap.put(field.getFieldId(), field);
			}
		}

		// Every resolved field's layout size becomes the resolved count. Example: two resolved
		// fields each get size 2, matching LAYOUT_ARRAY[2].
		Iterator<Map.Entry<Long, Field>> iterator = mIdAppFieldMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Field> entry = iterator.next();
			if (entry.getValue().getConfiguration() != null) {
			    entry.getValue().getConfiguration().setLayoutSize(mIdAppFieldMap.size());
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two view types are reported; getItemViewType is not defined in this class.
		return 2;
	}

}

/*
 * Backs a two-group list: a header row, the relate entries, a second header, then the search
 * entries. getListCount adds two header rows to both list sizes, and getItem and getView both map
 * a list position onto a group and index by subtracting the header offsets in the same order. The
 * set methods replace a list only when given a non-empty one, while the add, remove and clear
 * methods change the lists directly. Positions the base class reports as more positions are handed
 * to its getMoreView instead.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;

import java.util.ArrayList;
import java.util.List;

public class ViewFilterSearchRelateAppAdapter extends MoreBaseAdapter{

	/**
	 * Shown in the second group, below the second header; the getter returns this same list, so
	 * changes made through it show on the next redraw.
	 */
	private final List<AppValueRelationshipValue> mSearchValues = new ArrayList<AppValueRelationshipValue>() ;
	/**
	 * Shown in the first group, directly under the first header; its size also fixes where the
	 * second header sits.
	 */
	private final List<AppValueRelationshipValue> mRelateList = new ArrayList<AppValueRelationshipValue>() ; 
	private Context mContext ; 
	
	public ViewFilterSearchRelateAppAdapter(Context context) {  
		this.mContext = context ;
	}
	
	public void setRelateValues(List<AppValueRelationshipValue> values){
		// Null or empty input leaves the current entries in place rather than clearing them.
		if(values == null || values.size() == 0){
			return ;
		}
		clearRelateValues() ;
		addRelateValues(values) ;
	}
	
	public void setSearchValues(List<AppValueRelationshipValue> values){
		if(values == null || values.size() == 0){
			return ;
		}
		clearSearchValues() ;
		addSearchValues(values) ;
	}
	public List<AppValueRelationshipValue> getmRelateList() {
		return mRelateList;
	}
	
	public List<AppValueRelationshipValue> getmSearchValues() {
		return mSearchValues;
	}
	public void addSearchValues(List<AppValueRelationshipValue> values){
		mSearchValues.addAll(values) ;
	}
	public AppValueRelationshipValue removeSearchValue(int index){
		return mSearchValues.remove(index) ;
	}
	public void addRelateValues(List<AppValueRelationshipValue> values){
		mRelateList.addAll(values) ;
	}
	public void addRelateValue(AppValueRelationshipValue value){
		// Inserts at index 0, so the newest relate entry shows first under its header, whereas
		// addSearchValue appends at the end.
		mRelateList.add(0, value) ;
	}
	
	public void addSearchValue(AppValueRelationshipValue value){
		mSearchValues.add(value) ;
	}
	public AppValueRelationshipValue removeRelateValue(int index){
		return mRelateList.remove(index) ;
	}
	
	public void clearSearchValues(){
		mSearchValues.clear() ;
	}
	private void clearRelateValues(){
		mRelateList.clear() ;
	}
	
	@Override
	public int getListCount() {
		// The extra two are the header rows, for example 2 relate and 3 search entries give 7
		// rows.
		return mSearchValues.size() + mRelateList.size() + 2;
	}

	@Override
	public AppValueRelationshipValue getItem(int position) {
		AppValueRelationshipValue info = null ;
		// position 0 and mRelateList.size() + 1 are the two group headers
		if(position == 0 || position == mRelateList.size() + 1){
			return info ;
		}
		// With 2 relate entries, position 4 becomes 3 here, fails the relate check, drops to 2 for
		// the second header and maps to search index 2 - 2 = 0.
		position =  position - 1 ;
		if(mRelateList.size() > position){
			info = mRelateList.get(position) ;
		} else {
			position = position - 1 ;
			if(position < getListCount()){
				info = mSearchValues.get( position - mRelateList.size()) ;
			}
		}
	
		return info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isMorePosition(position) == true){
			return getMoreView(position, convertView, parent) ;
		}
		
		ViewHolder holder = new ViewHolder() ;
		// These are the same header positions for which getItem returns null.
		if(position == 0 || position == mRelateList.size() + 1){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_relate_app_group, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.view_filter_relate_app_group_title) ;
			holder.lineView = convertView.findViewById(R.id.view_filter_relate_app_group_top_line) ;
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_relate_app_item, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.view_filter_relate_app_title) ;
			holder.iconTextView = (TextView) convertView.findViewById(R.id.view_filter_relate_app_selected) ;
			holder.iconTextView.setTypeface(App.getInstance().getCommnonTypeface()) ;
			holder.lineView = convertView.findViewById(R.id.view_filter_category_line) ;
		}
		
		convertView.setTag(holder) ;
	
		// When there are no relate entries, position 1 is the second header, so its top line is
		// hidden as well.
		if( position == 1 && mRelateList.size() <= 1){
			holder.lineView.setVisibility(View.GONE) ;
		} else{
			holder.lineView.setVisibility(View.VISIBLE)  ;
		}
		
		if(position == 0 ){
			Resources res = mContext.getResources() ;
			// The relate header shows the relate entry count, formatted into the string resource.
			holder.titleTextView.setText(String.format(res.getString(R.string.relate_app),mRelateList.size())) ;
		} else if(position == mRelateList.size() + 1){
			holder.titleTextView.setText(mContext.getString(R.string.recommend_field)) ;
		} else {
			position = position - 1 ;
			if(position < mRelateList.size()){
				AppValueRelationshipValue info = mRelateList.get(position) ;
				holder.titleTextView.setText(info.getTitle()) ;
				holder.iconTextView.setText(Html.fromHtml("&#xe606")) ;
			} else {
				position = position - 1 ;
				// This removes the second header and the relate group, leaving the index into the
				// search list; the first search row hides its line.
				position = position - mRelateList.size() ;
				if(position == 0){
					holder.lineView.setVisibility(View.GONE) ;
				} else {
					holder.lineView.setVisibility(View.VISIBLE)  ;
				}
				holder.iconTextView.setText(Html.fromHtml("&#xe61d")) ;
				holder.titleTextView.setText(mSearchValues.get(position).getTitle()) ;
			}
			
		}
		
	
		return convertView;
	}
	
	/**
	 * Stored as the row's tag; lineView comes from a different layout id for header rows and entry
	 * rows.
	 */
	class ViewHolder{
		public TextView titleTextView ; 
		public TextView iconTextView ;
		public View lineView ;
	}

}

/*
 * Card showing a title, a comment count, an icon glyph and a horizontal row of field cells
 * separated by thin dividers. refreshView rebuilds the row from a field list, skipping fields with
 * id 0, and records each cell's view holder by field id in a map. setFieldValue then uses that map
 * to hand each field's configuration data to the matching holder, so refreshView must run first
 * for the fields being filled.
 */
package com.bratelin.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.AbstractConfiguration;
import com.jalsalio.sdk.domain.field.configuration.CategoryConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomRichListItemCardView extends LinearLayout {
    private Context mContext;
    /**
     * Holders keyed by field id and filled by addViewAndDivider. refreshView adds or replaces
     * entries but never removes them.
     */
    private Map<Long, RichListItemViewHolder> mHolderList;
    private LinearLayout mContainer;
    private TextView mTvTitle;
    private TextView mTvCommentNumber;
    private TextView mTvIcon;


    public CustomRichListItemCardView(Context context) {
        this(context, null);
    }

    public CustomRichListItemCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRichListItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        mHolderList = new HashMap<>();
        View.inflate(context, R.layout.custom_rich_list_item_card_view, this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvCommentNumber = (TextView) findViewById(R.id.tv_comment_count);
        mTvIcon = (TextView) findViewById(R.id.tv_icon);
        mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
        mTvIcon.setText(Html.fromHtml("&#xe613"));
        mContainer = (LinearLayout) findViewById(R.id.content_container);
    }

    public void setFieldValue(List<Field> layoutFieldList, Map<Long, AbstractConfiguration> mConfigList){
        for(Map.Entry<Long, RichListItemViewHolder> entry : mHolderList.entrySet()){
            // Every recorded holder is refreshed first and told whether its field's configuration
            // is a CategoryConfiguration; an id with no configuration counts as not being one.
            entry.getValue().refresh(mConfigList.get(entry.getKey()) instanceof CategoryConfiguration);
        }
        for(Field field : layoutFieldList){
            if(field.getFieldId() == 0){
                continue;
            }
            // Each nonzero field id needs an entry in the configuration map, since setView is
            // called on it directly. The holder may be null if refreshView never added that field.
            AbstractConfiguration configuration = mConfigList.get(field.getFieldId());
            RichListItemViewHolder itemViewHolder = mHolderList.get(field.getFieldId());
            configuration.setView(field.getConfiguration(), (List) field.getPushables(), itemViewHolder);
        }
    }

    public void refreshView(List<Field> fieldList){
        if(mContainer.getChildCount()>0)
            mContainer.removeAllViews();
        mContainer.setVisibility(VISIBLE);
        int count=0;
        for(Field field : fieldList){
            if(field.getFieldId()==0)
                continue;
            // count tracks only the cells actually added, so a list holding only id-0 fields
            // counts as empty.
            ++ count;
            RichListItemViewHolder holder = field.getFieldViewHolder(mContext);
            addViewAndDivider(holder, field);
        }
        // hide the container when empty, otherwise drop the trailing divider
        switch (count){
            case 0:
                mContainer.setVisibility(GONE);
                break;
            default:
                // Children alternate cell and divider, so the last child is always a divider.
                // Three fields give six children, and removing index 5 leaves five.
                mContainer.removeViewAt(mContainer.getChildCount()-1);
                break;
        }
    }

    private void addViewAndDivider(RichListItemViewHolder holder,Field field){
        holder.mRootView.setLayoutParams(getWeightLayoutParams(1));
        mContainer.addView(holder.mRootView);
        mContainer.addView(getDividerView());
        mHolderList.put(field.getFieldId(), holder);
    }

    private LinearLayout.LayoutParams getWeightLayoutParams(int weight){
        // Zero width with weight 1 makes every cell take an equal share of the row's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
        layoutParams.weight = weight;
        return layoutParams;
    }

    private View getDividerView(){
        View view = new View(mContext);
        // One pixel wide and as tall as the row, with 8dp margins converted to pixels on every
        // side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1,LayoutParams.MATCH_PARENT);
        int margin = HBUtils.dipToPx(8f);
        layoutParams.setMargins(margin,margin,margin,margin);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.color.dividing_line_light);
        return view;
    }

    public void setTitle(String title, int commentNumber){
        this.mTvTitle.setText(title);
        this.mTvCommentNumber.setText(String.valueOf(commentNumber));
    }
}

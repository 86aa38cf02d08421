/*
 * Lists OrderByField entries for choosing one sort field and direction. The adapter handles clicks
 * on each row's ascending and descending icons, which are tagged with the field id. A single
 * OrderByBean holds the choice: a click writes the field and sort key into it and rebinds. Binding
 * then marks the icons of the row whose id equals the bean's field. getSelectedOrderByBean returns
 * that same bean for the caller to read.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.OrderByField;
import com.bratelin.model2.OrderField;
import com.bratelin.model2.TableShare;
import com.bratelin.view.SingleItemContainer;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class ChoseTableShareFieldOrderAdapter extends CommonAdapter<OrderByField> implements View.OnClickListener {
    /**
     * Starts as an empty bean so clicks can write into it before setSelectedField is called. A
     * null bean makes binding skip all selection marking.
     */
    TableShare.OrderByBean orderByBean = new TableShare.OrderByBean();

    public ChoseTableShareFieldOrderAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void convertView(ViewHolder helper, OrderByField item, int position) {
        SingleItemContainer singleItemContainer = (SingleItemContainer) helper.getView(R.id.single_item_container);
        singleItemContainer.setTitle(item.getName());
        // 1 = top, 2 = middle, 3 = bottom
        if (position == 0) {
            singleItemContainer.setLocation(1);
        } else if (position == getCount() - 1) {
            singleItemContainer.setLocation(3);
        } else {
            singleItemContainer.setLocation(2);
        }
        CommonIconTextView iconAsc = ((CommonIconTextView) helper.getView(R.id.icon_asc));
        // The field id is stored as a string so onClick can copy the tag straight into the bean,
        // and binding can compare it with the bean's string field.
        iconAsc.setTag(String.valueOf(item.getFieldId()));
        iconAsc.setOnClickListener(this);
        // The icon depends only on the field type: date and category share one pair of icons, text
        // has its own pair, and every other type falls to the default pair.
        switch (item.getType()) {

            case text:
                iconAsc.setIcon("&#x" + getString(R.string.icon_word_sort_asc));
                break;
            case date:
            case category:
                iconAsc.setIcon("&#x" + getString(R.string.icon_word_number_asc));
                break;
            default:
                iconAsc.setIcon("&#x" + getString(R.string.icon_word_other_asc));
                break;
        }

        CommonIconTextView iconDesc = ((CommonIconTextView) helper.getView(R.id.icon_desc));
        iconDesc.setTag(String.valueOf(item.getFieldId()));
        switch (item.getType()) {

            case text:
                iconDesc.setIcon("&#x" + getString(R.string.icon_word_sort_desc));
                break;
            case date:
            case category:
                iconDesc.setIcon("&#x" + getString(R.string.icon_word_number_desc));
                break;
            default:
                iconDesc.setIcon("&#x" + getString(R.string.icon_word_other_desc));
                break;
        }

        iconDesc.setOnClickListener(this);
        // Only the row whose id matches the bean gets a selected icon. Every other row clears both
        // icons, which undoes a selection that a recycled view kept.
        if (orderByBean != null) {
            if (String.valueOf(item.getFieldId()).equals(orderByBean.getField())) {
                OrderField.Order order = OrderField.Order.DESC;
                // The DESC default is overwritten at once, so the direction comes entirely from
                // getOrder on the stored sort key.
                order = OrderField.Order.getOrder(orderByBean.getSort());
                switch (order) {
                    case ASC:
                        iconAsc.setSelected(true);
                        iconDesc.setSelected(false);
                        break;
                    case DESC:
                        iconDesc.setSelected(true);
                        iconAsc.setSelected(false);
                        break;
                }

            } else {
                iconDesc.setSelected(false);
                iconAsc.setSelected(false);
            }
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_field_order;
    }

    public TableShare.OrderByBean getSelectedOrderByBean() {
        return orderByBean;
    }

    /**
     * Replaces the bean by reference, so later clicks write into the caller's object. This setter
     * does not rebind.
     */
    public void setSelectedField(TableShare.OrderByBean orderByBean) {
        this.orderByBean = orderByBean;
    }

    @Override
    public void onClick(View v) {
        String fieldId = (String) v.getTag();

        orderByBean.setField(fieldId);
        switch (v.getId()) {
            case R.id.icon_desc:
                // Selecting v is only immediate feedback. notifyDataSetChanged below rebinds every
                // row from the bean, which clears the opposite icon and any other field's icons.
                v.setSelected(true);
                orderByBean.setSort(OrderField.Order.DESC.getKey());
                break;
            case R.id.icon_asc:
                v.setSelected(true);
                orderByBean.setSort(OrderField.Order.ASC.getKey());
                break;
        }
        notifyDataSetChanged();
    }
}

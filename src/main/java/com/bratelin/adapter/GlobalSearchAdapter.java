/*
 * Lists global search results, each with a title, a creator and last-updater line, a creation
 * time, and a fixed glyph on the right. Search highlight markup in these fields is rewritten from
 * em tags to B tags before Html.fromHtml renders it, so matched words appear in bold. Rows are
 * reused through a ViewHolder kept in the row's tag.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Search;

import java.util.ArrayList;

public class GlobalSearchAdapter extends BaseAdapter {

    private ArrayList<Search> searchList = new ArrayList<Search>();
    private Context mContext;

    private final String emStart = "<em hb_highlight=\"1\">";

    private final String emEnd = "</em>";

    /**
     * A null list leaves the adapter empty. A non-null list is kept as-is and used directly for
     * every count and row.
     */
    public GlobalSearchAdapter(Context context, ArrayList<Search> list) {
        this.mContext = context;
        if (list != null) {
            searchList = list;
        }
    }



    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_global_search_layout, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.global_search_name);
            holder.desc1 = (TextView) convertView
                    .findViewById(R.id.global_search_desc1);
            holder.desc2 = (TextView) convertView
                    .findViewById(R.id.global_search_desc2);
            holder.right = (TextView) convertView
                    .findViewById(R.id.global_search_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The typeface and glyph are set on every bind, even though they never vary between rows.
        holder.right.setTypeface(App.getInstance().getCommnonTypeface());
        holder.right.setText(Html.fromHtml("&#xe66d"));
        Item item = searchList.get(position).getData();
        // Rows with null data show empty text.
        if (item != null) {

            // Replacing only the "<em" prefix keeps the tag's attributes. For example, '<em
            // hb_highlight="1">x</em>' becomes '<B hb_highlight="1">x</B>', which Html.fromHtml
            // shows as bold x. The title and the creator must be non-null here.
            String title = item.getTitle().replaceAll("<em", "<B").replaceAll("</em>", "</B>");
            // 设置标题
            holder.name.setText(Html.fromHtml(title));

            // 设置创建人
            String createBy = item.getCreatedBy().getName().replaceAll("<em", "<B").replaceAll("</em>", "</B>");
            // With no modifier, the creator's name is also shown as the last updater.
            if (item.getModifiedBy() != null) {
                // 最后更新人
                String modifiedBy = item.getModifiedBy().getName().replaceAll("<em", "<B").replaceAll("</em>", "</B>");
                holder.desc1.setText(Html.fromHtml("创建人：" + createBy + "\t\t最后更新人：" + modifiedBy));
            } else {
                holder.desc1.setText(Html.fromHtml("创建人：" + createBy + "\t\t最后更新人：" + createBy));
            }


            // 时间
            holder.desc2.setText(Html.fromHtml(item.getCreatedOn()));
        } else {
            // All three texts are cleared because the row may be a recycled one that still shows
            // another result.
            holder.name.setText("");
            holder.desc1.setText("");
            holder.desc2.setText("");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView desc1;
        TextView desc2;
        TextView right;
    }
}

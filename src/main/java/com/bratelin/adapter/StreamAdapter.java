/*
 * Binds a space activity stream into a list whose sticky headers group entries by local calendar
 * day. convertView fills each row with a title, optional comment text, a time, an app badge and an
 * avatar. getHeaderId groups rows by the day their creation time falls on, and getHeaderText
 * labels that day as today, yesterday or a month and day. All date formatting goes through one
 * shared SimpleDateFormat and one shared Date, which are changed on every call.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceStream;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StreamAdapter extends CommonAdapter<SpaceStream> implements StickyListHeadersAdapter {

    private static final String TAG = StreamAdapter.class.getSimpleName() + " --- ";
    /**
     * A single formatter reused for every pattern. getSimpleDateFormat changes its pattern on each
     * call, so each result must be used before the next call.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private Date mDate;

    private LayoutInflater mLayoutInflater;

    public StreamAdapter(Context context) {
        super(context);

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_space_stream_item;
    }

    /**
     * Rows are recycled, so every branch below sets the visibility and text it needs instead of
     * relying on defaults.
     */
    @Override
    public void convertView(ViewHolder holder, SpaceStream item, int position) {
        holder.setText(R.id.tv_text, item.getTitle());

        if ("comment_created".equals(item.getObjectAction())) {
            // For comment events the content list must not be null, since its size is read
            // straight away.
            List<String> contentList = item.getContent();
            int contentSize = contentList.size();
            if (contentSize == 0) {
                holder.getView(R.id.tv_content).setVisibility(View.GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                // Entries are joined with a blank line between them. Example: ["a", "b"] becomes
                // "a\n\nb".
                for (int i = 0; i < contentSize; i++) {
                    builder.append(contentList.get(i));
                    if (i != contentSize - 1) {
                        builder.append("\n\n");
                    }
                }
                String content = builder.toString();
                // Content made only of whitespace hides the text view rather than showing an empty
                // block.
                if (content.trim().isEmpty()) {
                    holder.setVisibility(R.id.tv_content, View.GONE);
                } else {
                    holder.setVisibility(R.id.tv_content, View.VISIBLE);
                    holder.setText(R.id.tv_content, content);
                }
            }
        } else {
            holder.setVisibility(R.id.tv_content, View.GONE);
        }

        // Formatted with the default time zone of the shared formatter, so the time is local.
        String time = getSimpleDateFormat("HH:mm").format(getDate(item.getCreatedOnLong()));

        // Only the first data entry is checked for an app. With an app, the row gets a clickable
        // background and the time goes below the app line; without one, the background is plain
        // white and the time goes at the top.
        if (item.getData() != null && !item.getData().isEmpty() && item.getData().get(0).getApp() != null) {
            holder.setText(R.id.tv_item_name, item.getData().get(0).getApp().getName());
            holder.setVisibility(R.id.tv_app_icon, View.VISIBLE);
            TextView mTvIcon = (TextView) holder.getView(R.id.tv_app_icon);
            mTvIcon.setTypeface(App.getInstance().getAppTypeface());
            // The icon id is appended after "&#xe" to form a character reference, which is drawn
            // with the app typeface.
            mTvIcon.setText(Html.fromHtml("&#xe" + item.getData().get(0).getApp().getIcon().getId()));
            GradientDrawable gd = (GradientDrawable) mTvIcon.getBackground();
            gd.setColor(Config._getIconColor(item.getData().get(0).getApp().getIcon().getColor()));
            holder.getConvertView().setBackgroundResource(R.drawable.bg_selector_white_to_gray);
            holder.setText(R.id.tv_time_down, time);
            holder.setVisibility(R.id.tv_time_up, View.GONE);
            holder.setVisibility(R.id.tv_time_down, View.VISIBLE);
            holder.setVisibility(R.id.app_container, View.VISIBLE);
        } else {
            holder.setText(R.id.tv_item_name, "");
            holder.setVisibility(R.id.tv_app_icon, View.GONE);
            holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.setText(R.id.tv_time_up, time);
            holder.setVisibility(R.id.tv_time_up, View.VISIBLE);
            holder.setVisibility(R.id.tv_time_down, View.GONE);
            holder.setVisibility(R.id.app_container, View.GONE);
        }
        ((SimpleDraweeView) holder.getView(R.id.iv_avatar)).setImageURI((Uri) null);
        if (item.getCreatedBy() != null) {
            if (item.getCreatedBy().getAvatar() != null) {
                // For member-joined events the picture is the joined member's avatar from the
                // first data entry, not the creator's. It is still only set when the creator has
                // an avatar.
                if ("space_member_joined".equals(item.getObjectAction())) {
                    if (item.getData() != null && !item.getData().isEmpty()) {
                        SimpleDraweeView iconView = (SimpleDraweeView)holder.getView(R.id.iv_avatar);
                        iconView.setImageURI(Uri.parse(item.getData().get(0).getAvatar()));
                    }
                } else {
                    SimpleDraweeView iconView = (SimpleDraweeView)holder.getView(R.id.iv_avatar);
                    iconView.setImageURI(Uri.parse(item.getCreatedBy().getAvatar()));
                }
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.space_stream_list_header, null);
            holder.mTextView = (TextView) convertView.findViewById(R.id.text);
            holder.mTvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.mTvIcon.setVisibility(View.VISIBLE);
        holder.mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
        holder.mTvIcon.setText(Html.fromHtml("&#xe63e"));
        // The header label is taken from the first row of the group it belongs to.
        holder.mTextView.setText(getHeaderText(getData().get(position).getCreatedOnLong()));
        return convertView;
    }

    private String getHeaderText(long date) {
        final long ONE_DAY = 24*60*60*1000;
        long now = System.currentTimeMillis();
        // 以本地时区的零点作为今天的开始
        long todayTime = now - ((now + TimeZone.getDefault().getOffset(now)) % ONE_DAY);
        long yesterdayTime = todayTime - ONE_DAY;
        // The comparisons are strict, so a time exactly at midnight counts as the previous day.
        // Anything before yesterday's midnight is shown as month and day.
        if (date > todayTime) {
            return mContext.getResources().getString(R.string.today);
        } else if (date > yesterdayTime) {
            return mContext.getResources().getString(R.string.yesterday);
        } else {
            return getSimpleDateFormat("MM月dd日").format(getDate(date));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Both days are turned into yyyyMMdd numbers, and the id is their difference. Rows from
        // the same local day share an id, and today's rows get 0.
        long now = Long.parseLong(getSimpleDateFormat("yyyyMMdd").format(getDate(System.currentTimeMillis())));
        long createdOn = Long.parseLong(getSimpleDateFormat("yyyyMMdd").format(getDate(getData().get(position).getCreatedOnLong())));
        long id =  now - createdOn;
        return id;
    }
    static class HeaderViewHolder {
        TextView mTextView;
        TextView mTvIcon;
    }

    /**
     * Lazily creates the one shared formatter with the default locale and time zone. It then
     * applies the requested pattern.
     */
    public SimpleDateFormat getSimpleDateFormat(String pattern) {
        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat();
        }
        mSimpleDateFormat.applyPattern(pattern);
        return mSimpleDateFormat;
    }

    /**
     * Returns the same Date instance each time, reset to the given time, so callers must format it
     * before calling again.
     */
    public Date getDate(long time) {
        if (mDate == null) {
            mDate = new Date();
        }
        mDate.setTime(time);
        return mDate;
    }
}

/*
 * Binds a sectioned activity stream. Header rows get an icon glyph and a day label: "today",
 * "yesterday", or month and day. Item rows get a title, comment text joined from the entity's
 * content list, a creation time, the first data entry's app name and icon, and the creator's
 * avatar. Formatting goes through one lazily created SimpleDateFormat and one Date, which both
 * binding paths share and reset on each use. A formatter or date taken from these getters
 * therefore changes the next time either getter is called.
 */
package com.bratelin.adapter;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceStreamSection;
import com.bratelin.tools.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StreamAdapterNew extends BaseSectionQuickAdapter<SpaceStreamSection,BaseViewHolder> {

    private static final String TAG = StreamAdapterNew.class.getSimpleName() + " --- ";
    /**
     * Created on first use by getSimpleDateFormat and then reused, with its pattern switched
     * between the header and row formats.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Reused by getDate for every conversion, so only one timestamp is held at a time.
     */
    private Date mDate;

    public StreamAdapterNew(int layoutResId, int sectionHeadResId, List<SpaceStreamSection> data) {
        super(R.layout.adapter_space_stream_item, R.layout.space_stream_list_header, data);
    }

    static class HeaderViewHolder {
        TextView mTextView;
        TextView mTvIcon;
    }


    private LayoutInflater mLayoutInflater;

    /**
     * Returns the same instance every time, after applying the requested pattern. Callers format
     * right away, before another call can change the pattern under them.
     */
    public SimpleDateFormat getSimpleDateFormat(String pattern) {
        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat();
        }
        mSimpleDateFormat.applyPattern(pattern);
        return mSimpleDateFormat;
    }

    /**
     * Sets the shared Date to the given epoch millis and returns it. A second call moves any Date
     * returned earlier.
     */
    public Date getDate(long time) {
        if (mDate == null) {
            mDate = new Date();
        }
        mDate.setTime(time);
        return mDate;
    }

    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, SpaceStreamSection spaceStreamSection) {
        TextView mTvIcon;
        mTvIcon = baseViewHolder.getView(R.id.tv_icon);
        mTvIcon.setVisibility(View.VISIBLE);
        mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
        mTvIcon.setText(Html.fromHtml("&#xe63e"));

        if(spaceStreamSection.header!=null)
            baseViewHolder.setText(R.id.text,getHeaderText(CalendarUtil.getCreatedOnLong(spaceStreamSection.header)));
    }
    
    /**
     * Day starts are found by cutting epoch millis plus the default zone offset to a multiple of
     * 86,400,000, which is local midnight. For example, in UTC, now = 129,600,000 gives earlyToday = 86,400,000 and earlyYesterday =
     * 0. The comparisons are strict, so a time exactly at earlyToday counts as yesterday.
     */
    private String getHeaderText(long time) {
        long oneDayTime = 1000 * 60 * 60 * 24;
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now);
        long earlyToday = now - (now + offset) % oneDayTime;
        long earlyYesterday = earlyToday - oneDayTime;
        if (time > earlyToday) {
            return mContext.getResources().getString(R.string.today);
        } else if (time > earlyYesterday) {
            return mContext.getResources().getString(R.string.yesterday);
        } else {
            // Times before yesterday's local midnight fall through to a month-day pattern in the
            // default time zone.
            return getSimpleDateFormat("MM月dd日").format(getDate(time));
        }
    }
    @Override
    protected void convert(BaseViewHolder holder, SpaceStreamSection item) {
        // Each row wraps one SpaceStream in the section's t field.
        SpaceStream entity = item.t;

        holder.setText(R.id.tv_text, entity.getTitle());
        // Only comment-created entries show content text. Every other action hides the content
        // view.
        if ("comment_created".equals(entity.getObjectAction())) {
            List<String> contents = entity.getContent();
            int count = contents.size();
            if (count == 0) {
                holder.setVisible(R.id.tv_content, false);
            } else {
                // Joins the strings with a blank line between them and none after the last, so
                // ["a", "b"] becomes "a\n\nb".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    stringBuilder.append(contents.get(i));
                    if (i != count - 1)
                        stringBuilder.append("\n\n");
                }
                String contentString = stringBuilder.toString();
                // A joined text made only of whitespace, such as [" ", ""], still hides the view
                // rather than show an empty block.
                if (contentString.trim().isEmpty()) {
                    holder.setVisible(R.id.tv_content, false);
                } else {
                    holder.setVisible(R.id.tv_content, true);
                    holder.setText(R.id.tv_content, contentString);
                }
            }
        } else {
            holder.setVisible(R.id.tv_content, false);
        }
        // Formatted before the shared pattern can change again. It goes into either the upper or
        // the lower time slot below.
        String time = getSimpleDateFormat("HH:mm").format(getDate(entity.getCreatedOnLong()));

        // Without data, or when the first data entry has no app, the row uses a plain white
        // background, puts the time in the upper slot and hides the app block. With an app, the
        // lower slot is used instead.
        if (entity.getData() == null || entity.getData().isEmpty() || entity.getData().get(0).getApp() == null) {
            holder.setText(R.id.tv_item_name, "");
            holder.setVisible(R.id.tv_app_icon, false);
            holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.setText(R.id.tv_time_up, time);
            holder.setVisible( R.id.tv_time_up, true);
            holder.setVisible( R.id.tv_time_down, false);
            holder.setVisible(R.id.app_container, false);
        } else {
            holder.setText(R.id.tv_item_name, entity.getData().get(0).getApp().getName());
            holder.setVisible( R.id.tv_app_icon, true);
            TextView tv_app_icon = holder.getView( R.id.tv_app_icon);
            tv_app_icon.setTypeface(App.getInstance().getAppTypeface());
            // The glyph is an HTML entity built from "&#xe" plus the icon id, drawn in the app
            // typeface.
            tv_app_icon.setText(Html.fromHtml("&#xe"+entity.getData().get(0).getApp().getIcon().getId()));
            GradientDrawable gd = (GradientDrawable) tv_app_icon.getBackground();
            // The icon background must be a GradientDrawable. It is recolored from the icon's
            // color code through Config.
            gd.setColor(Config._getIconColor(entity.getData().get(0).getApp().getIcon().getColor()));
            holder.getConvertView().setBackgroundResource(R.drawable.bg_selector_white_to_gray);

            holder.setText(R.id.tv_time_down, time);
            holder.setVisible( R.id.tv_time_up, false);
            holder.setVisible( R.id.tv_time_down, true);
            holder.setVisible(R.id.app_container, true);
        }
        // Without an avatar the image is cleared, so a recycled row does not keep its previous picture.
        if (entity.getCreatedBy() != null && entity.getCreatedBy().getAvatar() != null) {
            SimpleDraweeView simpleDraweeView = holder.getView(R.id.iv_avatar);
            simpleDraweeView.setImageURI(Uri.parse(entity.getCreatedBy().getAvatar()));
        } else {
            SimpleDraweeView simpleDraweeView = holder.getView(R.id.iv_avatar);
            simpleDraweeView.setImageURI((Uri) null);
        }
    }
}

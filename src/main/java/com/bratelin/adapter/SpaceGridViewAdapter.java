/*
 * Shows a grid of spaces followed by one extra create-space cell. setData copies the incoming list
 * and appends a shared sentinel Space, and convertView recognises that sentinel by its space id of
 * -1. The sentinel gets the add layout, while every real space gets a card with its name, colours
 * and cover image. Because cells are recycled, each branch resets the visibilities and text
 * colours that the other branch changes.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.config.Config;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceGridViewAdapter extends CommonAdapter<Space> {

    public SpaceGridViewAdapter(Context mContext) {
        super(mContext);
        // Each cell gets a third of the screen width after subtracting HBUtils.dipToPx(36); e.g.
        // if that is 108px on a 1080px screen, the width is (1080 - 108) / 3 = 324px.
        mGridWidht = (Config.DeviceInfo.screenWidth - HBUtils.dipToPx(12 * 3)) / 3;
    }

    /**
     * The field initializer runs before the constructor body, so the width computed in the
     * constructor is the value that stays.
     */
    private float mGridWidht = 0;
    /**
     * Static, so every adapter instance appends this same sentinel object.
     */
    static Space space = new Space(-1);
    private static final String TYPE_VIP = "vip";

    @Override
    public synchronized void setData(List<Space> data) {
        // Copies into a new list so the caller's list is not modified; data must be non-null
        // because addAll reads it.
        List<Space> dataList = new ArrayList<>();
        dataList.addAll(data);
        // 末尾追加“创建空间”项
        dataList.add(space);
        super.setData(dataList);
    }

    @Override
    public void convertView(ViewHolder helper, Space space, int position) {
        CardView cardView = (CardView) helper.getView(R.id.space_card_view);
        RelativeLayout spaceLayout = (RelativeLayout) helper.getView(R.id.space_layout);
        FrameLayout addSpaceLayout = (FrameLayout) helper.getView(R.id.add_space_layout);
        LinearLayout spaceNameLayout = (LinearLayout) helper.getView(R.id.space_name_layout);
        SimpleDraweeView coverImage = (SimpleDraweeView) helper.getView(R.id.cover_image);
        TextView spaceName = (TextView) helper.getView(R.id.space_name);
        CommonIconTextView iconAdd = (CommonIconTextView) helper.getView(R.id.icon_add_space);
        TextView createSpaceTExtView = (TextView) helper.getView(R.id.tv_create_space);
        // The appended sentinel shows only the add-space layout, with its icon and label in green.
        if (space.getSpaceId() == -1) {
            cardView.setVisibility(View.GONE);
            addSpaceLayout.setVisibility(View.VISIBLE);
            iconAdd.setIcon("&#xe600");
            iconAdd.setTextColor(getResources().getColor(R.color.green_2DAF5A));
            createSpaceTExtView.setTextColor(getResources().getColor(R.color.green_2DAF5A));
        } else {
            // Real spaces reset the add views' colours changed by the sentinel branch, since the
            // same cell may have shown the sentinel before.
            iconAdd.setTextColor(getResources().getColor(R.color.text_space_add));
            createSpaceTExtView.setTextColor(getResources().getColor(R.color.text_space_add));
            cardView.setVisibility(View.VISIBLE);
            addSpaceLayout.setVisibility(View.GONE);
            spaceName.setText(space.getName());
            String backgroundColor = space.getCoverBackgroundColor();

            // 补齐为6位十六进制颜色，非法时使用默认颜色
            if (backgroundColor != null && !backgroundColor.isEmpty()) {
                // Short values are left-padded with zeros to six characters and then checked as
                // hex; e.g. "fff" becomes "000fff", while "12g" (padded to "00012g"),
                // seven-character values, null and empty all fall back to D8E1F0.
                if (backgroundColor.length() <= 6) {
                    while (backgroundColor.length() != 6) {
                        backgroundColor = "0" + backgroundColor;
                    }
                    for (int i = 0; i < backgroundColor.length(); i++) {
                        char bgChar = backgroundColor.charAt(i);
                        if (!((bgChar >= '0' && bgChar <= '9') || (bgChar >= 'a' && bgChar <= 'f') || (bgChar >= 'A' && bgChar <= 'F'))) {
                            backgroundColor = "D8E1F0";
                            break;
                        }
                    }
                } else {
                    backgroundColor = "D8E1F0";
                }
            } else {
                backgroundColor = "D8E1F0";
            }
            // The same normalised colour fills both the card layout and the name strip.
            spaceLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            iconAdd.setIcon("e600");
            spaceNameLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            // The name colour is used as given; a missing or invalid one falls back to the layout's
            // white.
            try {
                spaceName.setTextColor(Color.parseColor("#" + space.getCoverNameColor()));
            } catch (IllegalArgumentException e) {
                spaceName.setTextColor(getResources().getColor(R.color.white));
            }
            if (space.getCoverImage() != null) {
                coverImage.setImageURI(Uri.parse(space.getCoverImage().getLink().getSource()));
            } else {
                // Clears the image explicitly so that a recycled cell does not keep the previous
                // space's cover.
                coverImage.setImageURI((Uri) null);
            }
            coverImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            // The width is pinned to the computed grid width and the height wraps, so the aspect
            // ratio set below decides the drawn height.
            lp.width = (int) mGridWidht;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            coverImage.setLayoutParams(lp);
            if (space.getCoverCrop() != null) {
                // The ratio is crop width over crop height; e.g. a 400x300 crop gives about 1.33,
                // so a 324px-wide cover becomes about 243px tall.
                float aspectRatio = (float) space.getCoverCrop().getWidth() / (float) space.getCoverCrop().getHeight();
                coverImage.setAspectRatio(aspectRatio);
            }
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_gallery_space;
    }


}

/*
 * Binds a sectioned grid of company and space tiles. Section headers show a company name, and
 * convert sends each item either to the add tile or, by its type number, to a company,
 * company-space, personal-space or blank-placeholder renderer. Each tile's height comes from
 * mGridWidht, set once in the constructor, times 1.28. Colour strings from the models go through
 * getCoverBackgroundColor, so Color.parseColor always gets six hex digits after '#'. Tile views
 * are recycled, so each renderer sets the visibility of the parts it shows and hides.
 */
package com.bratelin.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanySection;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;

import java.util.List;

public class SpaceGridViewAdapter2 extends BaseSectionQuickAdapter<CompanySection, BaseViewHolder> {

    // 添加空间的id
    public final static int CREATE_SPACE_ID = -1;

    private static final String TYPE_VIP = "vip";

    /**
     * Width of one grid column in pixels, a third of the screen width left after 54 dp of margins.
     * The cover image is given this width and each tile background this value times 1.28.
     */
    private float mGridWidht = 0;

    /**
     * Example: with a 1080 px screen and 54 dp converting to 162 px, the column width is (1080 -
     * 162) / 3 = 306, so tiles become (int)(306 * 1.28) = 391 px tall.
     */
    public SpaceGridViewAdapter2(int layoutResId, int sectionHeadResId, List data) {
        super(R.layout.adapter_item_space_list, R.layout.adapter_item_space_list_header, data);
        mGridWidht = (Config.DeviceInfo.screenWidth - HBUtils.dipToPx(54.0F)) / 3;
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(data);
    }

    /**
     * The divider line is hidden above the first header and shown above every later one. The
     * explicit VISIBLE branch is needed because recycled header views may have been hidden before.
     */
    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, CompanySection spaceSection) {
        TextView textView = (TextView) baseViewHolder.getView(R.id.company_name);
        textView.setText(spaceSection.headerName);
        if (spaceSection.isFirstHeader()) {
            baseViewHolder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            baseViewHolder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Create sections skip the type switch and only show the add tile. Every other item first
     * shows the cover container and hides the add container, then draws its content by type.
     */
    @Override
    protected void convert(BaseViewHolder helper, CompanySection item) {
        Company t = item.t;
        if (item.isCreateSection()) {
            convertAdd(helper);
        } else {
            helper.setVisible(R.id.rl_space_cover, true);
            helper.setVisible(R.id.rl_space_add, false);
            // A type outside 0 to 3 matches no case, so the rest of the recycled tile keeps what
            // it showed before.
            switch (item.getType()) {
                // 企业
                case 0:
                    convertCompany(helper, t);
                    break;
                // 企业下的空间
                case 1:
                    convertCompanySpace(helper, t, t.getSpace());
                    break;
                // 个人空间
                case 2:
                    convertSpace(helper, t.getSpace());
                    break;
                // 空白占位
                case 3:
                    convertEmpty(helper);
                    break;
            }
        }
    }

    /**
     * Gives the add tile the same height as a cover tile (column width times 1.28) so it lines up
     * with its neighbours. It then swaps which of the two containers is visible.
     */
    private void convertAdd(BaseViewHolder helper) {
        View bg = helper.getView(R.id.rl_space_add);
        RelativeLayout.LayoutParams bglp = (RelativeLayout.LayoutParams) bg.getLayoutParams();
        bglp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        bglp.height = (int) (mGridWidht * 1.28);
        bg.setLayoutParams(bglp);
        helper.setVisible(R.id.rl_space_cover, false);
        helper.setVisible(R.id.rl_space_add, true);

    }

    /**
     * A company tile shows the company icon and no name bar. Its background colour comes from the
     * company's cover colour, normalised by getCoverBackgroundColor.
     */
    private void convertCompany(BaseViewHolder helper, Company item) {
        helper.setVisible(R.id.empty_space, false);
        helper.setVisible(R.id.ll_name, false);
        helper.setVisible(R.id.tv_company_icon, true);
        String coverBackgroundColor = getCoverBackgroundColor(item.getCover_background_color());
        // 设置背景颜色
        View bg = helper.getView(R.id.rl_space_cover);
        GradientDrawable gd = (GradientDrawable) bg.getBackground();
        gd.setColor(Color.parseColor("#" + coverBackgroundColor));
        RelativeLayout.LayoutParams bglp = (RelativeLayout.LayoutParams) bg.getLayoutParams();
        bglp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        bglp.height = (int) (mGridWidht * 1.28);
        bg.setLayoutParams(bglp);
        LogUtil.d(TAG, "convertCompany: company =" + item);
        // 封面图
        SimpleDraweeView coverImage = helper.getView(R.id.sdv_space_cover_image);
        if (item.getCover_image() != null) {
            coverImage.setImageURI(Uri.parse(item.getCover_image().getLink().getSource()));
        } else {
            // Passing a null Uri clears any image left in the recycled view when the company has
            // no cover.
            coverImage.setImageURI((Uri) null);
        }
        coverImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        lp.width = (int) mGridWidht;
        // The image is one column wide with wrap-content height, so the aspect ratio set below
        // decides its height.
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        coverImage.setLayoutParams(lp);
        if (item.getCover_image() != null) {
            // The float cast avoids integer division. Example: a 600 x 400 thumbnail gives 1.5, so
            // a 306 px wide image is drawn about 204 px tall. When there is no cover image, no
            // ratio is set.
            float aspectRatio = item.getCover_image().getThumb_info().getSource().getWidth() / (float) item.getCover_image().getThumb_info().getSource().getHeight();
            coverImage.setAspectRatio(aspectRatio);
        }
    }


    /**
     * A space that belongs to a company gets a name bar showing both the space name and the
     * company name. Both names use the space's name colour, and the bar takes the same background
     * colour as the tile.
     */
    private void convertCompanySpace(BaseViewHolder helper, Company company, Space item) {
        helper.setVisible(R.id.empty_space, false);
        helper.setVisible(R.id.ll_name, true);
        helper.setVisible(R.id.tv_company_icon, false);

        LogUtil.d(TAG, "convertCompanySpace: company=" + company + " , space= "+item);

        String coverBackgroundColor = getCoverBackgroundColor(item.getCoverBackgroundColor());
        // 设置背景颜色
        View bg = helper.getView(R.id.rl_space_cover);
        GradientDrawable gd = (GradientDrawable) bg.getBackground();
        gd.setColor(Color.parseColor("#" + coverBackgroundColor));
        RelativeLayout.LayoutParams bglp = (RelativeLayout.LayoutParams) bg.getLayoutParams();
        bglp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        bglp.height = (int) (mGridWidht * 1.28);
        bg.setLayoutParams(bglp);
        // 设置底部背景
        View nameView = helper.getView(R.id.ll_name);
        GradientDrawable nameGd = (GradientDrawable) nameView.getBackground();
        nameGd.setColor(Color.parseColor("#" + coverBackgroundColor));

        // 封面图
        SimpleDraweeView coverImage = helper.getView(R.id.sdv_space_cover_image);
        if (item.getCoverImage() != null) {
            coverImage.setImageURI(Uri.parse(item.getCoverImage().getLink().getSource()));
        } else {
            coverImage.setImageURI((Uri) null);
        }
        coverImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        lp.width = (int) mGridWidht;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        coverImage.setLayoutParams(lp);
        // Here the ratio comes from the space's crop size, not the image thumbnail, so it follows
        // the crop the space defines.
        if (item.getCoverCrop() != null) {
            float aspectRatio = item.getCoverCrop().getWidth() / (float) item.getCoverCrop().getHeight();
            coverImage.setAspectRatio(aspectRatio);
        }

        // 空间名
        TextView spaceNameTextView = (TextView) helper.getView(R.id.tv_space_name);
        spaceNameTextView.setVisibility(View.VISIBLE);
        // A null or invalid name colour becomes the default fallback colour, because
        // getCoverBackgroundColor never returns null.
        spaceNameTextView.setTextColor(Color.parseColor("#" + getCoverBackgroundColor(item.getCoverNameColor())));
        spaceNameTextView.setText(item.getName());
        // 企业名
        TextView companyNameTextView = (TextView) helper.getView(R.id.tv_company_name);
        companyNameTextView.setVisibility(View.VISIBLE);
        companyNameTextView.setText(company.getName());
        companyNameTextView.setTextColor(Color.parseColor("#" + getCoverBackgroundColor(item.getCoverNameColor())));

        // These visibilities are set again at the end, so the tile's final state does not depend
        // on the calls at the top.
        helper.setVisible(R.id.ll_name, true);
        helper.setVisible(R.id.empty_space, false);
        helper.setVisible(R.id.rl_space_add, false);
    }

    /**
     * A personal space shows the name bar with only the space name. The company-name text and the
     * company icon are hidden because a recycled tile may have shown them.
     */
    private void convertSpace(BaseViewHolder helper, Space item) {
        LogUtil.d(TAG, "convertSpace: space= "+item);
        helper.setVisible(R.id.empty_space, false);
        helper.setVisible(R.id.ll_name, true);
        helper.setVisible(R.id.tv_company_name, false);
        helper.setVisible(R.id.tv_company_icon, false);

        String coverBackgroundColor = getCoverBackgroundColor(item.getCoverBackgroundColor());
        // 设置背景颜色
        View bg = helper.getView(R.id.rl_space_cover);
        GradientDrawable gd = (GradientDrawable) bg.getBackground();
        gd.setColor(Color.parseColor("#" + coverBackgroundColor));
        RelativeLayout.LayoutParams bglp = (RelativeLayout.LayoutParams) bg.getLayoutParams();
        bglp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        bglp.height = (int) (mGridWidht * 1.28);
        bg.setLayoutParams(bglp);
        // 封面图
        SimpleDraweeView coverImage = helper.getView(R.id.sdv_space_cover_image);
        if (item.getCoverImage() != null) {
            coverImage.setImageURI(Uri.parse(item.getCoverImage().getLink().getSource()));
        } else {
            coverImage.setImageURI((Uri) null);
        }
        coverImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        lp.width = (int) mGridWidht;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        coverImage.setLayoutParams(lp);
        if (item.getCoverCrop() != null) {
            float aspectRatio = item.getCoverCrop().getWidth() / (float) item.getCoverCrop().getHeight();
            coverImage.setAspectRatio(aspectRatio);
        }
        // 设置底部背景
        View nameView = helper.getView(R.id.ll_name);
        GradientDrawable nameGd = (GradientDrawable) nameView.getBackground();
        nameGd.setColor(Color.parseColor("#" + coverBackgroundColor));
        // 空间名
        TextView spaceNameTextView = (TextView) helper.getView(R.id.tv_space_name);
        // When the space has no name colour, the text colour is left as it is. Otherwise the
        // colour is normalised like the background.
        if (item.getCoverNameColor() != null) {
            spaceNameTextView.setTextColor(Color.parseColor("#" + getCoverBackgroundColor(item.getCoverNameColor())));
        }
        // A null name becomes an empty string, and other names are trimmed so surrounding
        // whitespace does not take up room in the bar.
        if (item.getName() == null) {
            spaceNameTextView.setText("");
        } else {
            spaceNameTextView.setText(item.getName().trim());
        }

    }

    /**
     * The placeholder hides both the add and cover containers, so only the empty view keeps the
     * grid cell's place.
     */
    private void convertEmpty(BaseViewHolder helper) {
        helper.setVisible(R.id.rl_space_add, false);
        helper.setVisible(R.id.rl_space_cover, false);
        helper.setVisible(R.id.empty_space, true);
    }

    /**
     * Turns a model colour string into exactly six hex digits for the caller to prefix with '#'.
     * Null, empty or longer-than-six input returns the default right away.
     */
    private String getCoverBackgroundColor(String color) {
        String coverBackgroundColor = "D8E1F0";
        if (color == null || color.isEmpty() || !(color.length() <= 6)) {
            return coverBackgroundColor;
        }

        // 不足六位在前面填0
        String bgStr = color;
        // Short values are left-padded with zeros. Example: "fa0" becomes "000fa0", which parses
        // as a dark blue, not "#fa0".
        while (bgStr.length() != 6) {
            bgStr = "0" + bgStr;
        }

        // 判断是否符合 16进制字符规则
        for (int i = 0; i < bgStr.length(); i++) {
            char bgChar = bgStr.charAt(i);
            // Any character outside 0-9, A-F and a-f rejects the whole value. Example: "GG" pads
            // to "0000GG" and falls back to the default.
            if ((bgChar >= '0' && bgChar <= '9') || (bgChar >= 'A' && bgChar <= 'F')
                    || (bgChar >= 'a' && bgChar <= 'f')) {
            } else {
                return coverBackgroundColor;
            }
        }
        return bgStr;
    }

    /**
     * Headers all get id 0 and items all get id 1. The ids only tell the two kinds apart and do
     * not identify rows.
     */
    @Override
    public long getItemId(int position) {
        boolean isHeader = getData().get(position).isHeader;
        return isHeader ? 0 : 1;
    }

    /**
     * Returns true for any non-header row, including the add tile and blank placeholders.
     */
    public boolean isSpace(int position) {
        CompanySection space = getData().get(position);
        return !getData().get(position).isHeader;
    }
}

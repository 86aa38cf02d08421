/*
 * Displays an image field as a wrapping grid of square thumbnails, and opens a full-screen gallery
 * of the large images when a thumbnail is tapped. The constructor works out the thumbnail size
 * from the layout orientation and the screen metrics. show() inflates the grid and fills it
 * through addField(). addField() tags each thumbnail with its index and records the value under
 * that tag in mViewField. onClick() turns the tag back into a starting position for the gallery.
 * update() clears both the grid and the tag map before rebuilding them.
 */
package com.bratelin.view.fieldview;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.photopicker.ui.ViewLargerImageActivity;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class ImageFieldViewImpl extends AbstractFieldView {
    
    private FlowLayout mImageLayout;
    /**
     * The field is static, so each new instance overwrites the size used by every instance; it is
     * recomputed in every constructor before any grid is built.
     */
    private static int mImageWidth = 71;
    
    public ImageFieldViewImpl(ItemActivity context, LinearLayout mainLayout,
            Field field) {
        super(context, mainLayout, field);
        // Horizontal layouts fit three thumbnails beside the left title when screen metrics are
        // known and fall back to a fixed small size when they are not. Vertical layouts use a
        // larger fixed size.
        if (!mIsVertical) {
            if (Config.DeviceInfo.screenWidth != 0
                    && Config.DeviceInfo.density != 0) {
                float leftWidth = mContext.getResources().getDimension(
                        R.dimen.item_left_title_width);
                float screenWidth = Config.DeviceInfo.screenWidth;
                //所有padding之和
                float rightView = context.getResources().getDimension(
                        R.dimen.item_left_space) * 2
                        + context.getResources().getDimension(
                                R.dimen.item_right_space);
                // The width left after the title and paddings is split in three, and one thumbnail
                // spacing is subtracted. For example, a 1080 px screen with 240 px of title and 90
                // px of padding gives (1080 - 90 - 240) / 3 - 10 = 240 px.
                float width = (screenWidth - rightView - leftWidth) / 3
                        - mContext.getResources().getDimension(R.dimen.avatar_space_show);

                // 向下取整
                mImageWidth = (int) Math.floor(width);
                
            } else {
                mImageWidth = mContext.getResources().getDimensionPixelSize(
                        R.dimen.item_small_image_show);
            }
        } else {
            mImageWidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.item_image_show);
        }
    }
    
    @Override
    public Type getType() {
        return Type.image;
    }
    
    @Override
    public void show() {
        mMainView = LayoutInflater.from(mContext).inflate(
                R.layout.field_image_show, null);
        mMainLayout.addView(mMainView);
        
        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mImageLayout = (FlowLayout) mMainView.findViewById(R.id.image_layout);
        
        mSeparatorLine = mMainView.findViewById(R.id.line);
        if (mField.valuesCount() != 0) {
            addField();
        }
        setLeftTitle();
        setLastLine();
    }
    
    private void addField() {
        int fieldcount = mField.valuesCount();
        int space = (int) mContext.getResources().getDimension(
                R.dimen.avatar_space_show);
        for (int i = 0; i < fieldcount; i++) {
            SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(
                    mContext).inflate(R.layout.field_image_single_show, null);
            ImageValue value = (ImageValue) mField.getValue(i);
            // The tag is "image" followed by the value's index, e.g. "image0" or "image2";
            // onClick() reads that index back.
            String tag = "image" + i;
            view.setTag(tag);
            view.setOnClickListener(this);
            // mViewField maps each tag to its value so the value can be found from the tapped
            // view.
            mViewField.put(tag, value);
            HBDebug.v("jeff", "imageUrl:" + value.getLink().getMedium());
            
            // Prefers the medium-size link and falls back to the source link; when both are null
            // the thumbnail gets no image URI.
            if (value.getLink().getMedium() != null) {
                view.setImageURI(Uri.parse(value.getLink().getMedium()));
            } else if (value.getLink().getSource() != null) {
                view.setImageURI(Uri.parse(value.getLink().getSource()));
            }
            // Width and height are both mImageWidth, so every thumbnail is square.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(mImageWidth, mImageWidth);
            params.setMargins(0, space, space, 0);
            mImageLayout.addView(view, params);
            
        }
    }
    
    @Override
    public void update(Field field) {
        super.update(field);
        mImageLayout.removeAllViews();
        // The tag map is cleared along with the views so stale tags from the previous values do
        // not remain.
        mViewField.clear();
        if (mField.valuesCount() != 0) {
            addField();
        }
        
    }
    
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        ImageField imageField = (ImageField) mField;
        // Only thumbnail tags open the gallery, and only while the field still has values.
        if (tag.startsWith("image") && mField.valuesCount() > 0
                && mField instanceof ImageField) {
            ArrayList<ImageValue> images = (ArrayList<ImageValue>) imageField
                    .getPushables();
            ArrayList<String> largeImages = new ArrayList<String>();
            // Builds the gallery list from the large link of every pushable image, keeping their
            // order.
            for (ImageValue item : images) {
                largeImages.add(item.getLink().getLarge());
            }
            ViewLargerImageActivity.startForGallery(mContext, largeImages,
                    2,
                    Integer.parseInt(tag.substring(5)), false);
        } 
    }
    
}

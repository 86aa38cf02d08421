/*
 * Renders an image field as a wrapped grid of square thumbnails and opens a full-screen viewer
 * when one is tapped. The constructor fixes the thumbnail size. show inflates the row and calls
 * addField, which adds one thumbnail per value; update clears and refills the same grid. Each
 * thumbnail's tag is "image" plus its value index: addField uses it as the key in mViewField, and
 * onClick parses it back into the viewer's starting index.
 */
package com.bratelin.view.fieldviewshow;

import android.content.Intent;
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
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class ImageFieldViewImpl extends AbstractFieldView {
	private FlowLayout mImageLayout;
	/**
	 * Static, so every instance shares it and each constructor call overwrites the size that all
	 * image views use from then on; 71 holds only until the first constructor runs.
	 */
	private static int mImageWidth = 71;

	public ImageFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		
		if(!mIsVertical){
			//横排
			if (Config.DeviceInfo.screenWidth != 0 && Config.DeviceInfo.density != 0) {
				  float w = Config.DeviceInfo.screenWidth;
				  // Three thumbnails fit across the space left after the side margins and the
				  // title column, less one gap each: with width 1080, left space 30, right space
				  // 30, title 270 and gap 10, (1080-60-30-270)/3-10 gives 230.
				  mImageWidth = (int) Math.floor((w - 2 * context.getResources().getDimension(R.dimen.item_left_space) - context.getResources().getDimension(R.dimen.item_right_space) - context.getResources().getDimension(R.dimen.item_left_title_width)) /3 -mContext.getResources().getDimension(R.dimen.avatar_space_show));
			}else{
				mImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_small_image_show);
			}
		}else{
			//纵排
			mImageWidth =  mContext.getResources().getDimensionPixelSize(R.dimen.item_image_show);
		}

	}
	@Override
	public Type getType() {
		return Type.image;
	}
	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_image_show, null);
		mMainLayout.addView(mMainView);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mImageLayout = (FlowLayout) mMainView.findViewById(R.id.image_layout);
		mSeparatorLine =  mMainView.findViewById(R.id.line);
		
		if (mField.valuesCount() != 0) {
			addField();
		}
		
		setLeftTitle();
		setLastLine();
	}
	
	private void addField() {
		int count = mField.valuesCount();
		int space = (int) mContext.getResources().getDimension(R.dimen.avatar_space_show);
		for (int valueCount = 0; valueCount < count; valueCount++) {
			
			SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.field_image_single_show, null);
			ImageValue imageValue = (ImageValue) mField.getValue(valueCount);

			String key = "image" + valueCount;
			imageView.setTag(key);
			imageView.setOnClickListener(this);
			mViewField.put(key, imageValue);
			HBDebug.v("kim", "imageUrl:" + imageValue.getMediumLink());
			imageView.setImageURI(Uri.parse(imageValue.getMediumLink()));
			
			
			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(mImageWidth, mImageWidth);
			// The gap goes above and to the right of each thumbnail, matching the per-column gap
			// subtracted in the horizontal width formula.
			layoutParams.setMargins(0, space, space, 0);
			mImageLayout.addView(imageView, layoutParams);

		}

	}
	@Override
	public void update(Field field) {
		super.update(field);
		// Views and keys are both cleared first, so no thumbnail or map entry from the previous
		// value list survives the refill.
		mImageLayout.removeAllViews();
		mViewField.clear();

		if (mField.valuesCount() != 0) {
			addField();
		}
	}
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		
		ImageField imageField = (ImageField) mField;
		
		if (tag.startsWith("image") && mField.valuesCount() > 0) {
			
			if (mField instanceof ImageField) {

				// The viewer receives every large link from getPushables. Its start index is the
				// tag after the five-character "image" prefix, so "image3" opens at position 3.
				ArrayList<ImageValue> list = (ArrayList) imageField.getPushables();
				ArrayList<String> imageList = new ArrayList<String>();
				for (ImageValue image : list) {
					String url = image.getLargeLink();
					imageList.add(url);
				}

				Intent intent = new Intent();
				intent.setClass(mContext, ViewLargerImageActivity.class);
				intent.putExtra("EXTRA_KEY_IMAGE_LIST", imageList);
				intent.putExtra("EXTRA_KEY_CURRENT_IMAGE_INDEX", Integer.parseInt(tag.substring(5)));
				intent.putExtra("EXTRA_KEY_VIEW_MODE", 2);
				intent.putExtra("EXTRA_ALLOW_UPDATE", false);
				
				mContext.startActivity(intent);
			}
		}
	}
}

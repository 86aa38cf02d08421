/*
 * Shows an image field as square thumbnails in a flow layout, each loaded from the value's medium
 * link. The constructor works out the thumbnail side from the screen width, and show() inflates
 * and wires up the row. Each thumbnail is tagged "image" plus its index, mapped in mViewField to
 * its ImageValue, and sends taps to the base onClick.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import org.apmem.tools.layouts.FlowLayout;

public class ImageFieldViewImpl extends AbstractFieldView {

	private FlowLayout mImageLayout;
	/**
	 * This field is static, so the side computed by the most recently constructed instance applies
	 * to every instance; it is 71 until a constructor runs.
	 */
	private static int mImageWidth = 71;

	public ImageFieldViewImpl(Activity context, LinearLayout mainLayout, Field field, String itemId) {
		super(context, mainLayout, field, itemId);
		// The screen width minus the line, left (twice), right, title and line-width dimensions is
		// divided by 3, then one avatar spacing is subtracted and the result floored. For example,
		// a width of 1080 with 300 subtracted and a spacing of 10 gives (1080 − 300) / 3 − 10 =
		// 250, so three thumbnails fit per row.
		if (Config.DeviceInfo.screenWidth != 0 && Config.DeviceInfo.density != 0) {
			float widthDpi = Config.DeviceInfo.screenWidth;
			mImageWidth = (int) Math.floor((widthDpi - context.getResources().getDimension(R.dimen.subitem_line_left_space) - context.getResources().getDimension(R.dimen.subitem_left_space) * 2 - context.getResources().getDimension(R.dimen.subitem_right_space) - context.getResources().getDimension(R.dimen.subitem_left_title_width) - context.getResources().getDimension(R.dimen.subitem_line_width)) / 3 - mContext.getResources().getDimension(R.dimen.avatar_space_show));
		} else {
			// Used while the device info is still zero: a fixed small-image dimension.
			mImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_small_image_show);
		}
	}

	@Override
	public Type getType() {
		return Type.image;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.subfield_image_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mImageLayout = (FlowLayout) mMainView.findViewById(R.id.image_layout);
		if (mField.valuesCount() != 0) {
			addField();
		}
		setLeftTitle();
		setLine();
	}

	private void addField() {
		int count = mField.valuesCount();
		int marginSpace = (int) mContext.getResources().getDimension(R.dimen.avatar_space_show);
		for (int i = 0; i < count; i++) {
			FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.subfield_image_single_show, null);
			SimpleDraweeView imageView = (SimpleDraweeView) frameLayout.findViewById(R.id.image);
			ImageValue imageValue = (ImageValue) mField.getValue(i);
			String tag = "image" + i;
			imageView.setTag(tag);
			imageView.setOnClickListener(this);
			mViewField.put(tag, imageValue);
			// The thumbnail loads the medium-size link of the image value.
			imageView.setImageURI(Uri.parse(imageValue.getLink().getMedium()));
			// Width and height are both mImageWidth, so every thumbnail is square.
			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(mImageWidth, mImageWidth);
			layoutParams.setMargins(0, marginSpace, marginSpace, 0);
			mImageLayout.addView(frameLayout, layoutParams);
		}
	}
}

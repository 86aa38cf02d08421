/*
 * Shows the images of an image field as square thumbnails in a flow layout, followed by an add
 * tile when the field is editable. The constructor computes the tile size; addField() builds one
 * tile per value and records each under its tag in mViewField. Any tile click opens
 * GalleryActivity with the whole field for a result, and update() rebuilds the tiles from the new
 * field. getValue() returns the images' file ids as Longs, or null when there are none.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.ui.activity.GalleryActivity;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.util.ArrayList;

/**
 * 图片：
 */
public class ImageFieldViewImpl extends AbstractFieldView {

	/**
	 * This field is static, so every instance shares one tile size, and each constructor
	 * overwrites it.
	 */
	private static int mImageWidth = 71;

	private org.apmem.tools.layouts.FlowLayout mImageLayout;

	public ImageFieldViewImpl(ItemEditActivity context, LinearLayout layout, Field field, int tableId) {
		super(context, layout, field, tableId);

		if (!mIsVertical) {
			// In horizontal layout, a tile is one third of the screen width minus both left
			// spaces, the right space and the title width, less one spacing gap, floored. For
			// example, screen 1080, left 30, right 30, title 240 and spacing 10 give (1080 - 60 -
			// 30 - 240) / 3 - 10 = 240. A fixed size is used when the device info is still zero.
			if (Config.DeviceInfo.screenWidth != 0 && Config.DeviceInfo.density != 0) {
				float screenWidth = Config.DeviceInfo.screenWidth;
				mImageWidth = (int) Math.floor((screenWidth - 2 * context.getResources().getDimension(R.dimen.item_left_space) - context.getResources().getDimension(R.dimen.item_right_space) - context.getResources().getDimension(R.dimen.item_left_title_width)) / 3 - mContext.getResources().getDimension(R.dimen.avatar_space_show));
			} else {
				mImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_small_image_show);
			}
		} else {
			mImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_image_show);
		}
	}

	@Override
	public Type getType() {
		return Type.image;
	}

	@Override
	public Object getValue() {
		ArrayList<Long> list = null;
		if (mField.valuesCount() > 0) {
			list = new ArrayList<Long>();
			for (int i = 0; i < mField.valuesCount(); i++) {
				String fileId = ((ImageValue) mField.getValue(i)).getFileId();
				// Long.valueOf throws NumberFormatException for a file id that is not a plain
				// decimal number.
				list.add(Long.valueOf(fileId));
			}
		}
		return list;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_image_edit, null);
		mMainLayout.addView(mMainView);

		findTitleAndAlertView();

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mImageLayout = (org.apmem.tools.layouts.FlowLayout) mMainView.findViewById(R.id.image_layout);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		addField();

		if (!TextUtils.isEmpty(mField.getDescription())) {
			mExplain.setText(mField.getDescription());
		} else {
			mExplain.setVisibility(View.GONE);
		}

		setLeftTitle();
		setLastLine();
		setFieldAlert();
	}

	private void addField() {

		int count = mField.valuesCount();
		// i is declared outside the loop so the visibility check below can tell whether any image
		// tile was added.
		int i = 0;
		int space = (int) mContext.getResources().getDimension(R.dimen.avatar_space_show);
		for (; i < count; i++) {
			SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.field_image_single_show, null);
			ImageValue item = (ImageValue) mField.getValue(i);
			// The tag "image" plus the index is the key of this value in mViewField.
			String tag = "image" + i;
			image.setTag(tag);
			image.setOnClickListener(this);
			mViewField.put(tag, item);
			
			HBDebug.v("dev", "imageUrl:" + item.getLink().getMedium());
			// The medium link is preferred and the source link is the fallback; with neither, no
			// image URI is set.
			if (!TextUtils.isEmpty(item.getLink().getMedium())) {
				image.setImageURI(Uri.parse(item.getLink().getMedium()));
			} else if (!TextUtils.isEmpty(item.getLink().getSource())) {
				image.setImageURI(Uri.parse(item.getLink().getSource()));
			}
			org.apmem.tools.layouts.FlowLayout.LayoutParams params = new org.apmem.tools.layouts.FlowLayout.LayoutParams(mImageWidth, mImageWidth);
			
			// Only top and right margins are set, so tiles line up with the left edge and are
			// spaced between rows.
			params.setMargins(0, space, space, 0);
			mImageLayout.addView(image, params);
		}

		if (isEditable()) {
			RelativeLayout add = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.field_add_image_edit, null);
			String tag = "addImage";
			add.setTag(tag);
			add.setOnClickListener(this);
			org.apmem.tools.layouts.FlowLayout.LayoutParams params = new org.apmem.tools.layouts.FlowLayout.LayoutParams(mImageWidth, mImageWidth);
			params.setMargins(0, space, space, 0);
			mImageLayout.addView(add, params);
		}

		// A read-only field with no images hides the whole tile area.
		if (!isEditable() && i == 0) {
			mImageLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void update(Field field) {
		super.update(field);
		mHasChanged = true;
		// Tiles and their mViewField entries are cleared first; otherwise addField() would append
		// duplicates next to stale tiles.
		mImageLayout.removeAllViews();
		mViewField.clear();
		addField();
	}

	@Override
	public void onClick(View v) {
		if (!isEditable()) {
			ToastUtil.showToast(mContext, mContext.getString(R.string.no_authority_update_field), Toast.LENGTH_SHORT);
		} else {
			ImageField field = (ImageField) mField;
			Intent intent = new Intent();
			intent.setClass(mContext, GalleryActivity.class);

			intent.putExtra("fieldUpdate", field);
			intent.putExtra("editable", isEditable());
			intent.putExtra("EXTRA_ALLOW_UPDATE", isEditable());
			intent.putExtra("fieldStatus", mFieldStatus);

			mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
		}
	}

}

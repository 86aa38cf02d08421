/*
 * Shows platform screenshots in a gallery, loading each image asynchronously from its URL with
 * xUtils BitmapUtils into a row titled with its platform's name and background. Every load reports
 * its position through MyImageLoadListener, and once each position has reported, the registered
 * OnAllImageLoadFinishedListener is told. Tapping an image opens MarketScreenShotActivity with the
 * whole URL list and the tapped index.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.AbstractBaseAdapter;
import com.bratelin.config.Config;
import com.bratelin.model2.PlatformImage;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.IntentUtils;
import com.bratelin.ui.activity.MarketScreenShotActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SingleGalleryAdapter extends
		AbstractBaseAdapter<PlatformImage, SingleGalleryAdapter.ViewHolder> {
	/**
	 * Target height in pixels that loaded images are scaled to.
	 */
	private static final int galleryHeight = HBUtils.dipToPx(390);
	OnAllImageLoadFinishedListener onAllImageLoadFinishedListener;
	/**
	 * Positions whose image has loaded or failed. Because this is a set, a position reported twice
	 * counts once.
	 */
	private final Set<Integer> finishedPositions = new HashSet<Integer>();

	private void onImageFinished(int pos) {
		// add returns false for a position already recorded, so the listener fires only when a new
		// position completes the set, for example the fourth distinct position out of four items.
		if (finishedPositions.add(pos) && finishedPositions.size() == getCount()
				&& onAllImageLoadFinishedListener != null) {
			onAllImageLoadFinishedListener.onAllImageLoadFinished();
		}
	}

	public SingleGalleryAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.layout_form_gallery;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new ViewHolder();
	}

	@Override
	protected void onCreateItemView(int position, ViewHolder holder,
			View convertView) {
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		holder.title = (TextView) convertView.findViewById(R.id.title);
	}

	@Override
	protected void onCreateItemData(View itemView, ViewHolder holder,
			int position) {
		PlatformImage item = getItem(position);
		if (item != null) {
			holder.title.setText(item.getPlatform().getName());
			holder.title.setBackgroundResource(item.getPlatform()
					.getBackground());
			// A new BitmapUtils with the SD card cache path is built on each bind.
			BitmapUtils bitmapUtils = new BitmapUtils(getContext(),
					Config.SDCARD_CACHE_FILE_PATH);
			bitmapUtils.display(holder.image, item.getImageUrl(),
					new MyImageLoadListener(position));
			// The click listener uses the position stored in this tag as the image index.
			holder.image.setTag(position);
			holder.image.setOnClickListener(onImageClickListener);
		}
	}

	class MyImageLoadListener extends BitmapLoadCallBack {
		private int pos;

		public MyImageLoadListener(int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public void onPreLoad(View container, String uri,
				BitmapDisplayConfig config) {
			super.onPreLoad(container, uri, config);
		}

		@Override
		public void onLoadCompleted(View view, String uri, Bitmap bitmap,
				BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {

			Bitmap resizeBmp = null;
			// The image at position 2 is shown unscaled. The all-loaded callback fires once every
			// position has finished loading or failed.
			if (pos != 2) {
				resizeBmp = scale(bitmap);
			} else {
				resizeBmp = bitmap;
			}
			((ImageView) view).setImageBitmap(resizeBmp);
			onImageFinished(pos);
		}

		private Bitmap scale(Bitmap bitmap) {
			int height = bitmap.getHeight();
			// The float cast keeps the division fractional. The same factor goes to both axes to
			// keep the aspect ratio, so a 600 px tall image with galleryHeight 780 is scaled by
			// 1.3 in width and height.
			float scaleWidth = (float) galleryHeight / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			return Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		@Override
		public void onLoadFailed(View view, String uri, Drawable drawable) {
			onImageFinished(pos);
		}
	}

	public static class ViewHolder {
		ImageView image;
		TextView title;
	}

	public interface OnAllImageLoadFinishedListener {
		void onAllImageLoadFinished();
	}

	public void setOnAllImageLoadFinishedListener(
			OnAllImageLoadFinishedListener onAllImageLoadFinishedListener) {
		this.onAllImageLoadFinishedListener = onAllImageLoadFinishedListener;
	}

	public ArrayList<String> getImageUrlList() {
		// Returns null, not an empty list, when there is no data.
		ArrayList<String> list = null;
		if (!HBUtils.isEmpty(getData())) {
			list = new ArrayList<String>(getCount());
			for (PlatformImage platformImage : getData()) {
				list.add(platformImage.getImageUrl());
			}
		}
		return list;
	}

	private View.OnClickListener onImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in onCreateItemData is the index into the list from getImageUrlList,
			// which follows the same data order.
			int pos = (Integer) v.getTag();
			ArrayList<String> listURls = getImageUrlList();
			Bundle data = new Bundle();
			data.putInt("KEY_IMAGE_INDEX", pos);
			data.putSerializable("KEY_IMAGES_LIST", listURls);
			IntentUtils.jumpToActivityWithData(getContext(),
					MarketScreenShotActivity.class, data);
		}
	};
}

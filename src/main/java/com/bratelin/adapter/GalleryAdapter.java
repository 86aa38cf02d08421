/*
 * Shows chat image attachments in a gallery, one image per attachment with a loading overlay on
 * top. Each getView asks AttachmentManager to load the attachment into the row, passing this
 * adapter along. The overlay follows AttachStatus: it is hidden for FINISH, shows the retry text
 * for FAILED, and shows the progress bar for LOADING. A tap on the overlay goes to the
 * OnItemChildClickListener with the row view, the position and the overlay's id.
 */
package com.bratelin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.manager.AttachmentManager;
import com.bratelin.manager.listener.OnItemChildClickListener;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.model2.ChatAttachment.AttachStatus;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter{
	private ArrayList<ChatAttachment> beans = new ArrayList<ChatAttachment>();
	private Context mContext;
	/**
	 * Called on every overlay tap, so it must be non-null.
	 */
	private OnItemChildClickListener childCallback;

	public GalleryAdapter(Context context, OnItemChildClickListener itemChild) {
		this.mContext = context;
		this.childCallback = itemChild;
	}

	/**
	 * A null list clears the current data. Otherwise the caller's own list object becomes the
	 * data, so later changes to it appear once the adapter is notified again.
	 */
	public void setData(ArrayList<ChatAttachment> list) {
        if (list == null)
            beans.clear();
        else 
            beans = list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_gallery_item_layout, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.adapter_gallery_image);
			holder.loadLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_gallery_loading_layout);
			holder.loading = (ProgressBar) convertView.findViewById(R.id.adapter_gallery_progressBar);
			holder.afresh = (TextView) convertView.findViewById(R.id.adapter_gallery_afresh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AttachmentManager.getInstance().loadImage(beans.get(position), holder.image, holder.loading, GalleryAdapter.this);
		// The background is also set straight from the attachment's local file path on every bind,
		// alongside the manager's load.
		holder.image.setBackgroundDrawable(BitmapDrawable.createFromPath(beans.get(position).getLocalLink()));
		holder.afresh.setTypeface(App.getInstance().getCommnonTypeface());
		holder.afresh.setText(Html.fromHtml("&#xe647"));
		// A status other than these three leaves the overlay visibility as the recycled row last
		// had it.
		if (beans.get(position).getAttachStatus() == AttachStatus.FINISH) {
			holder.loadLayout.setVisibility(View.GONE);
		} else if (beans.get(position).getAttachStatus() == AttachStatus.FAILED) {
			holder.loadLayout.setVisibility(View.VISIBLE);
			holder.loading.setVisibility(View.GONE);
			holder.afresh.setVisibility(View.VISIBLE);
		} else if (beans.get(position).getAttachStatus() == AttachStatus.LOADING) {
			holder.loadLayout.setVisibility(View.VISIBLE);
			holder.loading.setVisibility(View.VISIBLE);
			holder.afresh.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and view rather than those of an earlier bind.
		final View itemView = convertView;
		holder.loadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				childCallback.onClick(itemView, parent, position, holder.loadLayout.getId());
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView image;
		RelativeLayout loadLayout;
		ProgressBar loading;
		TextView afresh;
	}
}

/*
 * Renders Comment objects in a ListView, with MoreBaseAdapter supplying an extra "more" row that
 * getItem and getView detect through isMorePosition. A comment row shows the creator's avatar,
 * name and a time string derived from the creation time. Below that it shows either the first
 * attached file or the HTML content. setValue replaces the whole list and redraws, and avatar taps
 * report the row position to the listener.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.model2.Comment;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.User;
import com.bratelin.tools.HBUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends MoreBaseAdapter {

	private Context mContext;
	private String mCreatedOnStr;
	/**
	 * setValue copies entries into this list, so later changes to the caller's list do not show
	 * here.
	 */
	private ArrayList<Comment> mItems = new ArrayList<Comment>();
	private BitmapUtils mBitmapUtil;
	private OnCommentAvatarListener mOnAvatarListener;
	/**
	 * Returned by getItem for the "more" row.
	 */
	private int mMoreValue;
	
	/**
	 * getAttachIcon searches these extension groups in order, and group i maps to fileIcon[i + 1],
	 * leaving fileIcon[0] for names that match no group. Matching is by suffix: "notes.txt" hits a
	 * group, while "report.xlsx" matches none.
	 */
	private String[][] fileExtendName = {
			{"doc","docx","docm"},
			{"gif","jpg","png","jpeg"},
			{"key"},
			{"mindnode"},
			{"pdf"},
			{"xls"},
			{"txt"},
			{"zip"},
			{"csv"}
		};
		private String[] fileIcon = {
			"&#xe600","&#xe601","&#xe602","&#xe603","&#xe604","&#xe605","&#xe606","&#xe607","&#xe608","&#xe609"
		};
	
	public CommentAdapter(Context context , OnCommentAvatarListener onAvatarListener){
		mContext = context;
		mOnAvatarListener = onAvatarListener;
		mCreatedOnStr = context.getResources().getString(R.string.created_at);
		mBitmapUtil = new BitmapUtils(context, Config.SDCARD_DOWNLOAD_PATH);
	}
	
	/**
	 * Passing null empties the list instead of failing.
	 */
	public void setValue(List<Comment> data){
		mItems.clear();
		if(data != null){
			mItems.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return isMorePosition(position) ? mMoreValue : mItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class builds the "more" row, and that position never reaches mItems.
		if(isMorePosition(position)){
			return getMoreView(position, convertView, parent);
		}
		
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and read back from the tag when a view
		// is recycled.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_comment_list, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.creatorName = (TextView) convertView.findViewById(R.id.creator_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
			holder.attachment = (RelativeLayout) convertView.findViewById(R.id.attachment);
			holder.attachmentIcon = (TextView) convertView.findViewById(R.id.attachment_icon);
			holder.attachmentName = (TextView) convertView.findViewById(R.id.attachment_name);
			holder.attachmentSize = (TextView) convertView.findViewById(R.id.size);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		User user = mItems.get(position).getCreatedBy();
		
		holder.avatar.setImageURI(Uri.parse(user.getAvatar()));
		// A new listener on each bind captures this row's position, so a recycled view reports its
		// current row.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnAvatarListener.onClickCommentAvatar(position);
			}
		});
		holder.creatorName.setText(user.getName());
		holder.time.setText(HBUtils.getDateSub(HBUtils.conertTimeToTimeStamp(mItems.get(position).getCreatedOn())));
		List<ItemStream.File> datas = mItems.get(position).getFiles();
		boolean haveMedia = false;
		// Only the first file is shown. When any file exists, the text content is hidden even if
		// it is not empty.
		if (datas != null && datas.size() > 0) {
			haveMedia = true;
			holder.content.setVisibility(View.GONE);
			ItemStream.File file = datas.get(0);
			String fileName = file.getName();
			// The suffix check is case-sensitive, so "photo.PNG" takes the file branch.
			if (fileName.endsWith("png") || fileName.endsWith("jpg")
					|| fileName.endsWith("jpeg") || fileName.endsWith("gif")) {
				// An image without a source link hides both the image and the attachment, leaving
				// only the header since the content is hidden too.
				if (file.getLink().getSource() != null) {
					holder.attachment.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageURI(Uri.parse(file.getLink().getSource()));
				} else {
					holder.attachment.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setVisibility(View.GONE);
				holder.attachment.setVisibility(View.VISIBLE);
					holder.attachmentIcon.setTypeface(App.getInstance().getAttachTypeface());
					holder.attachmentIcon.setText(Html.fromHtml(getAttachIcon(file.getName())));
					holder.attachmentName.setText(file.getName());
					// The size string is divided by 1024 and shown with two decimals: "2048" shows
					// as 2.00KB and "1536" as 1.50KB. A non-numeric size throws
					// NumberFormatException.
					long size = Long.parseLong(file.getSize());
					float sizeFloat = (size/1024.0f);
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					String formatSize = decimalFormat.format(sizeFloat);
					holder.attachmentSize.setText(formatSize + "KB");
			}
		} else {
			holder.image.setVisibility(View.GONE);
			holder.attachment.setVisibility(View.GONE);
		}
		// Content is rendered as HTML only when the comment has no files.
		if (!haveMedia) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(Html.fromHtml(mItems.get(position).getContent()));
		}
		return convertView;
	}
	
	/**
	 * Returns the icon one past the index of the first group with a matching suffix. For example,
	 * "a.pdf" hits group 4 and gets fileIcon[5], while "a.mp3" gets fileIcon[0].
	 */
	private String getAttachIcon(String fileName){
		for(int i = 0 ; i < fileExtendName.length ; i++){
			for(int j = 0 ; j < fileExtendName[i].length ; j++){
				if(fileName.endsWith(fileExtendName[i][j])){
					return fileIcon[i+1];
				}
			}
		}
		return fileIcon[0];
	}

	@Override
	public int getListCount() {
		return mItems.size();
	}

	static class ViewHolder{
		ImageView avatar;
		TextView creatorName;
		TextView time;
		TextView content;
		SimpleDraweeView image;
		RelativeLayout attachment;
		TextView attachmentIcon;
		TextView attachmentName;
		TextView attachmentSize;
	}
	
	/**
	 * Receives the row position of a tapped avatar. It is called without a null check, so the
	 * constructor argument must not be null.
	 */
	public interface OnCommentAvatarListener{
		public void onClickCommentAvatar(int position);
	}
	
}

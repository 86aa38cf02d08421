/*
 * Renders Comment objects in a ListView with an extra "more" row from MoreBaseAdapter, and reports
 * taps through three listeners. Taps on the avatar and on the creator name both pass the comment's
 * User. A tap on an image or file attachment passes its type and source link. The time is shown as
 * the raw getCreatedOn string, and a comment with no files and null content hides its text view.
 * The name and attachment listeners come from setters and are called without a null check, so they
 * must be set before the user taps.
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
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.User;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter2 extends MoreBaseAdapter {

	private Context mContext;
	private String mCreatedOnStr;
	/**
	 * Filled only by setValue, which copies entries so that later changes to the caller's list do
	 * not show here.
	 */
	private ArrayList<Comment> mItems = new ArrayList<Comment>();
	private BitmapUtils mBitmapUtil;
	private OnCommentAvatarListener mOnAvatarListener;
	private int mMoreValue;
	private OnAttachmentClickListener onAttachmentClickListener;

	private OnUserNameClickListener onUserNameClickListener;

	/**
	 * getAttachIcon searches these groups in order, and group i maps to fileIcon[i + 1], leaving
	 * fileIcon[0] for unmatched names. For example, "data.csv" hits group 8 and gets fileIcon[9],
	 * the last entry.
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
	
	public CommentAdapter2(Context context , OnCommentAvatarListener onAvatarListener){
		mContext = context;
		mOnAvatarListener = onAvatarListener;
		mCreatedOnStr = context.getResources().getString(R.string.created_at);
		mBitmapUtil = new BitmapUtils(context, Config.SDCARD_DOWNLOAD_PATH);
	}
	
	/**
	 * Passing null empties the list.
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
		// The base class builds the "more" row, and that position never reads mItems.
		if(isMorePosition(position)){
			return getMoreView(position, convertView, parent);
		}
		
		ViewHolder holder = null;
		// Child views are found once per inflated row and read back from the tag when a view is
		// recycled.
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

		// Declared final so the click handlers below capture this row's user at bind time.
		final User user = mItems.get(position).getCreatedBy();
		
		holder.avatar.setImageURI(Uri.parse(user.getAvatar()));
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnAvatarListener.onClickCommentAvatar(user);
			}
		});
		holder.creatorName.setText(user.getName());
		// Listeners are replaced on every bind, so a recycled view reports the user of its current
		// row.
		holder.creatorName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUserNameClickListener.onUserNameClick(user);

			}
		});
		// Shown as stored, with no date conversion.
		holder.time.setText(mItems.get(position).getCreatedOn());
		List<ItemStream.File> datas = mItems.get(position).getFiles();
		boolean haveMedia = false;
		// Only the first file is displayed, and having any file hides the text content.
		if (datas != null && datas.size() > 0) {
			haveMedia = true;
			holder.content.setVisibility(View.GONE);
			final ItemStream.File file = datas.get(0);
			String fileName = file.getName();
			// The suffix test is case-sensitive, so "IMG.JPG" takes the file branch.
			if (fileName.endsWith("png") || fileName.endsWith("jpg")
					|| fileName.endsWith("jpeg") || fileName.endsWith("gif")) {
				holder.attachment.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				// The preview loads the medium link, while the tap below reports the source link.
				holder.image.setImageURI(Uri.parse(file.getLink().getMedium()));
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAttachmentClickListener.onAttachmentClick(Item.Attachment.Type.IMAGE,file.getLink().getSource());

					}
				});
			} else {
				holder.image.setVisibility(View.GONE);
				holder.attachment.setVisibility(View.VISIBLE);
				// Non-image files report Type.FILE with the same source link.
				holder.attachment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAttachmentClickListener.onAttachmentClick(Item.Attachment.Type.FILE,file.getLink().getSource());
					}
				});
					holder.attachmentIcon.setTypeface(App.getInstance().getAttachTypeface());
					holder.attachmentIcon.setText(Html.fromHtml(getAttachIcon(file.getName())));
					holder.attachmentName.setText(file.getName());
					// The size is divided by 1024 and shown with two decimals, so "512" shows as
					// 0.50KB. A non-numeric size throws NumberFormatException.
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
		if (!haveMedia) {
			holder.content.setVisibility(View.VISIBLE);
			// Null content hides the view instead of being passed to Html.fromHtml.
			if (mItems.get(position).getContent() != null) {
				holder.content.setText(Html.fromHtml(mItems.get(position).getContent()));
			} else {
				holder.content.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Returns the icon one past the index of the first group with a matching suffix, or
	 * fileIcon[0]. For example, "slides.key" hits group 2 and gets fileIcon[3].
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
	
	public interface OnCommentAvatarListener{
		/**
		 * Receives the User of the tapped comment. It is called without a null check, so the
		 * constructor argument must not be null.
		 */
		public void onClickCommentAvatar(User user);
	}

	public void setOnUserNameClickListener(OnUserNameClickListener onUserNameClickListener) {
		this.onUserNameClickListener = onUserNameClickListener;
	}

	public void setOnAttachmentClickListener(OnAttachmentClickListener onAttachmentClickListener) {
		this.onAttachmentClickListener = onAttachmentClickListener;

	}

	/**
	 * url is the file's source link, and type separates image previews from other files.
	 */
	public interface OnAttachmentClickListener {
		void onAttachmentClick(Item.Attachment.Type type, String url);
	}

	public interface OnUserNameClickListener {
		void onUserNameClick(User user);
	}

}

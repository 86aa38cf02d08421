/*
 * Feeds a list of ItemStream activity entries into rows built from the comment-list layout.
 * setValue copies the data and requests a redraw. getView sends positions that isMorePosition
 * flags to getMoreView and binds every other position through onCreateItemData, reusing view
 * lookups cached in a ViewHolder tag. A row shows either the first file of an ItemFile entry, as
 * an inline image or as an attachment card with icon, name and size, or the entry's text content,
 * with a placeholder for created items. Avatar taps are passed out by position to the
 * OnAvatarListener given at construction.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.User;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemStreamAdapter extends MoreBaseAdapter {

    /**
     * Caches the child views of one inflated row so recycled rows skip findViewById; getView
     * stores it as the row's tag and reads it back from there.
     */
    static class ViewHolder{
        TextView creatorName;
        TextView time;
        TextView content;
        TextView emptyContent;
        SimpleDraweeView image;
        RelativeLayout attachment;
        TextView attachmentIcon;
        TextView attachmentName;
        TextView attachmentSize;
        SimpleDraweeView avatar;
    }

    /**
     * The adapter's own list: setValue copies elements into it, so later changes to the caller's
     * list are not seen until setValue runs again.
     */
    private ArrayList<ItemStream> mItems=new ArrayList<ItemStream>();
    private Context mContext;
    private OnAvatarListener mOnAvatarListener;
    private String mCreatedOnStr;
    private BitmapUtils mBitmapUtil;
    /** 私有的文件类型定义 */
    private String[][] fileExtendName = { {"doc", "docx", "docm"}, {"gif"}, {"key"}, {"mindnode"}, {"pdf"}, {"xls"}, {"txt"}, {"zip"}, {"csv"} };
    /**
     * Entity strings that Html.fromHtml turns into single characters drawn with the attach
     * typeface; there is one more entry than fileExtendName has groups, because getAttachIcon
     * reads index i+1.
     */
    private String[] fileIcon = { "&#xe600", "&#xe601", "&#xe602", "&#xe603", "&#xe604", "&#xe605", "&#xe606", "&#xe607", "&#xe608", "&#xe609" };
    private int mMoreValue;

    /**
     * The avatar listener is called on every avatar tap with no null check, so a non-null listener
     * has to be passed here.
     */
    public ItemStreamAdapter(Context context,OnAvatarListener onAvatarListener) {
        this.mContext = context;
        mOnAvatarListener=onAvatarListener;
        mCreatedOnStr = mContext.getResources().getString(R.string.created_at);
        mBitmapUtil = new BitmapUtils(mContext, Config.SDCARD_DOWNLOAD_PATH);
    }

    /**
     * A null list simply empties the adapter; notifyDataSetChanged then makes the list view query
     * the count and rows again.
     */
    public void setValue(List<ItemStream> data){
        mItems.clear();
        if(data!=null){
            mItems.addAll(data);
        }
        HBDebug.v("jeff", "setCountValue:"+mItems.size());
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counting is left to MoreBaseAdapter; the data-row figure this class supplies is
        // getListCount.
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // For the flagged position the int mMoreValue comes back autoboxed as an Integer, so
        // callers must check the type before casting to ItemStream.
        return isMorePosition(position)?  mMoreValue: mItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Checked before anything else so the flagged position never reaches mItems.get or the
        // ViewHolder cast below.
        if(isMorePosition(position)){
            return getMoreView(position, convertView, parent);
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the layout root's LayoutParams, so the list view
            // applies its own defaults to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_comment_list, null);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            holder.creatorName = (TextView) convertView.findViewById(R.id.creator_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.emptyContent = (TextView) convertView.findViewById(R.id.empty_content);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.attachment= (RelativeLayout) convertView.findViewById(R.id.attachment);
            holder.attachmentIcon= (TextView) convertView.findViewById(R.id.attachment_icon);
            holder.attachmentName = (TextView) convertView.findViewById(R.id.attachment_name);
            holder.attachmentSize = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(holder);
        } else {
            // The tag is only ever set on rows inflated above, so this cast relies on convertView
            // having come from this adapter.
            holder = (ViewHolder) convertView.getTag();
        }

        onCreateItemData(position,holder);
        return convertView;
    }
    /**
     * Looks at data[0] first: an ItemFile with a non-null file list sets isMedia and replaces the
     * text with its first file; otherwise the text branch at the end runs. Avatar, click listener,
     * title and relative time are set on every call, whatever the branch.
     */
    private void onCreateItemData(final int position, ViewHolder holder) {
        User user=mItems.get(position).getCreatedBy();
        List<ItemStream.IData> mIDatas=mItems.get(position).getData();
        boolean isMedia=false;
        // An empty data list skips the whole media branch and leaves isMedia false.
        if(mIDatas.size()>0) {
            ItemStream.IData iData=mIDatas.get(0);
            if(iData instanceof ItemStream.ItemFile){
                ItemStream.ItemFile itemFile= (ItemStream.ItemFile) iData;
                if(itemFile.getFiles()!=null) {
                    isMedia=true;
                    holder.content.setVisibility(View.GONE);
                    // Only the first file is shown; the list needs at least one element for
                    // get(0).
                    ItemStream.File file = itemFile.getFiles().get(0);
                    String nameStr=file.getName();
                    // A case-sensitive suffix test: "photo.jpg" loads the medium-size link inline,
                    // while "PHOTO.JPG" falls through to the attachment card.
                    if (nameStr.endsWith("png") || nameStr.endsWith("jpg") || nameStr.endsWith("jpeg") || nameStr.endsWith("gif")) {
                        holder.attachment.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image.setImageURI(Uri.parse(file.getLink().getMedium()));
                    } else {
                        holder.image.setVisibility(View.GONE);
                        holder.attachment.setVisibility(View.VISIBLE);
                        // The icon text is one character from fileIcon, so the attach typeface
                        // from App has to be applied for it to draw as that glyph.
                        holder.attachmentIcon.setTypeface(App.getInstance().getAttachTypeface());
                        holder.attachmentIcon.setText(Html.fromHtml(getAttachIcon(file.getName())));
                        holder.attachmentName.setText(file.getName());
                        // getSize must be a decimal byte count, or parseLong throws. The "0.00"
                        // pattern keeps the leading zero: 1536 gives "1.50KB" and 512 gives
                        // "0.50KB".
                        long size = Long.parseLong(file.getSize());
                        float fileSize = size / 1024f;
                        DecimalFormat df = new DecimalFormat("0.00");
                        String sizeFormat = df.format(fileSize);
                        holder.attachmentSize.setText(sizeFormat+"KB");
                    }
                }else{
                    // An ItemFile with a null file list hides both media views but leaves isMedia
                    // false, so the text branch below still runs.
                    holder.image.setVisibility(View.GONE);
                    holder.attachment.setVisibility(View.GONE);
                }
            }
        }

        // Hidden on every bind so a recycled row that showed the created placeholder loses it; the
        // text branch shows it again only for item_created.
        if(holder.emptyContent.getVisibility()!=View.GONE){
            holder.emptyContent.setVisibility(View.GONE);
        }
        // With no avatar link the image view is cleared.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            holder.avatar.setImageURI(Uri.parse(user.getAvatar()));
        } else {
            holder.avatar.setImageURI((Uri) null);
        }
        // A new listener per bind captures this row's position and replaces the one the recycled
        // view held.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnAvatarListener.onClickAvatar(position);
            }
        });
        holder.creatorName.setText(mItems.get(position).getTitle());
        // The updated-on value is turned into a timestamp by conertTimeToTimeStamp, and
        // HBUtils.getDateSub makes the shown text from it.
        holder.time.setText(HBUtils.getDateSub(HBUtils.conertTimeToTimeStamp(mItems.get(position).getUpdatedOn())));
        // Non-media rows only: item_created gets the placeholder, every other action gets the
        // content text.
        if(!isMedia){
            holder.image.setVisibility(View.GONE);
            holder.attachment.setVisibility(View.GONE);
            String objectAction=mItems.get(position).getObjectAction();
            // objectAction must be non-null, since equals is called on it.
            if(!objectAction.equals("item_created")){
                //非新建
                holder.content.setVisibility(View.VISIBLE);
                List<String> contentList=mItems.get(position).getContent();
                // For ["a","b"] the buffer holds "a\nb\n", and deleteCharAt trims the last newline
                // to "a\nb" before HTML parsing.
                if(contentList.size()>1){
                    //多值
                    StringBuffer stringBuffer=new StringBuffer();
                    for(int i=0;i<contentList.size();i++){
                        stringBuffer.append(contentList.get(i)).append('\n');
                    }
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    holder.content.setText(Html.fromHtml(stringBuffer.toString()));
                }else{
                    //单值
                    holder.content.setText("");
                    if(contentList.size()>0){
                        // For item_updated only a rich-text diff gets text; any other updated
                        // entry stays blank. get(0) needs the data list to hold at least one
                        // element here.
                        if(objectAction.equals("item_updated")){
                            ItemStream.IData iData=mIDatas.get(0);
                            if(iData instanceof ItemStream.ItemDiffBean){
                                ItemStream.ItemDiffBean itemDiffBean= (ItemStream.ItemDiffBean) iData;
                                ItemStream.ItemDiffBean.ItemDiff item_diff = itemDiffBean.getItem_diff().get(0);
                                String field_type=item_diff.getField_type();
                                String field_config_type=item_diff.getField_config_type();
                                // Putting the constant first keeps a null field type or config
                                // type from throwing.
                                if("text".equals(field_type) && "rich".equals(field_config_type)){
                                    String oldStr=contentList.get(0);
                                    // The marker phrase is stripped before parsing, and the label
                                    // is appended after it, so the label is plain text, not HTML.
                                    String spanString = oldStr.replace("内容有修改","");
                                    holder.content.setText(Html.fromHtml(spanString));
                                    holder.content.append("查看具体修改内容");
                                    holder.content.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            }
                        }else{
                            // Any other action renders its single string as HTML.
                            holder.content.setText(Html.fromHtml(contentList.get(0)));
                        }
                    }
                }
            }else{
                //空值
                holder.content.setVisibility(View.GONE);
                holder.emptyContent.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Groups are scanned in order and the first suffix match wins: "notes.txt" matches group 6 and
     * returns fileIcon[7], while "a.rar" matches none and returns fileIcon[0]. The test is
     * case-sensitive and has no dot, so a name like "ctxt" also matches the txt group.
     */
    private String getAttachIcon(String attachmentName) {
        for (int i = 0; i < fileExtendName.length; i++) {
            for (int j = 0; j < fileExtendName[i].length; j++) {
                if (attachmentName.endsWith(fileExtendName[i][j])) {
                    // fileIcon[0] is the generic icon, so known types are shifted by one
                    return fileIcon[i+1];
                }
            }
        }
        return fileIcon[0];
    }

    @Override
    public int getListCount() {
        // Size of the copied data list; this is the data count the class reports to
        // MoreBaseAdapter.
        return mItems.size();
    }

    /**
     * Receives the adapter position of the tapped avatar, which callers can map back to the entry
     * through getItem.
     */
    public static  interface OnAvatarListener{
        void onClickAvatar(int position);
    }
}

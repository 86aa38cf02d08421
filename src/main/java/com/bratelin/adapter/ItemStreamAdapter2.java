/*
 * Feeds ItemStream activity entries into rows of the stream-list layout. setValue copies the data
 * and requests a redraw. getView sends positions that isMorePosition flags to getMoreView and
 * binds the rest through onCreateItemData, using a cached ViewHolder. Each row colours the
 * creator's name inside the title and reports taps on it to the OnUserNameClickListener given at
 * construction, then shows either the first attached file or the entry's text. A single rich-text
 * item_updated entry becomes a tappable line that starts ItemDiffActivity with the table name,
 * creator, time, diff, item id and avatar link as extras.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.bratelin.ui.activity.ItemDiffActivity;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemStreamAdapter2 extends MoreBaseAdapter {

    /**
     * Child views of one row, stored as its tag so recycled rows skip findViewById; unlike
     * ItemStreamAdapter's holder it has no avatar view.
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
    }
    CommentAdapter2.OnAttachmentClickListener onAttachmentClickListener;
    /**
     * The adapter's own list, filled only by copying in setValue.
     */
    private ArrayList<ItemStream> mItems=new ArrayList<ItemStream>();
    private Context mContext;
    private CommentAdapter2.OnUserNameClickListener onUserNameClickListener;
    private String mCreatedOnStr;
    private BitmapUtils mBitmapUtil;
    /** 私有的文件类型定义 */
    private String[][] fileExtendName = { {"doc", "docx", "docm"}, {"gif"}, {"key"}, {"mindnode"}, {"pdf"}, {"xls"}, {"txt"}, {"zip"}, {"csv"} };
    /**
     * Entity strings that Html.fromHtml turns into one character each, drawn with the attach
     * typeface; there is one more entry than fileExtendName has groups, because getAttachIcon
     * reads i+1.
     */
    private String[] fileIcon = { "&#xe600", "&#xe601", "&#xe602", "&#xe603", "&#xe604", "&#xe605", "&#xe606", "&#xe607", "&#xe608", "&#xe609" };
    private int mMoreValue;

    /**
     * The name listener is called on title taps with no null check, so it has to be non-null
     * whenever entries carry creator names.
     */
    public ItemStreamAdapter2(Context context,CommentAdapter2.OnUserNameClickListener onUserNameClickListener) {
        this.mContext = context;
        this.onUserNameClickListener=onUserNameClickListener;
        mCreatedOnStr = mContext.getResources().getString(R.string.created_at);
        mBitmapUtil = new BitmapUtils(mContext, Config.SDCARD_DOWNLOAD_PATH);
    }

    public void setOnAttachmentClickListener(CommentAdapter2.OnAttachmentClickListener onAttachmentClickListener) {
        this.onAttachmentClickListener = onAttachmentClickListener;
    }

    /**
     * A null list empties the adapter; notifyDataSetChanged makes the list view query count and
     * rows again.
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
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // For the flagged position the int mMoreValue comes back boxed as an Integer, so callers
        // must check the type before casting to ItemStream.
        return isMorePosition(position)?  mMoreValue: mItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Handled first so the flagged position never reaches mItems.get or the ViewHolder cast.
        if(isMorePosition(position)){
            return getMoreView(position, convertView, parent);
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent means the layout root's LayoutParams are dropped and the list view
            // applies its defaults.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_stream_list, null);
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
            holder = (ViewHolder) convertView.getTag();
        }

        onCreateItemData(position,holder);
        return convertView;
    }
    /**
     * Sets the title first, then media or text in the same way as ItemStreamAdapter. Here the time
     * is the raw createdOn string, and text rows also reset, and may set, a tap target on content.
     * user, name, time and holder are final because the listeners created below capture them.
     */
    private void onCreateItemData(final int position, final ViewHolder holder) {
        final User user=mItems.get(position).getCreatedBy();
        final String name = user.getName();
        // With a non-empty name the title becomes clickable; otherwise the listener and the
        // clickable flag are both cleared, so a recycled row stops reporting taps for another
        // user.
        if(!TextUtils.isEmpty(name)){
            String title = mItems.get(position).getTitle();
            if(!TextUtils.isEmpty(title)) {
                // The span runs from the start of the title to the end of the name's first
                // occurrence, so any text before the name is coloured too. For the title "Re: Ann
                // edited" and the name "Ann", indexOf is 4 and the span covers 0..7. If the name
                // is absent, no span is set.
                int nameStartIndex = title.indexOf(name);
                SpannableString ss=new SpannableString(title);
                if(nameStartIndex>=0) {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#576B95")),0,name.length()+nameStartIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.creatorName.setText(ss);
            }else{
                // An empty or null title is set as it is, with no span.
                holder.creatorName.setText(title);
            }
            holder.creatorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the whole User rather than the row position.
                    onUserNameClickListener.onUserNameClick(user);
                }
            });
        }else{
            holder.creatorName.setText(mItems.get(position).getTitle());
            holder.creatorName.setOnClickListener(null);
            holder.creatorName.setClickable(false);
        }

        List<ItemStream.IData> mIDatas=mItems.get(position).getData();
        boolean isMedia=false;
        // An empty data list skips media handling and leaves isMedia false.
        if(mIDatas.size()>0) {
            ItemStream.IData iData=mIDatas.get(0);
            if(iData instanceof ItemStream.ItemFile){
                ItemStream.ItemFile itemFile= (ItemStream.ItemFile) iData;
                if(itemFile.getFiles()!=null) {
                    isMedia=true;
                    holder.content.setVisibility(View.GONE);
                    // Only the first file is shown, so a non-null list needs at least one element.
                    ItemStream.File file = itemFile.getFiles().get(0);
                    String nameStr=file.getName();
                    // A case-sensitive suffix test: "a.png" is loaded inline from its medium-size
                    // link, while "A.PNG" gets the attachment card.
                    if (nameStr.endsWith("png") || nameStr.endsWith("jpg") || nameStr.endsWith("jpeg") || nameStr.endsWith("gif")) {
                        holder.attachment.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image.setImageURI(Uri.parse(file.getLink().getMedium()));
                    } else {
                        holder.image.setVisibility(View.GONE);
                        holder.attachment.setVisibility(View.VISIBLE);
                        holder.attachmentIcon.setTypeface(App.getInstance().getAttachTypeface());
                        holder.attachmentIcon.setText(Html.fromHtml(getAttachIcon(file.getName())));
                        holder.attachmentName.setText(file.getName());
                        // getSize must parse as a decimal long or NumberFormatException is thrown;
                        // 1536 bytes becomes 1.5 and shows as "1.50KB".
                        long size = Long.parseLong(file.getSize());
                        float fileSize = size / 1024f;
                        DecimalFormat df = new DecimalFormat("0.00");
                        String sizeFormat = df.format(fileSize);
                        holder.attachmentSize.setText(sizeFormat+"KB");
                    }
                }else{
                    // A null file list hides both media views, but isMedia stays false, so the
                    // text branch still runs.
                    holder.image.setVisibility(View.GONE);
                    holder.attachment.setVisibility(View.GONE);
                }
            }
        }

        // Hidden on every bind; only the item_created case below shows it again.
        if(holder.emptyContent.getVisibility()!=View.GONE){
            holder.emptyContent.setVisibility(View.GONE);
        }
        // Shown with no conversion, and the same string is sent as the time extra to
        // ItemDiffActivity.
        final String time = mItems.get(position).getCreatedOn();
        holder.time.setText(time);
        // Stays null when the entry has no app, and that null is what goes into the table-name
        // extra.
        String tableName=null;
        if(mItems.get(position)!=null && mItems.get(position).getApp()!=null) {
            tableName = mItems.get(position).getApp().getName();
        }

        if(!isMedia){
            holder.image.setVisibility(View.GONE);
            holder.attachment.setVisibility(View.GONE);
            String objectAction=mItems.get(position).getObjectAction();
            // objectAction must be non-null because equals is called on it.
            if(!objectAction.equals("item_created")){
                //非新建
                holder.content.setVisibility(View.VISIBLE);
                // The arrow, listener and clickable flag are reset on every text bind because only
                // the rich-diff case sets them; without this a recycled row would keep the arrow
                // and open the diff of another entry.
                holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.content.setOnClickListener(null);
                holder.content.setClickable(false);
                final List<String> contentList=mItems.get(position).getContent();
                // For ["a","b"] the buffer reads "a\nb\n", and deleteCharAt removes the final
                // newline before HTML parsing.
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
                    if(contentList.size()>0){
                        // Only an item_updated entry whose data[0] is an ItemDiffBean with a rich
                        // text first diff gets the link; every other single string is rendered as
                        // HTML.
                        if(objectAction.equals("item_updated")){
                            ItemStream.IData iData=mIDatas.get(0);
                            if(iData instanceof ItemStream.ItemDiffBean){
                                final ItemStream.ItemDiffBean itemDiffBean= (ItemStream.ItemDiffBean) iData;
                                // Only the first diff is shown and passed on; the diff list needs
                                // at least one element.
                                final ItemStream.ItemDiffBean.ItemDiff item_diff = itemDiffBean.getItem_diff().get(0);
                                final String field_type=item_diff.getField_type();
                                String field_config_type=item_diff.getField_config_type();
                                if("text".equals(field_type) && "rich".equals(field_config_type)){
                                    String oldstr=contentList.get(0);
                                    String newStr = oldstr.replace("内容有修改", "查看具体修改内容");
                                    SpannableString ss=new SpannableString(newStr);
                                    // Colours everything after the first ':', so "Notes:abc"
                                    // colours "abc" (5+1 to 9). With no ':' indexOf gives -1, the
                                    // span starts at 0 and the whole text is coloured.
                                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#576B95")),newStr.indexOf(":")+1,newStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    holder.content.setText(ss);
                                    // The right arrow marks the line as tappable;
                                    // setCompoundDrawablePadding takes the 5 as pixels.
                                    holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
                                    holder.content.setCompoundDrawablePadding(5);
                                    // tableName is assigned conditionally and is not effectively
                                    // final, so it is copied into a final local for the listener
                                    // to capture.
                                    final String finalTableName = tableName;
                                    holder.content.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jumpToItemDiffActivity(name, finalTableName, time, item_diff);
                                        }

                                        // Packs the row's context into extras for
                                        // ItemDiffActivity. putExtra accepts item_diff, which
                                        // means ItemDiff is Serializable or Parcelable.
                                        private void jumpToItemDiffActivity(String name, String finalTableName, String time, ItemStream.ItemDiffBean.ItemDiff item_diff) {
                                            Intent intent=new Intent(mContext, ItemDiffActivity.class);
                                            intent.putExtra("EXTRA_KEY_TABLE_NAME", finalTableName);
                                            intent.putExtra("EXTRA_KEY_CREATOR_NAME", name);
                                            intent.putExtra("EXTRA_KEY_TIME", time);
                                            intent.putExtra("EXTRA_KEY_ITEM_DIFF",item_diff);
                                            intent.putExtra("EXTRA_KEY_ITEM_ID", itemDiffBean.getItem_id());
                                            intent.putExtra("EXTRA_KEY_AVATAR_LINK", user.getAvatar());
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }else{
                                    // Rich-text check failed: the single string is rendered as
                                    // plain HTML with no tap target.
                                    holder.content.setText(Html.fromHtml(contentList.get(0)));
                                }
                            }else{
                                // Updated entries whose data[0] is not an ItemDiffBean also fall
                                // back to plain HTML.
                                holder.content.setText(Html.fromHtml(contentList.get(0)));
                            }
                        }else{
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
     * The first suffix match in group order wins: "sheet.xls" hits group 5 and returns
     * fileIcon[6], and "a.csv" hits group 8 and returns fileIcon[9], the last entry. A name
     * matching no group gets fileIcon[0].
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
        // Size of the copied data list; this is the data count this class reports to
        // MoreBaseAdapter.
        return mItems.size();
    }

}

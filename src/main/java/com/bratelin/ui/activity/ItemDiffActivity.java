/*
 * Shows how one field changed between two revisions of an item: a header with the editor's avatar,
 * name and time, and a web view with the server's diff markup. The intent action picks one of two
 * launch modes. ACTION_JS_SDK carries an ItemDiffWrapper holding every needed value, and any other
 * action carries an ItemDiff plus separate extras for the item id, name, time and avatar. Both
 * modes set the item, revision and field ids before initData() requests the diff, and only results
 * whose field id matches are rendered.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.DiffResult;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.Table;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

/**
 * 显示某个字段两个版本之间的差异
 */
public class ItemDiffActivity extends BaseActivity {
    /**
     * CSS placed before every diff: inserted and deleted elements get different backgrounds,
     * deletions are struck through, and images are capped at 98% width.
     */
    public final static String HTML_STYLE_PREFIX = "<style type=\"text/css\">html{padding-left:6px;padding-right:6px;}body{font:15px 'PingFangSC-Regular', 'Helvetica Neue','Microsoft Yahei';}img{max-width:98%;}del.diffdel,del.diffmod,ins.diffins,ins.diffmod{padding:0 2px;border-radius:2px;text-decoration:none}ins.diffins,ins.diffmod{background-color:#b7fcce}ins.diffins img,ins.diffmod img{border:2px solid #b7fcce}del.diffdel,del.diffmod{background-color:#ffd4d5;text-decoration:line-through;}del.diffdel img,del.diffmod img{border:2px solid #ffd4d5;}</style>";
    public final static String EXTRA_KEY_ITEM_DIFF = "EXTRA_KEY_ITEM_DIFF";
    public final static String EXTRA_KEY_ITEM_ID = "EXTRA_KEY_ITEM_ID";
    public final static String EXTRA_KEY_TABLE_NAME = "EXTRA_KEY_TABLE_NAME";
    public static final String EXTRA_KEY_CREATOR_NAME = "EXTRA_KEY_CREATOR_NAME";
    public static final String EXTRA_KEY_TIME = "EXTRA_KEY_TIME";
    public static final String EXTRA_KEY_AVATAR_LINK = "EXTRA_KEY_AVATAR_LINK";
    /**
     * Any action other than ACTION_JS_SDK takes the ItemDiff path in onCreate.
     */
    public static final String ACTION_JS_SDK = "ACTION_JS_SDK";
    public static final String ACTION_ITEM_STREAM = "ACTION_ITEM_STREAM";
    private ItemStream.ItemDiffBean.ItemDiff itemDiff;
    private int itemId;
    private WebView webView;
    /**
     * The revision pair and field id start at 0 and are filled in onCreate before the diff
     * request.
     */
    private int fromRevisionId = 0;
    private int toRevisionId = 0;
    private TextView creatorNameTextView;
    private TextView timeTextView;
    private SimpleDraweeView avatar;
    private int fieldId = 0;

    /**
     * Puts the diff object under EXTRA_KEY_ITEM_DIFF together with the given action; the object's
     * type must match what onCreate casts it to for that action.
     */
    public static void start(Context context, ItemStream.IData itemDiffBean, String action) {
        Intent starter = new Intent(context, ItemDiffActivity.class);
        starter.putExtra(EXTRA_KEY_ITEM_DIFF, itemDiffBean);
        starter.setAction(action);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tableName = getIntent().getStringExtra(EXTRA_KEY_TABLE_NAME);
        // The table name is only the initial title, since both branches below replace it with the
        // field name.
        initToolBarWithTitle(tableName);
        initView();
        if (getIntent() != null) {  //获取相关信息
            if (ACTION_JS_SDK.equals(getIntent().getAction())) {
                // On this path all ids, the editor and the update time come from the wrapper.
                ItemStream.ItemDiffWrapper itemDiffWrapper = (ItemStream.ItemDiffWrapper) getIntent().getSerializableExtra(EXTRA_KEY_ITEM_DIFF);
                Table.User created_by = itemDiffWrapper.getCreated_by();
                fromRevisionId = itemDiffWrapper.getFrom_revision_id();
                toRevisionId = itemDiffWrapper.getTo_revision_id();
                itemId = itemDiffWrapper.getItem_id();
                fieldId = itemDiffWrapper.getField_id();
                initData(Uri.parse(created_by.getAvatar()), created_by.getName(),itemDiffWrapper.getUpdated_on());
                setTitle(itemDiffWrapper.getField_name());
            }else{
                String creatorName = getIntent().getStringExtra(EXTRA_KEY_CREATOR_NAME);
                String time = getIntent().getStringExtra(EXTRA_KEY_TIME);
                itemDiff = (ItemStream.ItemDiffBean.ItemDiff) getIntent().getSerializableExtra(EXTRA_KEY_ITEM_DIFF);
                fromRevisionId = itemDiff.getOld_revision_id();
                toRevisionId = itemDiff.getRevision_id();
                // On this path the item id is a separate extra and falls back to 0.
                itemId = getIntent().getIntExtra(EXTRA_KEY_ITEM_ID, 0);
                fieldId = itemDiff.getField_id();
                String avatarLink = getIntent().getStringExtra(EXTRA_KEY_AVATAR_LINK);
                // Without the avatar link extra the avatar is left unset.
                initData(avatarLink == null ? null : Uri.parse(avatarLink), creatorName,time);
                setTitle(itemDiff.getField_name());
            }
        }
        // Runs after both branches, so the request uses the ids they set.
        initData();
    }

    /**
     * 初始化页面中的基本信息
     */
    private void initData(Uri parse, String name, String updated_on) {
        avatar.setImageURI(parse);
        creatorNameTextView.setText(name);
        timeTextView.setText(updated_on);
    }

    /**
     * Requests the item's diff between the two revisions. The result covers several fields, and
     * every entry whose field id matches is loaded, so with duplicates the last match stays shown.
     * A failure leaves the web view empty.
     */
    private void initData() {
        Bratelin.revisionHelper.getItemdiff(itemId, fromRevisionId, toRevisionId, new NetDataLoaderCallback<List<DiffResult>>() {

            @Override
            public void onLoadDataFinished(List<DiffResult> result) {
                LogUtil.d(TAG, "onLoadDataFinished: reuslt = " + JsonParser.toJson(result));
                for (DiffResult diffResult : result) {
                    if (fieldId == diffResult.getField_id()) {
                        String text_diff = diffResult.getText_diff();
                        // Loaded as raw text, so '#' and '%' stay literal; the UTF-8 encoding
                        // keeps Chinese text readable.
                        webView.loadDataWithBaseURL(null, HTML_STYLE_PREFIX + text_diff, "text/html", "UTF-8", null);

                    }
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {

            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        creatorNameTextView = (TextView) findViewById(R.id.creator_name);
        timeTextView = (TextView) findViewById(R.id.time);
        webView = (WebView) findViewById(R.id.webView_itemDiff);
        // Default encoding for content loaded without one; the diff load also names UTF-8.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_item_diff;
    }
}

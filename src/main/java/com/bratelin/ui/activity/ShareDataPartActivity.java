/*
 * Lets the user pick which fields of a table to expose through a partial share link, creates that
 * share on the server, and hands the returned URL to a share target. onCreate reads the app id,
 * table name and share type from the intent, builds the views, and loads the table. The table's
 * non-attachment fields fill one expandable group, with all of them selected at first. Picking a
 * target from the SharedDialog posts the selected field ids as a board share (shareType 1) or a
 * form share (any other value), then passes the response URL to SharedHelper. The share button
 * shows a disabled "sharing" state while the request runs; WeChat callbacks and the mNeedFinish
 * flag close the page once sharing has been handed off.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.ShareBoardDataListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.enums.TaskStatus;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.ShareDataGroup;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.share.SharedHelper;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.wxshare.SharedDialog;
import com.bratelin.wxapi.IWXCallBack;
import com.bratelin.wxapi.WeiXinShareUtils;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

public class ShareDataPartActivity extends BaseActivity implements IWXCallBack
{
    public static final String TAG = ShareDataPartActivity.class.getSimpleName();
    private TextView mShareToWeixinTextView;
    private View shareToWeixinView;
    private SharedDialog mSharedDialog;
    private ShareBoardDataListAdapter mShareDataListAdapter;
    /**
     * Set once a share has been handed to SharedHelper; the next onResume then finishes the
     * activity, so returning from the share target closes this page.
     */
    private boolean mNeedFinish = false;

    private ExpandableListView expandableListView;
    /**
     * Group last toggled by a tap, starting at 0; the group listener collapses it when a different
     * group is tapped.
     */
    public int lastClickPosition;
    /**
     * Stays 0 here, so group 0 (the one putResultInAdapter expands) is collapsed whenever another
     * group is tapped.
     */
    private int defaultExpandIndex;

    private Table mTable;
    private long mAppId;
    private String mAppName;
    /**
     * 1 shares a board (view) link; any other value shares a form, though a toolbar title is set
     * only for 0 and 1.
     */
    private int shareType;
    public static final String EXTRA_KEY_APP_ID = "EXTRA_KEY_APP_ID";
    public static final String EXTRA_KEY_TABLE_NAME = "EXTRA_KEY_TABLE_NAME";
    public static final String EXTRA_KEY_SHARE_TYPE = "EXTRA_KEY_SHARE_TYPE";

    /**
     * Fields of the loaded table, refilled on every load callback.
     */
    private List<Field> displayingFieldList = new ArrayList<Field>();
    /**
     * Holds a single group, rebuilt by putResultInAdapter.
     */
    private List<ShareDataGroup> shareDataList = new ArrayList<ShareDataGroup>();

    /**
     * Returns true so the list's own toggle does not also run. For example, tapping group 2 after
     * group 1 collapses group 0, toggles group 2, collapses group 1 and records 2.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener()
    {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
        {
            if (defaultExpandIndex != -1 && defaultExpandIndex != groupPosition)
            {
                parent.collapseGroup(defaultExpandIndex);
            }

            if (expandableListView.isGroupExpanded(groupPosition))
            {
                parent.collapseGroup(groupPosition);
            }
            else
            {
                parent.expandGroup(groupPosition);
            }

            if (lastClickPosition != -1 && lastClickPosition != groupPosition)
            {
                parent.collapseGroup(lastClickPosition);
            }
            lastClickPosition = groupPosition;
            return true;
        }
    };

    /**
     * Marks the tapped field selected in the adapter, then collapses and re-expands its group so
     * the child rows redraw with the new selection; returning true consumes the click.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener()
    {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            mShareDataListAdapter.setSelected(groupPosition, childPosition);
            parent.collapseGroup(groupPosition);
            parent.expandGroup(groupPosition);
            return true;
        }
    };

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_share_board_data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets WeChat share results reach the IWXCallBack methods below; onDestroy removes the
        // registration.
        WeiXinShareUtils.register(this);
        // Must run before the title choice, which depends on shareType.
        initIntentData();
        if (shareType == 1)
        {
            initToolBarWithTitle(R.string.title_activity_share_table);
        } else if (shareType == 0)
        {
            initToolBarWithTitle(R.string.menu_item_share);
        }

        // This order matters: the adapter and list view must exist before prepareWeixinShareData,
        // because its load callbacks fill the adapter and expand group 0.
        initView();
        initExpandableListView();
        prepareWeixinShareData();
    }

    private void initIntentData()
    {
        // A missing extra leaves 0, which makes prepareWeixinShareData skip loading the table.
        mAppId = getIntent().getIntExtra(EXTRA_KEY_APP_ID, 0);
        mAppName = getIntent().getStringExtra(EXTRA_KEY_TABLE_NAME);
        shareType = getIntent().getIntExtra(EXTRA_KEY_SHARE_TYPE, 0);
    }

    private void initExpandableListView()
    {
        mShareDataListAdapter = new ShareBoardDataListAdapter(this);
        expandableListView = (ExpandableListView) findViewById(R.id.listView);
        expandableListView.setBackgroundResource(R.drawable.dialog_background);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(onGroupClickListener);
        expandableListView.setOnChildClickListener(onChildClickListener);
        expandableListView.setAdapter(mShareDataListAdapter);
    }

    private void initView()
    {
        shareToWeixinView = findViewById(R.id.fl_share);
        shareToWeixinView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // At least one field id must be selected before the target picker opens; otherwise
                // a tip is shown.
                if (HBUtils.isEmpty(mShareDataListAdapter.getSelectedData()))
                {
                    show(R.string.tips_one_item_selected_at_least);
                } else
                {
                    mSharedDialog.show();
                }
            }
        });
        ((CommonIconTextView) findViewById(R.id.share_icon)).setIcon("&#xe949");
        mShareToWeixinTextView = (TextView) findViewById(R.id.tv_share_to_weixin);
        mSharedDialog = new SharedDialog(this);
        mSharedDialog.setOnItemClickListener(mSharedAppClickListener);
    }

    /**
     * RUNNING greys out and disables the button; PREPARING and FINISHED restore the enabled green
     * style; any other status leaves the button unchanged.
     */
    private void updateShareButtonState(TaskStatus status)
    {
        switch (status)
        {
            case RUNNING:
                mShareToWeixinTextView.setText(R.string.sharing_to_weixin);
                mShareToWeixinTextView.setTextColor(getResources().getColor(R.color.gray_8C8C8C));
                shareToWeixinView.setEnabled(false);
                shareToWeixinView.setBackgroundResource(R.drawable.btn_bg_blue_disabled_market);
                break;
            case PREPARING:
            case FINISHED:
                mShareToWeixinTextView.setText(R.string.share);
                shareToWeixinView.setEnabled(true);
                mShareToWeixinTextView.setTextColor(getResources().getColor(R.color.white));
                shareToWeixinView.setBackgroundResource(R.drawable.bg_selector_green_to_gray);
                break;
        }
    }

    private SharedDialog.SharedAppClickListener mSharedAppClickListener = new SharedDialog.SharedAppClickListener()
    {
        @Override
        public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedDialog.SharedApp sharedApp)
        {

            // The dialog is closed before the request starts, and the chosen app is kept for use
            // in the response callback.
            mSharedDialog.dismiss();
            prepareShareData(sharedApp);
        }
    };

    /**
     * Builds the payload as post, then tableShare (open = true), then settings, then a board or
     * form ShareModel holding the selected field ids and a permission, and sends it with
     * createAppShare.
     */
    private void prepareShareData(final SharedDialog.SharedApp sharedApp)
    {
        // Disabling the button keeps a second request from starting while this one runs; every
        // callback path below sets it back to FINISHED.
        updateShareButtonState(TaskStatus.RUNNING);
        Table.TableSharePartPost tableSharePartPost = new Table.TableSharePartPost();
        Table.TableSharePartOpen tableSharePartOpen = new Table.TableSharePartOpen();
        tableSharePartPost.setTableShare(tableSharePartOpen);

        tableSharePartOpen.setOpen(true);
        Table.TableSharePartOpen.Settings settings = new Table.TableSharePartOpen.Settings();
        tableSharePartOpen.setSettings(settings);

        List<Long> selectedFieldIdList = mShareDataListAdapter.getSelectedData();
        if (displayingFieldList.size() == selectedFieldIdList.size())
        {
        }
        Table.TableSharePartOpen.Settings.ShareModel data = new Table.TableSharePartOpen.Settings.ShareModel();
        data.setDisplay_field_ids(selectedFieldIdList);

        // shareType 1 yields permission VIEW_PART stored under settings.board, while 0 yields
        // CREATE_PART under settings.form; the response URL is read from the same branch.
        if (shareType == 1)
        {
            data.setPermission(Table.TableShare.ShareModel.Permission.VIEW_PART.name);
            settings.setBoard(data);
        } else
        {
            data.setPermission(Table.TableShare.ShareModel.Permission.CREATE_PART.name);
            settings.setForm(data);
        }
        LogUtil.d(TAG, "prepareShareData: data = " + data);

        // 准备share数据
        Bratelin.tableHelper.createAppShare(mAppId, tableSharePartPost, new DataLoaderCallback<Table>()
        {

            // A cached table is ignored here; the share URL is taken only from onLoadDataFinished.
            @Override
            public void onLoadCacheFinished(Table object)
            {

            }

            @Override
            public void onLoadDataFinished(Table table)
            {
                // The button is restored as soon as the response arrives, and a null table then
                // shares nothing.
                updateShareButtonState(TaskStatus.FINISHED);
                if (table != null)
                {
                    Table.TableShare tableShare = table.getTableShare();
                    String url = "";
                    if (shareType == 1)
                    {
                        url = tableShare.getBoard().getUrl();
                    } else
                    {
                        url = tableShare.getForm().getUrl();
                    }

                    shareToWeiXin(url, sharedApp);
                }
            }
        }, new ErrorListener()
        {
            @Override
            public void onErrorOccured(HBException ex)
            {
                // On failure the button is restored and the exception message is shown in a long
                // toast.
                updateShareButtonState(TaskStatus.FINISHED);
                ToastUtil.showToast(ShareDataPartActivity.this, ex
                        .getMessage(), Toast.LENGTH_LONG);

            }
        });

    }

    /**
     * Both the cached and the fresh table go through prepareFieldList, so the list may be built
     * twice. Load errors are ignored and leave the list as it was.
     */
    private void prepareWeixinShareData()
    {
        if (mAppId != 0)
        {
            Bratelin.tableHelper.getTable(mAppId, true, false, new DataLoaderCallback<Table>()
            {
                @Override
                public void onLoadCacheFinished(final Table t)
                {
                    prepareFieldList(t);
                }

                @Override
                public void onLoadDataFinished(final Table t)
                {
                    prepareFieldList(t);
                }

                private void prepareFieldList(final Table t)
                {
                    // Cleared before the null check, so a null or field-less table empties this
                    // list but leaves the adapter showing its previous group.
                    displayingFieldList.clear();
                    if (t != null)
                    {
                        mTable = t;
                        List<Field> list = t.getFields();
                        if (!HBUtils.isEmpty(list))
                        {
                            displayingFieldList.addAll(list);
                            putResultInAdapter();
                        }
                    }

                }
            }, new ErrorListener()
            {
                @Override
                public void onErrorOccured(HBException ex)
                {
                }
            });
        }
    }

    /**
     * Wraps the loaded fields in one group whose title depends on shareType. Attachment fields are
     * left out, so a table with five fields, one of them an attachment, gives four rows. All rows
     * start selected, and the only group is expanded.
     */
    private void putResultInAdapter()
    {
        ShareDataGroup mShareDataGroup = new ShareDataGroup();
        String name = "";
        if (shareType == 1)
        {
            name = "可查看的字段";
        } else
        {
            name = "可填写的字段";
        }
        mShareDataGroup.setName(name);
        List<ShareDataGroup.FieldItem> fieldList = new ArrayList<>();
        for (Field field : displayingFieldList)
        {
            if (!field.is_attach_field())
            {
                fieldList.add(new ShareDataGroup.FieldItem(field, 1));
            }
        }
        mShareDataGroup.setChildData(fieldList);
        // Clearing first keeps a single group when the cached and fresh loads both arrive.
        shareDataList.clear();
        shareDataList.add(mShareDataGroup);

        mShareDataListAdapter.setData(shareDataList);
        mShareDataListAdapter.setSelectAll(true);
        expandableListView.expandGroup(0);
    }

    /**
     * The title is the current user's name followed by a suffix chosen by shareType. With no user
     * the name is empty, so the title is just the suffix, which starts with a space.
     */
    private void shareToWeiXin(String url, SharedDialog.SharedApp sharedApp)
    {
        User mUser = ContactsManager2.getInstance().getUser();
        String userName = "";
        if (mUser != null)
        {
            userName = mUser.getName();
        }
        String end = "";
        if (shareType == 1)
        {
            end = " 邀请您查看表格数据";
        } else
        {
            end = " 邀请您填写表单";
        }
        String title = userName + end;
        LogUtil.d(TAG, "shareToWeiXin: url =" + url + " , title = " + title + " , mAppName = " + mAppName + " , ");
        new SharedHelper(ShareDataPartActivity.this).shareItem(mAppName, title, url, sharedApp);
        mNeedFinish = true; // 当微信分享结束, 关闭此页面
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set by shareToWeiXin, so coming back to this page after the share target closes it.
        if (mNeedFinish)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with the register call in onCreate.
        WeiXinShareUtils.unRegister(this);
    }

    @Override
    public void onWxShareSuccess()
    {
        // On success the page shows a message, restores the button and closes at once.
        show(R.string.share_message_success);
        updateShareButtonState(TaskStatus.FINISHED);
        finish();
    }

    @Override
    public void onWxShareCancel()
    {
        // A cancel only re-enables the button.
        updateShareButtonState(TaskStatus.FINISHED);
    }

    @Override
    public void onWxShareFailed()
    {
        updateShareButtonState(TaskStatus.FINISHED);
        // On failure the page stays open, with the button enabled for another try.
        show(R.string.share_message_failed);
    }
}

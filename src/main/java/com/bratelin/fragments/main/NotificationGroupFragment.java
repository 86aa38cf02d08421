/*
 * Hosts the notification screen: a toolbar, a three-page ViewPager with tabs for all messages,
 * unread messages and transactions, and a tip bar for newly arrived messages. The three page
 * fragments are held in static fields, are created only while the static list is null, and are
 * released in onDestroy. mCurrentPage is kept in step by the pager listener and decides which
 * pages onRefresh and the tip-bar click refresh. Read-state changes made on one page are passed to
 * the other two through onUnreadMessageClick and makeAllAsRead. Trial users see a
 * register-or-login view instead of tabs until onRefresh finds they are no longer on trial.
 */
package com.bratelin.fragments.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.fragment.HBFragmentPagerAdapter;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NotificationHelper;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.BaseListFragment;
import com.bratelin.fragments.main.notification.NotificationAllMessageFragment;
import com.bratelin.fragments.main.notification.NotificationTransantionFragment;
import com.bratelin.fragments.main.notification.NotificationUnreadMessageFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.PushNotification;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.view.HBToast;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroupFragment extends BaseFragment{
	
    public static final String TAG = "NotificationGroupFragment";
    public final static String PARAM_KEY_NOTIFICATION_DATA = "notificationData";

    /**
     * Static, so these page instances outlive a single fragment instance; initViewPager reuses
     * them until onDestroy sets the list back to null.
     */
    private static NotificationAllMessageFragment mAllMessageFragment;
    private static NotificationUnreadMessageFragment mUnreadMessageFragment;
    private static NotificationTransantionFragment mTransactionFragment;
    /**
     * Holds the pages in tab order, which gives indices 0 (all), 1 (unread) and 2 (transactions)
     * used by mCurrentPage and onUnreadMessageClick.
     */
    private static List<BaseListFragment> mFragmentList;

    /*
     * ui
     */
    private Toolbar mToolbar;
    private TabLayout tabLayout;
    private ViewPager mViewPager;

    /*
    * tip of new message
    */
    private View viewNewMessage;
    private TextView mNewMessageTextView;

    /*
     * 是否处在前台
     */
    private boolean isInFront = false;

    /*
    * 标识试用用户
    */
    private boolean mIsTrailUser;// 是否是试用用户

    /*
        * 控制action bar
        */
    public interface ActionbarControllerListener {
        void setActionbarVisible(int visibility);
    }

    /*
    * 标识是否从通知打开
    */
    private boolean isFromPushNotificaiton = false;
    /**
     * Index of the page currently shown, using the same 0 to 2 order as mFragmentList; updated by
     * the pager and tab listeners.
     */
    private int mCurrentPage = 0;
    private NotificationUnreadMessageFragment.OnUnreadMessageClickListener mOnUnreadMessageClickListener;


	@Override
	public void onRefresh() {
        // Trial status is checked again only while the user is still marked as trial, so a user
        // who has upgraded is switched over once and then takes the normal path.
        if(mIsTrailUser) {
            mIsTrailUser = AuthorizationManager.getInstance().isTrialUser();
            if(!mIsTrailUser){
                // Rebuilding the menu lets onCreateOptionsMenu show the mark-all-read item now
                // that mIsTrailUser is false.
                getActivity().invalidateOptionsMenu();
                mTrialUser.setVisibility(View.GONE);
                if(isAdded() && tabLayout != null){
                	tabLayout.setVisibility(View.VISIBLE);
                }
            }else{
                if(isAdded() && tabLayout != null){
                	tabLayout.setVisibility(View.GONE);
                }
            }
        }
        if(!mIsTrailUser){
            // Only the page that is on screen is refreshed; the null checks cover the time before
            // initViewPager has created the pages or after onDestroy has cleared them.
            if(mCurrentPage == 0){
                if(mAllMessageFragment != null)
                    mAllMessageFragment.onRefresh();
            }else if(mCurrentPage == 1 ){
                if(mUnreadMessageFragment != null)
                    mUnreadMessageFragment.onRefresh();
            }else if(mCurrentPage == 2){
            	if(mTransactionFragment != null)
                    mTransactionFragment.onRefresh();
            }
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view is built, because initView, onActivityCreated and
        // onCreateOptionsMenu all branch on it.
        mIsTrailUser = AuthorizationManager.getInstance().isTrialUser();
        LogUtil.d(TAG, "onCreate: isTrialUser = " + mIsTrailUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after initView, which assigns mRegister only for trial users; it runs under the
        // same trial condition.
        if(mIsTrailUser)
            initTrialUserView();
        initViewPager();
        // Runs after the pager exists, so the item screen opens over an initialised notification
        // screen.
        handlePushNotificationOpen();

    }

    private boolean hasNotification;
    
	@Override
	protected int getLayoutId() {
		return R.layout.activity_notification_group2;
	}

	@Override
	protected void initView(View rootView, LayoutInflater inflater) {
        setHasOptionsMenu(true);
        initToolbar(rootView);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        if(mIsTrailUser){
            mTrialUser = rootView.findViewById(R.id.trial_user);
            mTrialUser.setVisibility(View.VISIBLE);
            mRegister = rootView.findViewById(R.id.register_or_login);
            tabLayout.setVisibility(View.GONE);
        }else{
            tabLayout.setVisibility(View.VISIBLE);
        }
        viewNewMessage = rootView.findViewById(R.id.new_message_tip);
        mNewMessageTextView = (TextView) viewNewMessage.findViewById(R.id.tv_message);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewNewMessage.setOnClickListener(onNewMessageViewClickListener);
        viewNewMessage.setVisibility(View.GONE);
        // unread number.
        int count = SharedPreferenceUtil.getInstance().getInt("unreadNumber");
        // A stored unread count of 0 clears hasNotification and asks for the menu to be rebuilt.
        if(count == 0){
        	hasNotification = false;
        	getActivity().invalidateOptionsMenu();
        }
	}
	private void initToolbar(View view){
        // toolbar.
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar_actionbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        mToolbar.setTitle("通知");
        // Elevation is available only from Lollipop onward; setting it to 0 removes the toolbar
        // shadow above the tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // call setElevation method to change the shadow.
            mToolbar.setElevation(0);
        }
	}

	@Override
	public void onAttach(Activity activity) {
	 	super.onAttach(activity);
    	// The host activity must implement the unread-click listener; makeAllAsRead calls it later
    	// without a null check.
    	mOnUnreadMessageClickListener = (NotificationUnreadMessageFragment.OnUnreadMessageClickListener)activity;
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notification_group, menu);
        MenuItem markItem = menu.findItem(R.id.menu_notification_group_all_read);
        // Mark-all-read is offered only to users who are not on trial.
        markItem.setVisible(!mIsTrailUser);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_notification_group_all_read:
            makeAllAsRead();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 从通知打开的情况
     * */
    private void handlePushNotificationOpen() {
        if (getActivity().getIntent() != null) {
            // The flag is read from the activity's intent, which outlives this fragment.
            isFromPushNotificaiton = (getActivity().getIntent().getBooleanExtra("fromNotification", false));
            if (isFromPushNotificaiton) {
                // Removing the extra stops a later onActivityCreated on the same intent from
                // reporting the click and opening the item a second time.
                getActivity().getIntent().removeExtra("fromNotification");
                // pushNotification click.
                EventLogAgent.insertEventLog("v4_notification_push_click");
                PushNotification.Data data = (PushNotification.Data) getActivity().getIntent()
                        .getSerializableExtra(PARAM_KEY_NOTIFICATION_DATA);
                dealPushNotificationData(data);
            }
        }
    }

    private void dealPushNotificationData(PushNotification.Data data) {
        if (data != null && data.getType() != null) {
            // Only "item" notifications carrying both an app id and an item id open a screen; both
            // ids go through Integer.parseInt, so they must be numeric.
            if (data.getType().equals("item")) {
                if (data.getAppId() != null && data.getItemId() != null) {
                    Intent intent = new Intent(getActivity(), ItemActivity.class);
                    intent.putExtra("EXTRA_APP_ID", Integer.parseInt(data.getAppId()));
                    intent.putExtra("EXTRA_ITEM_VIEW_TYPE", false);
                    intent.putExtra("EXTRA_ITEM_ID", Integer.parseInt(data.getItemId()));
                    // Started through the activity with request code 0, so the result goes to the
                    // activity rather than to this fragment.
                    getActivity().startActivityForResult(intent, 0);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 24 refreshes only the all-messages page.
            case 24: {
                mAllMessageFragment.onRefresh();
                break;
            }
            default:
            	break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    private void initViewPager() {
        // Pages are created only once while the static list is null; later calls give the same
        // instances to a new adapter bound to this fragment's child fragment manager.
        if(mFragmentList == null) {
            mFragmentList = new ArrayList<BaseListFragment>(3);
            mAllMessageFragment = new NotificationAllMessageFragment();
            mUnreadMessageFragment = new NotificationUnreadMessageFragment();
            mTransactionFragment = new NotificationTransantionFragment();
            mFragmentList.add(mAllMessageFragment);
            mFragmentList.add(mUnreadMessageFragment);
            mFragmentList.add(mTransactionFragment);
        }
        mViewPager.setAdapter(getFragmentAdapter());
        mViewPager.addOnPageChangeListener(getPageChangeListener());
        // Tabs take their labels from the adapter's getPageTitle, which is each page's
        // getFragmentName().
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }
    
    @NonNull
    private HBFragmentPagerAdapter getFragmentAdapter(){
    	return new HBFragmentPagerAdapter(getChildFragmentManager(), mFragmentList){
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentList.get(position).getFragmentName();
            }
        };
    }
    
    @NonNull
    private ViewPager.OnPageChangeListener getPageChangeListener(){
    	return new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
                // Keeps mCurrentPage in step with swipes, so onRefresh and the tip-bar click act
                // on the page the user sees.
                mCurrentPage =  position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
    	
    }

    private void initTrialUserView(){
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the trial-user entry of LoginActivity with the context supplied by the
                // crash-report library, not with this fragment's activity.
                LoginActivity.startByTrialUser(InnerAPI.context);
            }
        });
    }


    /** Make one message as read.*/
    public void onUnreadMessageClick(int index, int groupId) {
        // index is the page the message was read on, and each branch updates the other two. For
        // example, index 1 (unread) marks groupId read on the all-messages and transaction pages.
        // Index 0 marks it read on the unread page and only flags the transaction page; any other
        // index flags the all-messages page and marks it read on the unread page.
        if(0 == index){
            mUnreadMessageFragment.makeNotificationReadById(groupId);
            mTransactionFragment.setHaveNewReadMessage();
        }
        else if(1 == index){
            mAllMessageFragment.makeNotificationReadById(groupId);
            mTransactionFragment.makeNotificationReadById(groupId);
        }else {
            mAllMessageFragment.setHaveNewReadMessage();
            mUnreadMessageFragment.makeNotificationReadById(groupId);
        }
    }

    /**mark all avialble.*/
    public void setMarkAllReadVisible(boolean visible) {
        // if has unread message.
        hasNotification = visible;
        // getActivity() is null while the fragment is not added, so the menu is rebuilt only when
        // it is attached.
        if(isAdded()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** Mark all as read.*/
    public void makeAllAsRead() {
        // Local state is updated on all three pages and the host is told before the server call,
        // so the screen changes without waiting for the request.
        mAllMessageFragment.markAllRead();
        mUnreadMessageFragment.markAllRead();
        mTransactionFragment.markAllRead();
        mOnUnreadMessageClickListener.onMarkAllRead();
        setMarkAllReadVisible(false);
        // The unread page's first item's update time is sent with the request; the callback's
        // methods are empty, so the reply is not acted on.
        Bratelin.notificationHellper.makeAllAsRead(mUnreadMessageFragment.getFirstItemMtsUpdateOn(), martUnreadCallback);
        HBToast.showToast("已读标记成功");
        // Resets the stored count that initView reads to decide on hasNotification.
        SharedPreferenceUtil.getInstance().putInt("unreadNumber", 0);
        // 清除状态栏的通知
        NotificationHelper.clearAllNotification(getActivity());
        EventLogAgent.insertEventLog("v4_notification_markallasread_click");
    }
    
    private View mTrialUser,mRegister;


    private DataLoaderCallback<Boolean> martUnreadCallback = new DataLoaderCallback<Boolean>() {
        @Override
        public void onLoadCacheFinished(Boolean list) {
        }

        @Override
        public void onLoadDataFinished(Boolean b) {
        }

    };

    /** Show the tip view.*/
    public void showMessageTipsView(int messageCount) {
        // isInFront is set in onStart and cleared in onPause, so the tip only changes in between.
        // A count of 3 puts "3" into the tip_new_unread_message format; 0 or less hides the tip.
        if(isInFront){
            if (messageCount > 0) {
                String prefix = getResources().getString(R.string.tip_new_unread_message);
                String content = String.format(prefix, String.valueOf(messageCount));
                mNewMessageTextView.setText(content);
                viewNewMessage.setVisibility(View.VISIBLE);
            } else {
                viewNewMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // this method will be invoked ,when activity is visible to the user.
        isInFront = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // isInFront is set to true again only in onStart, not in onResume.
        isInFront = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static list makes the next initViewPager create new page instances.
        mFragmentList = null;
        mAllMessageFragment = null;
        mUnreadMessageFragment = null;
    }

     /** Hides the new message tip and refreshes the pages.*/
    private View.OnClickListener onNewMessageViewClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Hides the tip, then refreshes pages by current page: on page 0 it refreshes unread
            // and all and flags transactions. On page 1 it refreshes all three pages, and on page
            // 2 it refreshes unread and transactions and flags all messages.
            v.setVisibility(View.GONE);
            if(mCurrentPage == 0){
                mUnreadMessageFragment.onRefresh();
                mAllMessageFragment.onRefresh();
                mTransactionFragment.setHaveNewReadMessage();
            }else if(mCurrentPage == 1){
                mUnreadMessageFragment.onRefresh();
                mTransactionFragment.onRefresh();
                mAllMessageFragment.onRefresh();
            }else if(mCurrentPage == 2){
                mUnreadMessageFragment.onRefresh();
                mTransactionFragment.onRefresh();
                mAllMessageFragment.setHaveNewReadMessage();
            }

        }
    };

    /*** tabSelected listener.*/
    public TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab also moves the pager, keeping mCurrentPage and the page shown
                // the same.
                mCurrentPage = tab.getPosition();
                mViewPager.setCurrentItem(mCurrentPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }
}

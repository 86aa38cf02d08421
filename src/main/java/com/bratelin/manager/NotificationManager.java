/*
 * Holds notification state in one lazily created instance: a public notification list, a static
 * subscription id and a channel name. The channel name is kept in memory and in shared preferences
 * under the key "channel". saveChannel writes both copies, while getChannel reads preferences only
 * while the in-memory copy is null.
 */
package com.bratelin.manager;

import android.content.Context;

import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.model.Notification;
import com.bratelin.tools.SharedPreferenceUtil;

import java.util.ArrayList;

public class NotificationManager extends BaseXMPPManager{
	private static NotificationManager mObj = null;
	public ArrayList <Notification> notificationList = new ArrayList<Notification>();
	public static String subid = null;
	private String channel = null ;
	
	private NotificationManager(Context context) {
	}
	
	public static NotificationManager getInstance() {

		if (mObj == null) {
			mObj = new NotificationManager(App.getInstance().getApplicationContext());
		}
		return mObj;
	}
	
	
	public void saveChannel(String channelName){
		channel = channelName;
		SharedPreferenceUtil su = new SharedPreferenceUtil();
		su.putString("channel",channelName);
	}
	
	public String getChannel(){
		// Only a null cached value triggers the preference read, so after a non-null result later
		// calls never touch preferences.
		if (channel == null){
			SharedPreferenceUtil su = new SharedPreferenceUtil();
			channel = su.getString("channel");
		}
		return channel;
	}
	
	/**
	 * Callback pair for notification work: succeed reports success and fail carries the
	 * HBException.
	 */
	public interface NotificationListener {
		public void succeed();
		public void fail(HBException exception);
    }
	
	@Override
	public void onDestroy() {
		
	}
	
}

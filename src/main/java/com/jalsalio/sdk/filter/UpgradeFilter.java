/*
 * Builds the Android update-check request and tags it with the app's channel name and the
 * installed version code.
 */
package com.jalsalio.sdk.filter;

import com.bratelin.base.App;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.Filter;

public class UpgradeFilter extends Filter {
	
	public UpgradeFilter(){
		super("v2/mobile/update_android");
	}
	
	public UpgradeFilter withVersion(){
		addQueryParameter("channel", App.getInstance().getChannelName());
		addQueryParameter("version_code", String.valueOf(HBUtils.getVersionCode(App.getAppContext())));
		return this;
	}
	
	/**
	 * Switches to the market HTML zip path with setNewUri and sends the caller's version code, not
	 * the installed one.
	 */
	public UpgradeFilter withMarketVersion(int versionCode){
		setNewUri("/v2/mobile/market_html_zip");
		addQueryParameter("version_code", String.valueOf(versionCode));
		return this;
	}
	
}

/*
 * Defines the three outcome callbacks that a WeChat share result is reported through.
 */
package com.bratelin.wxapi;

public interface IWXCallBack {
	public void onWxShareSuccess();
	public void onWxShareCancel();
	public void onWxShareFailed();
	
	
}

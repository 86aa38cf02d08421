/*
 * Builds WeChat SDK send requests for web links, sent to a chat or to the timeline, and for local
 * image files, and reports share results to registered callbacks. The callbacks live in one static
 * insertion-ordered set shared by all instances. updateAll turns an SDK error code into one
 * callback per registered listener. Every send goes through App.getInstance().getWxApi(). Any
 * exception is only logged, so callers get no error signal.
 */
package com.bratelin.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratelin.base.App;
import com.bratelin.tools.BitmapUtil;
import com.bratelin.tools.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.LinkedHashSet;

public class WeiXinShareUtils{
	private Context context;

	//保存当前微信分享环境下的监听回调
	private static final LinkedHashSet<IWXCallBack> WxCallBackSet = new LinkedHashSet<IWXCallBack>();

	//通知所有的共享监听
	public static void updateAll(int errCode){
		// Maps ERR_OK to success and ERR_USER_CANCEL to cancel, and every other code to failure.
		// Listeners are called in registration order and must not register or unregister during
		// this loop, because changing a LinkedHashSet while iterating throws
		// ConcurrentModificationException.
		if(!WxCallBackSet.isEmpty())
			for(IWXCallBack mIWXCallBack: WxCallBackSet)
				if(errCode==BaseResp.ErrCode.ERR_OK)
					mIWXCallBack.onWxShareSuccess();
				else if(errCode==BaseResp.ErrCode.ERR_USER_CANCEL)
					mIWXCallBack.onWxShareCancel();
				else 
					mIWXCallBack.onWxShareFailed();
	}

	//去除共享接口
	public static void unRegister(IWXCallBack iWXCallBack){
		WxCallBackSet.remove(iWXCallBack);
	}

	//注册共享接口
	public static void register(IWXCallBack iWXCallBack){
		// The set ignores duplicates, so a callback registered twice is notified once and one
		// unRegister removes it.
		WxCallBackSet.add(iWXCallBack);
	}
	
	private WeiXinShareUtils(Context context){
		this.context=context;
	}
	
	public static WeiXinShareUtils getInstance(Context context){
		// Returns a new instance on every call; nothing is cached.
		return new WeiXinShareUtils(context);
	}

	//当为0时是微信好友，为1时是微信朋友圈
	public void shareToWeiXinFriend(String title,String description,Bitmap bitMap,String url){
		try{

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.title = title;
			msg.description = description;

			msg.thumbData = BitmapUtil.bmpToByteArray(bitMap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// The id comes from the current time, so two requests in the same millisecond share an
			// id.
			req.transaction = "img"+System.currentTimeMillis();
			// WXSceneSession targets a single chat; the group method below differs only in using
			// WXSceneTimeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			App.getInstance().getWxApi().sendReq(req);
		}catch(Exception e){
			LogUtil.d("tata", "e.getMessage"+e);
		}

	}

	//当为0时是微信好友，为1时是微信朋友圈
	public void shareToWeiXinGroup(String title,String description,Bitmap bitMap,String url){
		try{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.title = title;
			msg.description = description;
			msg.thumbData = BitmapUtil.bmpToByteArray(bitMap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.transaction = "img"+System.currentTimeMillis();
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			App.getInstance().getWxApi().sendReq(req);
		}catch(Exception e){
			LogUtil.d("tata", "e.getMessage"+e);
		}

	}


	public void shareImageToWeiXinFriend(String bitmapPath) {
		try {
			// decodeFile returns null for an unreadable file; the NullPointerException from
			// getHeight is then caught below, so nothing is sent.
			Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);

			WXImageObject imgObj = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// The thumbnail is 80% of each side. For example, a 1000x800 image gives an 800x640
			// thumbnail.
			int dstheight = (int) (bmp.getHeight() * 0.8);
			int dstwidth = (int) (bmp.getWidth() * 0.8);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, dstwidth, dstheight, true);
			bmp.recycle();
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.transaction = "img" + System.currentTimeMillis();
			req.scene = SendMessageToWX.Req.WXSceneSession;
			App.getInstance().getWxApi().sendReq(req);
		} catch (Exception e) {
			LogUtil.d("tata", "e.getMessage" + e);
		}
	}
}

/*
 * Bridge object whose @JavascriptInterface methods are called from page script in a WebView and
 * pass editor events to listeners set from Java. The page can store and read back an HTML string,
 * report whether the content is empty, save content and report toolbar button states. Button
 * states go through stateHandler, so OnInputStateListener runs on the thread that created this
 * object rather than on the WebView's bridge thread.
 */
package com.bratelin.view.editor;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.bratelin.config.Config;
import com.bratelin.tools.HBDebug;

public class BaseJavaScriptInterface {


     private OnWebActionListener listener;
     private ContentInterface mContentInterface;
     public void setListener(OnWebActionListener l){
          this.listener = l;
     }
     public interface OnWebActionListener{
          public void showmessage(String msg);
     }
     public void setContentInterface(ContentInterface contentInterface) {
          this.mContentInterface = contentInterface;
     }

     /**
      * Starts empty; addHtmlData returns whatever setHtmlData last stored.
      */
     private String mHtmlData = "";

     @JavascriptInterface
     public String addHtmlData(){
          return mHtmlData;
     }

     @JavascriptInterface
     public void setHtmlData(String data) {
          mHtmlData = data;
     }

     private OnContentIsNullListener mContentIsNullInterface;
     @JavascriptInterface
     public void setContentState(String content){
          HBDebug.v("jeff", "setContentState");
          if (mContentIsNullInterface != null) {
               // Only the exact string "0" means empty; any other value, including null, reports
               // non-empty.
               mContentIsNullInterface.OnContentIsNullListener("0".equals(content));
          }
     }

     public interface OnContentIsNullListener {
          public void OnContentIsNullListener(boolean isContentEmpty);
     }
     @JavascriptInterface
     public void setOnContentIsNullListener(OnContentIsNullListener l) {
          HBDebug.v("jeff", "setOnContentIsNullListener");
          mContentIsNullInterface = l;
     }

     private OnInputStateListener mStateChangeListener;

     public interface OnInputStateListener{
          public void OnInputStateChange(String[] statusList,boolean isUnLock);
     }

     public void setInputStateListener(OnInputStateListener l){
          mStateChangeListener = l;
     }

     @JavascriptInterface
     public int getWebViewHeight(){
          return Config.DeviceInfo.screenHeight;
     }

     @JavascriptInterface
     public void setEditorButtonState(String statusList){
         HBDebug.v("jeff","setEditorButtonState:"+statusList);
          // The page sends states joined by '&', so "a&b" arrives as {"a", "b"}.
          String[] status = statusList.split("&");
          // msg.what is left at 0, so handleMessage passes isUnLock as false for these messages.
          Message msg = new Message();
          msg.obj = status;
          stateHandler.sendMessage(msg);

     }

     @JavascriptInterface
     public void setPhotos(String photos){
         HBDebug.v("jeff","photos:"+photos);
     }



     @JavascriptInterface
     public void saveContent(String content){
          if(mContentInterface!=null){
               mContentInterface.saveContent(content);
          }
     }

     public interface ContentInterface{
          public void saveContent(String content);
     }

     private Handler stateHandler = new Handler(){

          @Override
          public void handleMessage(Message msg) {
               super.handleMessage(msg);
               if(mStateChangeListener!=null){
                    mStateChangeListener.OnInputStateChange((String[])msg.obj, msg.what==1?true:false);
               }
          }
     };
}

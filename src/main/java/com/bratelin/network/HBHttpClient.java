/*
 * Runs the request described by a BaseAPI, which supplies the method, body, authorization flag and
 * operation. On success the whole response body is read as text into an HBHttpResult tagged with
 * the final URL and given to the listener popped from the API. On failure the URL is attached to
 * the exception; a 500 on an authorized request logs the user out and opens the login screen, and
 * any other error goes to a popped listener. Each outcome pops at most one listener, so responses
 * reach listeners in the API's queue order.
 */
package com.bratelin.network;

import android.content.Intent;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseAPI;
import com.bratelin.base.HBException;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.account.login.LoginActivity;

import bratelin.api.network.APIDataListener;
import bratelin.api.network.HBHttpResult;
import bratelin.api.network.RequestMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HBHttpClient extends BaseHttpClient {

    /**
     * Source of every request parameter and of the listener queue that results are delivered to.
     */
    private BaseAPI mApi;

   
    public HBHttpClient(BaseAPI baseAPI) {
        mApi = baseAPI;
    }

    @Override
    void onSucceed(InputStream in) {

        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(in);
        } catch (Exception e) {
            onFailed(new HBException(App.getInstance().getString(R.string.network_request_error)));
            e.printStackTrace();
        }
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer strBuffer = new StringBuffer();
        try { 
            String line;
            // Lines are concatenated without their line breaks, decoded with the platform default
            // charset.
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
          
        } catch (IOException e) {
            onFailed(new HBException(App.getInstance().getString(R.string.network_request_error)));
            e.printStackTrace();
            return;
        }

        HBHttpResult result = new HBHttpResult();
        result.setContentString(strBuffer.toString());
        HBDebug.v("", "result>>>>" +  result.getContentString());
        // The listener is popped only after the body has been read, so a read failure pops one
        // through onFailed instead.
        APIDataListener listener = mApi.popListener();// apiQueue中取出某一请求

        // The URL recorded is the full one, including the appended operation.
        result.setUrl(this.mUrl);
        if (listener != null) {
            listener.onResult(result);// 返回数据
        }
        
        try {
            // Runs after the listener has returned; the buffered reader was already closed after
            // the read loop.
            in.close();
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onFailed(HBException e) {
    	
        e.setErrorUrl(getUrl());

        // In this branch no listener is popped, so the caller waiting on this request is not
        // called back.
        if (e.getErrorCode() == 500 && isAuthorization()) { // 授权信息过期
        	
            Intent intent = new Intent();
            intent.setClass(App.getAppContext(), LoginActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AuthorizationManager.getInstance().logout();
            App.getAppContext().startActivity(intent);
           
        } else { // 授权信息不过期
        	
            APIDataListener listener = mApi.popListener();
            if (listener != null) {
            	HBDebug.v("jeff", "HBHttpClient errorCode:" +e.getErrorCode()+" errorMessage:"+e.getMessage());
                listener.onFailed(e);
            }
        }
    }

    @Override
    public void setUrl(String url) {
    	mUrl = url;
    }

    @Override
    RequestMethod getRequestMethod() {
        return mApi.getmMethodName();
    }

    @Override
    String getBody() {
        // The request body must be a String; anything else throws ClassCastException inside run's
        // try and is reported as a request error.
        return (String) mApi.getRequestBody();
    }

    @Override
    boolean isAuthorization() {
        return mApi.isAuthorization();
    }
    
    @Override
    String getOperation() {
  
        return mApi.getOperation();
    }
}

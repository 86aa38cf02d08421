/*
 * Performs one HTTP request when run() is called: the URL is built from mUrl plus the subclass's
 * operation, a connection is opened with timeouts, the method, an optional dev cookie and a bearer
 * token, and a form-encoded body is written for PUT and POST. postResponse then reads the status
 * and hands the outcome to the subclass. A 200 or 304 passes the live response stream to
 * onSucceed; any other status, and any thrown error, reaches onFailed as an HBException. The
 * urlConnection field carries the connection from run into postResponse and is disconnected and
 * cleared afterwards. fileSize is how the response length reaches subclasses.
 */
package com.bratelin.network;

import android.content.Intent;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.config.AppConstants;
import com.bratelin.exception.ErrorCode;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.account.login.LoginActivity;

import bratelin.api.network.RequestMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

abstract class BaseHttpClient implements Runnable {
	
	/**
	 * Starts as the API base; run appends the operation to it, while setUrl replaces it entirely,
	 * which is how a caller targets a full URL of its own.
	 */
	protected String mUrl = AppConstants.API_URL;
    
    /**
     * Set in run, read in postResponse, then disconnected and set back to null once the request
     * ends, whether it succeeded or failed.
     */
    private HttpURLConnection urlConnection;
   
    
    /**
     * In milliseconds, so 10000 is a ten second limit.
     */
    private int mConnectTimeout = 10000;
    
    /**
     * Content-Length of a successful response, stored before onSucceed is called so subclasses can
     * report progress; getContentLength gives -1 when the server sends no length.
     */
    protected int fileSize = 0;
    
   
    
    @Override
    public void run() {

    	
        // When the network check fails, the request stops here before mUrl is touched or any
        // connection is opened.
        if (!HBUtils.checkNetworkState()) {
            onFailed(new HBException(App.getAppContext().getResources().getString(R.string.network_no), ErrorCode.NETWORK_UNLINK));
            return;
        }
        
        // A null or blank operation leaves mUrl as it is; otherwise the operation is appended with
        // no separator, so it must carry any slash it needs.
        if(getOperation() != null && getOperation().trim().length() > 0){
        	mUrl += getOperation();
        }
        
        HBDebug.d("", "httpClient url>>>>>" + mUrl);
        HBDebug.d("", "hthpClient methodName >>> " +   getRequestMethod());
        	
        try {
            URL url = new URL(mUrl);
            // Drops any connection still held from an earlier run on this instance before a new
            // one is opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
           
            urlConnection = (HttpURLConnection) url.openConnection();
            
            // The connect timeout is also used as the read timeout.
            urlConnection.setConnectTimeout(mConnectTimeout);
            urlConnection.setReadTimeout(mConnectTimeout);
            // The enum constant's name is used as the HTTP verb; a name HttpURLConnection rejects
            // throws, and the outer catch reports it as a request error.
            urlConnection.setRequestMethod(getRequestMethod().name());
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            
            // 直接访问服务器时，需要设定host
            HBDebug.v("jeff", "isDev:" +AppConstants.IS_DEV);
            // Only in dev builds, a cookie naming the target host is sent with every request.
            if (AppConstants.IS_DEV){
            	urlConnection.setRequestProperty("Cookie", "hb_dev_server=;hb_dev_host=" + AppConstants.HOST);
            }
          
            // The bearer header is added only when the subclass asks for authorization and a token
            // exists; otherwise the request goes out without one.
            if (isAuthorization() && AuthorizationManager.getInstance().getAccessToken() != null) {
                HBDebug.d("", "setRequestProperty Authorization");
                urlConnection.setRequestProperty("Authorization", "Bearer " + AuthorizationManager.getInstance().getAccessToken());
            }

            // Only PUT and POST send a body; any other method goes straight to connect.
            switch (getRequestMethod()) {
                case PUT:
                case POST:
                	urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (getBody() != null && getBody().length() > 0) {
                        HBDebug.v("", "POST BODY>>>>>>" + getBody());
                        // Content-Length is the encoded byte count, not the character count, so a
                        // body with multibyte characters is still measured correctly.
                        byte[] body = getBody().getBytes();
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(body.length));
                        OutputStream oututStream = urlConnection.getOutputStream();
                        oututStream.write(body);
                        oututStream.close();

                    } else {

                        // An empty PUT or POST still declares a zero length, because output is
                        // enabled.
                        urlConnection.setRequestProperty("Content-Length", "0");
                    }
                 
                    break;

                default:
                    break;
            }

            urlConnection.connect();
            // The response is read and dispatched before disconnecting, so a subclass's onSucceed
            // must finish with the stream inside that call.
            postResponse();
            urlConnection.disconnect();
            urlConnection = null;
          
        } catch (Exception e) {
            e.printStackTrace();

            // Anything thrown in the try ends up here, including runtime errors raised by subclass
            // callbacks during postResponse.
            if(urlConnection !=null){
            	urlConnection.disconnect();
                urlConnection = null;
            }    
            // A timeout gets its own message; every other exception is reported as a generic
            // request error.
            if (e instanceof SocketTimeoutException) {
                onFailed(new HBException(App.getInstance().getString(R.string.network_request_timeout)));
            } else {
                onFailed(new HBException(App.getInstance().getString(R.string.network_request_error)));
            }
        }
    }

    /**
     * Treats 200 and 304 as success and everything else as an error. If getResponseCode() throws,
     * the failure is reported through onFailed and nothing else is done.
     */
    private void postResponse() {

        StringBuffer strBuffer;
        // -1 is only a placeholder; it is never used, because a failed read returns early.
        int responseCode = -1;
        try {
        	responseCode = urlConnection.getResponseCode();
		} catch (IOException e1) {
			e1.printStackTrace();
			if (e1 instanceof SocketTimeoutException) {
				onFailed(new HBException(App.getInstance().getString(R.string.network_request_timeout)));
			} else {
				onFailed(new HBException(App.getInstance().getString(R.string.network_request_error)));
			}
			return;
		}
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) { // 正常返回

            try {
            	// Set before onSucceed, so it is available while the subclass reads the stream.
            	fileSize = urlConnection.getContentLength();
                onSucceed(urlConnection.getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
                onFailed(new HBException(App.getInstance().getString(R.string.network_request_error)));
            }

        } else {// 返回错误

        	HBDebug.v("", "error code >>>>>"+responseCode);
        	int errorCode;
        	InputStreamReader mReader;
            try { 
                // A numeric X-Bratelin-Status header replaces the HTTP code as the reported error
                // code. A non-numeric value, or a null error stream, fails in this block and is
                // reported with responseCode.
                if (urlConnection.getHeaderField("X-Bratelin-Status") != null) {
                    errorCode = Integer.valueOf(urlConnection.getHeaderField("X-Bratelin-Status"));
                }else{
                	errorCode = responseCode;
                }
                HBDebug.v("", "error >>>errorCode>>"+errorCode);
                mReader = new InputStreamReader(urlConnection.getErrorStream());
               
            } catch (Exception e) {
                e.printStackTrace();
                onFailed(new HBException("数据异常",responseCode));
                return;
            }

            // The whole error body is read with its lines joined and no line breaks, then used
            // below as the error message.
            BufferedReader bufferedReader = new BufferedReader(mReader);
            strBuffer = new StringBuffer();
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                HBDebug.v("", "error >>>errorCode>>"+errorCode+">>>message>>>"+strBuffer.toString());
            } catch (IOException e) {
                e.printStackTrace();
                onFailed(new HBException("数据异常",responseCode));
                return;
            }

            // HTTP 401, or an app status of 100 from the header, counts as an authorization
            // failure: the user is logged out if logged in, and the error carries the HTTP code
            // rather than errorCode.
            if (responseCode == 401 || errorCode == 100) { // 当前授权失败
                HBException e = new HBException(App.getInstance().getString(R.string.network_authentication_error));
                e.setErrorCode(responseCode);
                Intent intent = new Intent();
                intent.setClass(App.getAppContext(), LoginActivity.class);
                if (AuthorizationManager.getInstance().isLogin()){
                	AuthorizationManager.getInstance().logout();
                }          
                onFailed(e);
               
             
              
            } else {
                // Any other failure reports the server's body text as the message, with errorCode
                // as the code; a 400 carrying header status 20 is reported with code 20.
                onFailed(new HBException(strBuffer.toString(),errorCode));
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Receives the open response stream; the connection is disconnected as soon as this returns.
     */
    abstract void onSucceed(InputStream is);

    abstract void onFailed(HBException exception);

    abstract RequestMethod getRequestMethod();

    /**
     * Read only for PUT and POST; null or empty sends a zero-length body.
     */
    abstract String getBody();

    /**
     * When true and a token exists, the request gets an Authorization: Bearer header.
     */
    abstract boolean isAuthorization();

    /**
     * Null or blank means mUrl is used unchanged.
     */
    abstract String getOperation();
}

/*
 * Runs the SDK's authentication requests: password update, registration, login, mobile init, token
 * parsing and activation. Each result goes to a callback, and each failure is converted by the
 * inherited getHBException before it goes to an ErrorListener. In the SDK error handlers, a
 * failure whose conversion yields null is dropped without any call. The public login variants all
 * lead into one private login, which fills the credentials it is not given with null. saveSession
 * copies the SDK's current session into the local database and into AuthorizationManager.
 */
package com.bratelin.cache.helper;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model.Session;
import com.bratelin.model2.ActiveUser;
import com.bratelin.model2.InvitingInfo;
import com.bratelin.model2.LoginCallBackResult;
import com.bratelin.model2.MobileInitResult;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

/**
 * Keeps no fields of its own; the state it reads and writes lives in the SDK's Session, in
 * DBManager and in AuthorizationManager.
 */
public class AuthHelper extends BaseHelper {
    public void updatePassword(String code, String account, String password, final DataLoaderCallback<Void> listener, final ErrorListener errorListener) {
        // The SDK method is spelled udpatePassword, and it receives code, account and password in
        // that order.
        Podio.auth.udpatePassword(code, account, password).
                withResultListener(new Request.ResultListener<Void>() {
                    @Override
                    public boolean onRequestPerformed(Void content) {
                        if (listener != null) {
                            listener.onLoadDataFinished(content);
                        }
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                // getHBException is called twice, once to test for null and once to forward the
                // result. An error that converts to null never reaches errorListener.
                if (errorListener != null  && getHBException(cause) != null) {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }


    /**
     * Takes a NetDataLoaderCallback rather than the DataLoaderCallback used by updatePassword.
     * Because the result is Void, only completion is reported.
     */
    public void register(String phone, String code, String name, String password, String token, String channelName, final NetDataLoaderCallback<Void> listener, final ErrorListener errorListener) {
        Podio.auth.register(phone, code, name, password, token, channelName).withResultListener(new Request.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void content) {
                if (listener != null) {
                    listener.onLoadDataFinished(content);
                }
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (errorListener != null && getHBException(cause) != null) {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    public void login(String mUsername, String mPassword, NetDataLoaderCallback<LoginCallBackResult> listener, ErrorListener errorListener) {
        // Plain login, with the witness, image code and captcha code all null.
        login(mUsername, mPassword, null, null, null, listener, errorListener);
    }

    public void loginWithCaptchaCode(String mUsername, String mPassword, String captchaCode, NetDataLoaderCallback<LoginCallBackResult> listener, ErrorListener errorListener) {
        // Adds only the captcha code; the witness and image code stay null.
        login(mUsername, mPassword, null, null, captchaCode, listener, errorListener);
    }

    public void loginWithValidateInfo(String mUsername, String mPassword, String witness, String imageCode, NetDataLoaderCallback<LoginCallBackResult> listener, ErrorListener errorListener) {
        // Sends the witness and image code, but no captcha code.
        login(mUsername, mPassword, witness, imageCode, null, listener, errorListener);
    }

    public void loginMobileInit(String deviceToken, final NetDataLoaderCallback<MobileInitResult> listener, final ErrorListener errorListener) {
        // Sends only the device token and hands back the MobileInitResult as received.
        Podio.auth.mobileInit(deviceToken).withResultListener(new Request.ResultListener<MobileInitResult>() {
            @Override
            public boolean onRequestPerformed(MobileInitResult content) {
                if (listener != null) {
                    listener.onLoadDataFinished(content);
                }
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (errorListener != null && getHBException(cause) != null) {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });

    }


    /**
     * Shared by the three public login methods. Any argument they do not supply arrives here as
     * null and is passed to the SDK unchanged.
     */
    private void login(String username, String password, String witness, String imageCode, String captchaCode, final NetDataLoaderCallback<LoginCallBackResult> listener, final ErrorListener errorListener) {
        Podio.auth.login(username, password, witness, imageCode, captchaCode)
                .withResultListener(new Request.ResultListener<LoginCallBackResult>() {
                    @Override
                    public boolean onRequestPerformed(LoginCallBackResult content) {
                        if (listener != null) {
                            listener.onLoadDataFinished(content);
                        }
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (errorListener != null && getHBException(cause) != null) {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });

    }


    public void parseToken(final String token, final NetDataLoaderCallback<InvitingInfo> listener, final ErrorListener errorListener) {
        // The parse request starts inside this authentication's success callback, so the token is
        // parsed only after authentication succeeds. If authentication fails, no parse request is
        // sent.
        Bratelin.sessionHelper.authenticateWithEmptyCredentials(new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                Podio.auth.parseToken(token).withResultListener(new Request.ResultListener<InvitingInfo>() {
                    @Override
                    public boolean onRequestPerformed(InvitingInfo content) {
                        if (listener != null) {
                            listener.onLoadDataFinished(content);
                        }
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
                    @Override
                    public boolean onErrorOccured(Throwable cause) {
                        if (errorListener != null && getHBException(cause) != null) {
                            errorListener.onErrorOccured(getHBException(cause));
                        }
                        return false;
                    }
                });
            }
        }, new ErrorListener() {
            // If that authentication fails, the error is passed on to errorListener.
            @Override
            public void onErrorOccured(HBException e) {
                // Unlike the SDK error handlers, this one forwards the exception without checking
                // it for null.
                if (errorListener != null) {
                    errorListener.onErrorOccured(e);
                }
            }
        });

    }

    /**
     * Sends no parameters and reports the ActiveUser the SDK returns. Errors are filtered for null
     * in the same way as in the other calls.
     */
    public void active(final NetDataLoaderCallback<ActiveUser> listener, final ErrorListener errorListener){
        Podio.auth.active().withResultListener(new Request.ResultListener<ActiveUser>() {
            @Override
            public boolean onRequestPerformed(ActiveUser content) {
                if (listener != null) {
                    listener.onLoadDataFinished(content);
                }
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (errorListener != null && getHBException(cause) != null) {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }

    public void saveSession(){
        // Takes a snapshot of the SDK's static Session values. The variable is final so that the
        // clear callback below can insert this same object.
        final Session session=new Session();
        // The user id is stored as text through String.valueOf, so an id of 42 becomes "42".
        session.setUserId(String.valueOf(com.jalsalio.sdk.Session.userId()));
        session.setAccessToken(com.jalsalio.sdk.Session.accessToken());
        session.setRefreshToken(com.jalsalio.sdk.Session.refreshToken());
        session.setExpires(com.jalsalio.sdk.Session.expires());
        session.setExpiresIn(com.jalsalio.sdk.Session.expiresIn());
        session.setTokenType(com.jalsalio.sdk.Session.tokenType());
        // The insert runs inside the clear's completion callback, so it happens only after the
        // clear has finished. Starting both at once could let the clear remove the newly inserted
        // session.
        DBManager.getInstance().asyncClearSession(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                DBManager.getInstance().asyncInsertSession(session);
            }
        });
        // Runs immediately, without waiting for the database clear and insert above to finish.
        AuthorizationManager.getInstance().saveUserInfor(session);
    }
}

/*
 * Obtains access tokens from Podio.client by password, by refresh token, by a WxAuth object or
 * with empty credentials. After the SDK reports a session change, the password, refresh and WxAuth
 * paths copy the SDK's static com.jalsalio.sdk.Session into a local Session. They then replace the
 * stored session in the database by clearing and then inserting, and hand the Session to
 * AuthorizationManager. The empty-credentials path stores nothing. Callers learn of success
 * through a null value and of failure through ErrorListener.
 */
package com.bratelin.cache.helper;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model.Session;
import com.bratelin.model2.post.WxAuth;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

public class SessionHelper extends BaseHelper {

	/**
	 * @param email
	 * @param password
	 * @param restListener
	 * @param errorListener
	 * @Description:使用用户账号和密码获取授权
	 */
	public void authenticateWithUser(String email, String password,
			final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		// The token arguments are ignored. saveSession reads the values from
		// com.jalsalio.sdk.Session, and the session is persisted before the caller is notified.
		Podio.client
				.authenticateWithUserCredentials(email, password)
				.withSessionListener(new Request.SessionListener() {
					@Override
					public boolean onSessionChanged(String accessToken,
							String refreshToken, long expires) {

						saveSession();
						restListener.onLoadDataFinished(null);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {

						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	/**
	 * @param restListener
	 * @param errorListener
	 * @Description:使用refreshToken 换取最新的access token
	 */
	public void authenticateWithRefreshToken(
			final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.client.authenticateWithRefreshToken().withSessionListener(
				new Request.SessionListener() {
					@Override
					public boolean onSessionChanged(String accessToken,
							String refreshToken, long expires) {
						// Built from the SDK's static session, but the user id comes from
						// AuthorizationManager rather than from com.jalsalio.sdk.Session as in
						// saveSession.
						final Session session = new Session();
						session.setUserId(String
								.valueOf(String.valueOf(AuthorizationManager
										.getInstance().getUserId())));
						// Token fields are read from the SDK's static session at callback time,
						// not from the accessToken, refreshToken and expires parameters.
						session.setAccessToken(com.jalsalio.sdk.Session
								.accessToken());
						session.setRefreshToken(com.jalsalio.sdk.Session
								.refreshToken());
						session.setExpires(com.jalsalio.sdk.Session.expires());
						session.setExpiresIn(com.jalsalio.sdk.Session.expiresIn());
						session.setTokenType(com.jalsalio.sdk.Session.tokenType());

						// 保存授权信息
						DBManager.getInstance().asyncClearSession(
								new AsyncOperationListener() {

									@Override
									public void onAsyncOperationCompleted(
											AsyncOperation operation) {
										// The insert waits for the clear to complete, so the new
										// row is written only after the old one is removed.
										DBManager.getInstance()
												.asyncInsertSession(session);
									}
								});

						// AuthorizationManager is updated with refreshSession here, where
						// saveSession uses saveUserInfor, and both this call and restListener run
						// without waiting for the database write started above.
						AuthorizationManager.getInstance().refreshSession(
								session);
						restListener.onLoadDataFinished(null);

						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {

				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * 
	 * @Description:使用微信轮询码获取授权
	 * @param wxAuth
	 * @param restListener
	 * @param errorListener
	 */
	public void authenticateWithWxAuth(WxAuth wxAuth,
			final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.client
				.authenticateWithWxAuth(wxAuth)
				.withSessionListener(new Request.SessionListener() {
					@Override
					public boolean onSessionChanged(String accessToken,
							String refreshToken, long expires) {
						// Only a non-empty SDK access token is saved; restListener is notified
						// either way, so the callback alone does not show whether a session was
						// stored.
						if (com.jalsalio.sdk.Session.accessToken() != null
								&& com.jalsalio.sdk.Session.accessToken().length() > 0) {
							saveSession();
						}
						restListener.onLoadDataFinished(null);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {

						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	/**
	 * @param wxAuth
	 * @param restListener
	 * @param errorListener
	 * @Description:使用微信轮询码获取用户信息
	 */
	public void authenticateWithWxAuthInfo(WxAuth wxAuth,
			final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.client
				.authenticateWithWxAuth(wxAuth)
				.withSessionListener(new Request.SessionListener() {
					@Override
					public boolean onSessionChanged(String accessToken,
							String refreshToken, long expires) {
						// Same request as authenticateWithWxAuth, but the session is saved with no
						// token check.
						saveSession();
						restListener.onLoadDataFinished(null);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {

						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}

	/**
	 * @param restListener
	 * @param errorListener
	 * @Description:使用空的参数换取access token
	 */
	public void authenticateWithEmptyCredentials(
			final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.client.authenticateWithEmptyCredentials().withSessionListener(
				new Request.SessionListener() {
					@Override
					public boolean onSessionChanged(String accessToken,
							String refreshToken, long expires) {
						// Nothing is saved or passed to AuthorizationManager; the caller is only
						// told the exchange finished.
						restListener.onLoadDataFinished(null);
						return false;
					}
				}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {

				// Unlike the other methods, the error is built here rather than by getHBException:
				// only the cause's message is kept and the error code is fixed at 100.
				HBException exception = new HBException(cause.getMessage());
				exception.setErrorCode(100);
				errorListener.onErrorOccured(exception);
				return false;
			}
		});
	}

	/**
	 * Copies userId, both tokens, the expiry values and the token type from the SDK's static
	 * session, with userId passed through String.valueOf. The stored row is replaced by clearing
	 * and then inserting in the clear's completion listener. AuthorizationManager receives the
	 * same Session object right away, without waiting for that write.
	 */
	private void saveSession() {
		final Session session = new Session();
		session.setUserId(String.valueOf(com.jalsalio.sdk.Session.userId()));
		session.setAccessToken(com.jalsalio.sdk.Session.accessToken());
		session.setRefreshToken(com.jalsalio.sdk.Session.refreshToken());
		session.setExpires(com.jalsalio.sdk.Session.expires());
		session.setExpiresIn(com.jalsalio.sdk.Session.expiresIn());
		session.setTokenType(com.jalsalio.sdk.Session.tokenType());

		// 保存授权信息
		DBManager.getInstance().asyncClearSession(
				new AsyncOperationListener() {

					@Override
					public void onAsyncOperationCompleted(
							AsyncOperation operation) {
						DBManager.getInstance().asyncInsertSession(session);
					}
				});

		AuthorizationManager.getInstance().saveUserInfor(session);
	}
}

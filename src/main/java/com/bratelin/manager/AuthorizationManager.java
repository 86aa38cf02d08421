/*
 * Keeps the logged-in user's session, cached in memory after the first database read, and stores
 * user name, avatar, cookie, chat id and trial/login flags in shared preferences. logout wipes the
 * session, these preferences, other managers' data and the database.
 */
package com.bratelin.manager;

import com.bratelin.base.App;
import com.bratelin.config.AppConstants;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model.Session;
import com.bratelin.tools.EtagSharedPreference;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;

import java.util.List;

import org.apache.http.Header;

public class AuthorizationManager {

	/**
	 * Session cached from the database; null until loaded or saved, and after logout.
	 */
	private Session mSession;

	private static AuthorizationManager mManager;

	private AuthorizationManager() {
	}

	public static AuthorizationManager getInstance() {
		if (mManager == null)
			mManager = new AuthorizationManager();
		return mManager;
	}

	public void logout() {
		mSession = null;
		// Dropping the singleton makes the next getInstance build a fresh manager with no cached
		// session.
		mManager = null;
		clearUserInSharedPreference();
		ChatAttachmentManager.getInstance().clearManager();
		ContactsManager2.getInstance().clear();
		DBManager.getInstance().deleteAll();
	}

    private SharedPreferenceUtil sharedPreference;

    /**
     * Only these keys are removed from this store; the etag store and app settings are cleared in
     * full, and IS_FIRST_EVENT_LOG_REQUEST is then set back to true.
     */
    public void clearUserInSharedPreference() {

    	sharedPreference = new SharedPreferenceUtil();

        sharedPreference.remove("ejabberdId");
        sharedPreference.remove("userPwd");
        sharedPreference.remove("isLogin");
        sharedPreference.remove("channel");
        sharedPreference.remove("isBindGetui");
        sharedPreference.remove("isShowVideoGuide");
        EtagSharedPreference.getInstance().clear();
        App.getInstance().getSettings().clearAll();
        App.getInstance().getSettings().IS_FIRST_EVENT_LOG_REQUEST.setValue(true);
    }

	public String getUserName() {
		return new SharedPreferenceUtil().getString("userName");
	}

	/**
	 * Unlike saveUserName, this leaves the login and trial flags as they are.
	 */
	public void saveUserNameByTrialUser(final String userName) {
		new SharedPreferenceUtil().putString("userName", HBUtils.convertString(userName));
	}

	/**
	 * 保存用户名信息（此处不包含试用用户）
	 * 
	 * @param userName
	 */
	public void saveUserName(final String userName) {
		new SharedPreferenceUtil().putString("userName", HBUtils.convertString(userName));
		// 作为设置为登录用户的依据
		checkLoginStatus();
	}

	public void saveUserAvatar(String AvatarLink) {
		new SharedPreferenceUtil().putString("userAvatarLink", AvatarLink);
	}

	public String getUserAvatarLink() {
		return new SharedPreferenceUtil().getString("userAvatarLink");
	}

	/**
	 * 判断该用户是否为试用用户
	 * 
	 * @return
	 */
	public boolean isTrialUser() {
		return SharedPreferenceUtil.getInstance().getBoolean("isMobileInitUser");

	}

	public boolean isLogin() {
		return getUserId() > 0;
	}

	/**
	 * Loads the session on first use; with none stored the id is 0 and isLogin reports false. The
	 * stored id must be a decimal integer string for parseInt.
	 */
	public int getUserId() {
		if (mSession == null) {
			getSessionFromDB();
			if (mSession == null) {
				return 0;
			}
		}
		return Integer.parseInt(mSession.getUserId());
	}

	public boolean isMine(int id) {
		return id == getUserId();
	}

	public String getEJABBERDID() {
		return new SharedPreferenceUtil().getString("ejabberdId");
	}

	/**
	 * Keeps only the name=value part of four known cookies. For example, "BRATELIN_AUTH=b; Path=/"
	 * and "SERVERID=s; path=/" are stored as "BRATELIN_AUTH=b; SERVERID=s". A matching header
	 * without ';' is kept whole.
	 */
	public void saveCookie(Header[] header) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < header.length; i++) {
			String val = header[i].getValue();
			String pair = val.indexOf(";") < 0 ? val : val.substring(0, val.indexOf(";"));
			if (val.contains("BRATELIN_SESSIONID")) {
				sb.append(pair).append("; ");
			} else if (val.contains("BRATELIN_AUTH")) {
				sb.append(pair).append("; ");
			} else if (val.contains("BRATELIN_DATA")) {
				sb.append(pair).append("; ");
			} else if (val.contains("SERVERID")) {
				sb.append(pair).append("; ");
			}
		}

		// Drops the last ';', and trim then removes the trailing space: "A=1; B=2; " becomes "A=1;
		// B=2". With no matching header the stored cookie is empty.
		if (sb.indexOf(";") > -1) {
			sb.replace(sb.lastIndexOf(";"), sb.lastIndexOf(";") + 1, "");
		}
		new SharedPreferenceUtil().putString("cookie", sb.toString().trim());
	}

	@Deprecated
	private void clearAllSharedPreferences() {
		new SharedPreferenceUtil().clear();
	}

	public String getCookie() {
		return new SharedPreferenceUtil().getString("cookie");
	}

	/**
	 * Returns null when no session is stored.
	 */
	public String getAccessToken() {
		if (mSession == null) {
			getSessionFromDB();
		}
		return mSession != null ? mSession.getAccessToken() : null;

	}

	/**
	 * Queries only when nothing is cached and keeps the first row returned; with no rows the
	 * result stays null.
	 */
	public Session getSessionFromDB() {

		if (mSession == null) {

			// 从数据库中查询
			List<Session> listTemp = DBManager.getInstance().getNewDaoSession()
					.getSessionDao().queryBuilder().list();
			if (listTemp.size() > 0) {
				// 保留一条用户信息
				mSession = listTemp.get(0);
			}
		}
		return mSession;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public void saveUserInfor(String user, Session session) {

		this.mSession = session;

		sharedPreference = new SharedPreferenceUtil();

		sharedPreference.putString("userName", HBUtils.convertString(user));
		// The chat id is the user id, '@' and AppConstants.XMPP_SERVER; session must be non-null
		// here.
		sharedPreference.putString("ejabberdId", mSession.getUserId() + "@" + AppConstants.XMPP_SERVER);

	}

	/**
	 * 保存登录用户会话
	 * 
	 * @param session
	 */
	public void saveUserInfor(Session session) {
		this.mSession = session;
	}

	/**
	 * 刷新会话并更新ejabberdId
	 *
	 * @param session
	 */
	public void refreshSession(Session session) {
		this.mSession = session;
		sharedPreference = new SharedPreferenceUtil();
		sharedPreference.putString("ejabberdId", mSession.getUserId() + "@" + AppConstants.XMPP_SERVER);
	}

	/**
	 * 标记为登录用户并取消试用用户标记
	 */
	public void checkLoginStatus() {
		// Each flag is written only when it differs from the target value.
		if (!SharedPreferenceUtil.getInstance().getBoolean("isLoginedUser")) {
			SharedPreferenceUtil.getInstance().putBoolean("isLoginedUser", true);
		}

		if (SharedPreferenceUtil.getInstance().getBoolean("isMobileInitUser")) {
			SharedPreferenceUtil.getInstance().putBoolean("isMobileInitUser", false);
		}

	}
}

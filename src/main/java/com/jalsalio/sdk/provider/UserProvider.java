package com.jalsalio.sdk.provider;

import com.bratelin.model2.User;
import com.bratelin.model2.UserPipe;
import com.bratelin.model2.post.ClientAuth;
import com.bratelin.model2.post.WxAuth;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.Session;
import com.jalsalio.sdk.filter.UserFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * For communication with User-related API endpoints
 *
 */
public class UserProvider extends VolleyProvider {

    /**
     * Provide get Contact Request
     *
     * @return - Request to read all user in company name
     */
    public Request<User[]> getUserContact() {
        UserFilter filter = new UserFilter().withContact();
        // The full contact list asks for an etag, but the keyword search below does not.
        filter.setNeedEtag(true);
        return get(filter, User[].class);
    }

    /**
     * Provide get Contact Request
     *
     * @param spaceId - Space id
     * @param keyword - Search keyword
     * @return - Request to read matching contacts
     */
    public Request<User[]> getUserContact(int spaceId, String keyword) {
        // Narrows the contacts to one space and a keyword.
        UserFilter filter = new UserFilter().withContact(spaceId, keyword);
        return get(filter, User[].class);
    }

    public Request<User[]> findUsers(User.PushUserFindData pushUserFindData) {
        // The find criteria are the POST body, and the result is an array of users.
        UserFilter filter = new UserFilter().withFind();
        return post(filter,pushUserFindData, User[].class);
    }

    /**
     * Provide get User Request
     *
     * @return - Request to read current user
     */
    public Request<User> getUser() {
        UserFilter filter = new UserFilter();
        return get(filter, User.class);
    }

    /**
     * Provide target name Request
     *
     * @param targetName - String target name
     * @return - Request to update current user name
     */
    public Request<User> updateName(String targetName) {
        // The new value travels on the filter, not in the body, so the PUT body is null. The other
        // single-setting updates below work the same way.
        UserFilter filter = new UserFilter();
        filter.withTargetName(targetName);
        return put(filter, null, User.class);
    }

    /**
     * Provide target Title Request
     *
     * @param targetTitle - String target Title
     * @return - Request to update current user Title
     */
    public Request<User> updateTitle(String targetTitle) {
        UserFilter filter = new UserFilter();
        filter.withTargetTitle(targetTitle);
        return put(filter, null, User.class);
    }

    /**
     * Provide target Gender Request
     *
     * @param targetGender - String target Gender
     * @return - Request to update current user Gender
     */
    public Request<User> updateGender(String targetGender) {
        UserFilter filter = new UserFilter();
        filter.withTargetGender(targetGender);
        return put(filter, null, User.class);
    }

    /**
     * Provide target notification mail setting Request
     *
     * @param targetIsSend - boolean target Send
     * @return - Request to update current user isMailSend
     */
    public Request<User> updateIsSendNotificationMail(boolean targetIsSend) {

        UserFilter filter = new UserFilter();
        filter.withTargetIsMailSend(targetIsSend);
        return put(filter, null, User.class);
    }

    /**
     * Provide target mobile notification setting Request
     *
     * @param targetIsSend - boolean target Send
     * @return - Request to update current user isSendMobile
     */
    public Request<User> updateIsSendMobile(boolean targetIsSend) {
        UserFilter filter = new UserFilter();
        filter.withTargetIsMobileSend(targetIsSend);
        return put(filter, null, User.class);
    }

    /**
     * Provide target avatar Request
     *
     * @param fileId - File id of the new avatar
     * @return - Request to update current user avatar
     */
    public Request<User> updateAvatar(int fileId) {
        UserFilter filter = new UserFilter();
        filter.withFileId(fileId);
        return put(filter, null, User.class);
    }

    /**
     * Provide old and new passwords Request
     *
     * @param oldPassword - Old password
     * @param newPassword - New password
     * @return - Request to update new password
     */
    public Request<Void> updatePassword(String oldPassword, String newPassword) {
        // Both passwords go on the filter. setNewPassword instead sends only the new one in the
        // body, without the old password.
        UserFilter filter = new UserFilter().withPassword();
        filter.withOldPassword(oldPassword);
        filter.withNewPassword(newPassword);
        return put(filter, null, Void.class);
    }

    public Request<Void> setNewPassword(String newPassword) {
        UserFilter filter = new UserFilter().withPassword();
        // The password goes under the "password" key.
        HashMap<String, String> password = new HashMap<>();
        password.put("password", newPassword);
        return put(filter, password, Void.class);
    }

    /**
     * Provide wx Authentication Request
     *
     * @return - Request to bind the WeChat account of the session
     */
    public Request<Void> bind() {
        // Session.getWxAuth() must return non-null, because it is read four times with no check.
        // bindAccount uses the same path with an account and code body.
        UserFilter filter = new UserFilter().withBindAccount();
        ClientAuth clientAuth = new ClientAuth();
        // The type "wechat" tells the server to read wechat_auth.
        clientAuth.type = "wechat";
        WxAuth wxAuth = new WxAuth();
        wxAuth.code = Session.getWxAuth().code;
        wxAuth.state = Session.getWxAuth().state;
        wxAuth.token = Session.getWxAuth().token;
        wxAuth.openid = Session.getWxAuth().openid;
        clientAuth.wechat_auth = wxAuth;

        return post(filter, clientAuth, Void.class);
    }

    public Request<Void> piping(UserPipe userPipe) {
        // The UserPipe object is the whole POST body.
        UserFilter filter = new UserFilter().withPipe();
        return post(filter, userPipe, Void.class);
    }

    /**
     * Provide target daily paper setting Request
     *
     * @param isDailyReportOn - boolean daily paper on
     * @return - Request to update current user isDailyOn
     */
    public Request<User> updateDailyPaperSetting(boolean isDailyReportOn) {
        UserFilter filter = new UserFilter();
        // Like the other settings, the flag rides on the filter and the body is null.
        filter.withSendDailyPaper(isDailyReportOn);
        return put(filter, null, User.class);
    }

    public Request<User> bindAccount(String account, String code) {
        // Same path as bind(), but the body is account and code in place of WeChat auth, and a
        // User comes back.
        UserFilter filter = new UserFilter().withBindAccount();
        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("code", code);
        return post(filter, data, User.class);
    }
}

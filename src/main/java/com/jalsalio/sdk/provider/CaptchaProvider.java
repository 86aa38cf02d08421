/*
 * Builds requests that make the server send a verification code to an account, plus one inviter
 * lookup. Activation, login check and password update all post a CaptchaFilter.Body to a plain
 * CaptchaFilter and differ only in the type name set on the body. Binding an account uses another
 * filter route with a plain map body instead. Each method only builds and returns a Request from
 * the inherited post call.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.InviterInfo;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.CaptchaFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class CaptchaProvider extends VolleyProvider {

    /**
     * 根据 激活 发送验证码
     * @param phoneNumber
     * @return
     */
    public Request<Void> sendByActiveType(String phoneNumber) {
        CaptchaFilter.Body body = new CaptchaFilter.Body();
        body.setAccount(phoneNumber);

        CaptchaFilter filter = new CaptchaFilter();
        // The type name is the only thing telling these three Body-based requests apart.
        body.setType(CaptchaFilter.Type.ACTIVE.name);
        return post(filter, body, Void.class);
    }
    /**
     * 根据 绑定账号 发送验证码
     * @param account 账号
     * @return
     */
    public Request<Void> sendForBindAccount(String account) {
        CaptchaFilter filter = new CaptchaFilter().sendForBindAccount();
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("account", account);
        return post(filter, body, Void.class);
    }

    /**
     * 根据 登录校验 发送验证码
     * @param account 账号
     * @return
     */
    public Request<Void> sendForLoginValidate(String account) {
        CaptchaFilter.Body body = new CaptchaFilter.Body();
        body.setAccount(account);
        CaptchaFilter filter = new CaptchaFilter();
        body.setType(CaptchaFilter.Type.LOGIN_VALIDATE.name);
        return post(filter, body, Void.class);
    }

    /**
     * 根据 更新密码 发送验证码
     * @param phoneNumber 手机号
     * @return
     */
    public Request<Void> sendByUpdateType(String phoneNumber) {
        CaptchaFilter.Body body = new CaptchaFilter.Body();
        body.setAccount(phoneNumber);

        CaptchaFilter filter = new CaptchaFilter();
        body.setType(CaptchaFilter.Type.UPDATE_PASSSWORD.name);
        return post(filter, body, Void.class);
    }

    public Request<InviterInfo> getInviterInfo(int code,
            CaptchaFilter.InvitingInfo invitingInfo) {
        // The code goes into the filter route, while invitingInfo is posted as the body.
        CaptchaFilter filter = new CaptchaFilter().withIniviter(code);
        return post(filter, invitingInfo, InviterInfo.class);
    }
}

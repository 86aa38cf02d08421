/*
 * Stand-in API server, sign-in area: the OAuth token calls (password, refresh token, empty credentials,
 * WeChat code), register, password reset, the trial account of a device (mobile_init), invitation tokens
 * and the SMS and image captchas. A new account that no invitation brings gets a space of its own.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Implements sign-in on the shared store. newAccount fills s.accounts and s.byLogin, and issue
 * puts bearer tokens into s.tokens and s.refreshTokens, which ApiServer.dispatch checks. Codes go
 * out through s.send and are used up through s.takeCode under a login and a purpose, so each
 * captcha route must run before the call that consumes its code. Password sign-ins count failures
 * per account and, after three, need an image captcha drawn here.
 */
final class AuthApi {

	/**
	 * Tokens last 7200 seconds, two hours: expires_in reports the seconds, and the stored expiry
	 * is now plus 7,200,000 ms.
	 */
	private static final long TOKEN_SECONDS = 7200;
	/** Wrong passwords after which a sign-in needs the image captcha (code 1000015). */
	private static final int FREE_FAILURES = 3;
	/**
	 * There is one seven-bit mask per digit; a set bit seg means rectangle rects[seg] in
	 * imageCaptcha is drawn.
	 */
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	private final ApiServer s;

	AuthApi(ApiServer server) {
		s = server;
		s.open("POST v2/auth/token", this::token);
		s.open("POST v2/auth/register", this::register);
		s.open("PUT v2/auth/password", this::resetPassword);
		s.open("GET v2/auth/token/*", this::parseToken);
		s.open("POST v2/auth/mobile_init", this::mobileInit);
		s.open("POST v2/captcha", this::captcha);
		// Unlike the other captcha routes, binding an account needs a signed-in caller.
		s.on("POST v2/captcha/bind_account", c -> sendCode(c.str("account"), "bind_account"));
		s.open("POST v2/captcha/image", c -> imageCaptcha());
		s.open("POST v2/captcha/inviter/*", this::inviter);
	}

	static ApiServer.Account newAccount(ApiServer s, String login, String password, String name) {
		// An existing, empty or null login is refused with the same 400 message.
		if (login == null || login.isEmpty() || s.byLogin.containsKey(login)) {
			throw error(400, "该账号已注册");
		}
		ApiServer.Account a = new ApiServer.Account();
		a.id = s.nextId();
		a.password = password;
		boolean mail = login.contains("@");
		a.json.add("user_id", ApiServer.json(a.id));
		a.json.addProperty("name", name == null ? login : name);
		a.json.addProperty("avatar", FileApi.defaultAvatar(s));
		a.json.addProperty("gender", "unknown");
		a.json.addProperty("phone", mail ? "" : login);
		a.json.addProperty("email", mail ? login : "");
		a.json.add("user_accounts", ApiServer.arr(obj("type", mail ? "email" : "phone", "account", login)));
		a.json.addProperty("send_mail_notification", true);
		a.json.addProperty("send_mobile_notification", true);
		a.json.addProperty("send_daily_paper", false);
		s.accounts.put(a.id, a);
		s.byLogin.put(login, a);
		return a;
	}

	/**
	 * Each call adds one access and one refresh token, and the account's earlier tokens stay
	 * valid.
	 */
	private JsonObject issue(ApiServer.Account a) {
		String access = ApiServer.newToken();
		String refresh = ApiServer.newToken();
		s.tokens.put(access, new ApiServer.Token(a.id, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
		s.refreshTokens.put(refresh, a.id);
		return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", TOKEN_SECONDS,
				"user_id", a.id, "secondary_valid", false);
	}

	private JsonElement token(ApiServer.Call c) {
		// A missing grant_type becomes the text null and falls to the 400 default.
		String grant = String.valueOf(c.str("grant_type"));
		switch (grant) {
			case "password":
				return password(c);
			case "refresh_token": {
				// remove makes a refresh token single-use, and the answer carries a new one.
				Long userId = s.refreshTokens.remove(String.valueOf(c.str("refresh_token")));
				if (userId == null || !s.accounts.containsKey(userId)) {
					throw error(401, "登录已失效，请重新登录");
				}
				return issue(s.accounts.get(userId));
			}
			case "client_credentials": {
				String access = ApiServer.newToken();
				// User id 0 has no account because ids start at 1001, so this token opens only
				// open routes, and userOf gives 0 for it.
				s.tokens.put(access, new ApiServer.Token(0, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
				return obj("access_token", access, "token_type", "bearer", "expires_in", TOKEN_SECONDS);
			}
			case "wechat":
				return wechat(c);
			default:
				throw error(400, "不支持的授权方式: " + grant);
		}
	}

	private JsonElement password(ApiServer.Call c) {
		String login = String.valueOf(c.str("username"));
		ApiServer.Account a = s.byLogin.get(login);
		// The captcha check comes before the password check. After three wrong passwords, the
		// fourth attempt needs image_code matching the code sent under witness, even with the
		// right password, and takeCode uses that code up. Unknown logins skip this check.
		if (a != null && a.failures >= FREE_FAILURES && !s.takeCode(String.valueOf(c.str("witness")), "image", c.str("image_code"))) {
			throw new ApiServer.ApiError(400, 1000015, "请输入图片验证码");
		}
		// An unknown login and a wrong password give the same message, and only a known account
		// counts the failure. An account with no password, such as a trial one, never matches.
		if (a == null || a.password == null || !a.password.equals(c.str("password"))) {
			if (a != null) {
				a.failures++;
			}
			throw error(400, "账号或密码错误");
		}
		String captcha = c.str("captcha_code");
		// With the SMS check on and no code, the answer is only secondary_valid true with no
		// token; the caller must then send a login_validate code in captcha_code to get tokens.
		if (a.smsCheck && (captcha == null || captcha.isEmpty())) {
			return obj("secondary_valid", true);
		}
		// A code that is given is checked even when the SMS check is off, and failures reset only
		// when tokens are issued.
		if (captcha != null && !captcha.isEmpty() && !s.takeCode(login, "login_validate", captcha)) {
			throw error(400, "验证码错误");
		}
		a.failures = 0;
		return issue(a);
	}

	/**
	 * The WeChat user of a wechat_auth: its code stands for the user (a fresh token is answered with it), or
	 * an openid with the token answered earlier.
	 */
	static JsonObject wechatAuth(ApiServer s, JsonObject auth) {
		String code = str(auth, "code");
		String openid = str(auth, "openid");
		String token = str(auth, "token");
		// A code stands for the user itself: code abc gives openid abc and a new token, remembered
		// under wechat|token. A later call without a code must bring that openid and token, and
		// the pair is not used up.
		if (code != null && !code.isEmpty()) {
			openid = code;
			token = ApiServer.newToken();
			s.codes.put("wechat|" + token, openid);
		} else if (openid == null || !openid.equals(s.codes.get("wechat|" + token))) {
			throw error(400, "微信授权失败");
		}
		return obj("code", code, "state", str(auth, "state"), "openid", openid, "token", token);
	}

	/** An account bound to the WeChat user signs in; for others the answer holds only what to bind. */
	private JsonElement wechat(ApiServer.Call c) {
		// A missing wechat_auth gives an empty object, which wechatAuth refuses. The first account
		// in id order whose wechat equals the openid signs in.
		JsonObject wechatAuth = wechatAuth(s, c.obj().has("wechat_auth") ? c.obj().getAsJsonObject("wechat_auth") : new JsonObject());
		JsonObject info = obj("nickname", "", "avatar", "");
		for (ApiServer.Account a : s.accounts.values()) {
			if (str(wechatAuth, "openid").equals(a.wechat)) {
				JsonObject answer = issue(a);
				answer.add("wechat_auth", wechatAuth);
				answer.add("wechat_user_info", info);
				return answer;
			}
		}
		return obj("wechat_auth", wechatAuth, "wechat_user_info", info);
	}

	private JsonElement register(ApiServer.Call c) {
		String phone = c.str("phone");
		// The code must be one that the captcha route sent to this phone with type active.
		if (!s.takeCode(String.valueOf(phone), "active", c.str("code"))) {
			throw error(400, "验证码错误");
		}
		ApiServer.Account a = newAccount(s, phone, c.str("password"), c.str("name"));
		String invite = c.str("token");
		// An invitation token joins the inviter's space instead of making a space of the account's
		// own. The answer is the profile, without tokens.
		if (invite != null && !invite.isEmpty()) {
			SpaceApi.acceptInvitation(s, invite, a);
		} else {
			SpaceApi.newSpace(s, str(a.json, "name") + "的空间", 0, a);
		}
		return a.json;
	}

	/** The device's trial account, made on its first call; it has no login of its own. */
	private JsonElement mobileInit(ApiServer.Call c) {
		String device = c.str("device_token");
		if (device == null || device.isEmpty()) {
			throw error(400, "缺少 device_token");
		}
		ApiServer.Account a = s.trialAccounts.get(device);
		if (a == null) {
			// newAccount registers the login device:<token> in byLogin, and removing it leaves the
			// trial account reachable only through trialAccounts, so password sign-in, captchas
			// and reset can't find it. Phone and user_accounts, filled from that login, are
			// cleared.
			a = newAccount(s, "device:" + device, null, "试用用户");
			s.byLogin.remove("device:" + device);
			a.json.addProperty("phone", "");
			a.json.add("user_accounts", new JsonArray());
			s.trialAccounts.put(device, a);
			SpaceApi.newSpace(s, "试用空间", 0, a);
		}
		// The same device_token gets the same account on every call, with new tokens each time.
		JsonObject answer = issue(a);
		answer.add("user", a.json);
		return answer;
	}

	private JsonElement resetPassword(ApiServer.Call c) {
		String login = String.valueOf(c.str("account"));
		ApiServer.Account a = s.byLogin.get(login);
		// An unknown account and a wrong code give the same error; the code comes from the captcha
		// route with type update_password.
		if (a == null || !s.takeCode(login, "update_password", c.str("code"))) {
			throw error(400, "验证码错误");
		}
		a.password = c.str("password");
		a.failures = 0;
		// the sessions signed in with the old password end
		s.endSessions(login);
		return null;
	}

	private JsonElement parseToken(ApiServer.Call c) {
		// path[3] is the token in v2/auth/token/<token>, and the answer describes the invitation
		// from the member entry that SpaceApi.invitation gives.
		JsonObject member = SpaceApi.invitation(s, c.path[3]);
		JsonObject space = s.spaces.get(ApiServer.num(member, "space_id"));
		ApiServer.Account inviter = s.accounts.get(ApiServer.num(member, "created_by_id"));
		return obj("email", str(member, "invited_account"), "space_name", str(space, "name"),
				"user_name", str(inviter.json, "name"), "avatar", obj("medium_link", str(inviter.json, "avatar"), "large_link", str(inviter.json, "avatar")));
	}

	private JsonElement captcha(ApiServer.Call c) {
		String login = c.str("account");
		String type = String.valueOf(c.str("type"));
		boolean known = s.byLogin.containsKey(login);
		// Type active, the register code, is only for a login not yet registered, and every other
		// type only for a registered one. A null account counts as unknown, passes for active and
		// is refused in sendCode.
		if (type.equals("active") && known) {
			throw error(400, "该账号已注册");
		}
		if (!type.equals("active") && !known) {
			throw error(404, "账号不存在");
		}
		return sendCode(login, type);
	}

	private JsonElement sendCode(String login, String type) {
		if (login == null || login.isEmpty()) {
			throw error(400, "请输入账号");
		}
		// A six-digit code is stored under login|type, and the null answer is a 204.
		s.send(login, type, s.digits(6));
		return null;
	}

	/** The code is drawn as seven-segment digits; the test reads it from the outbox under the witness. */
	private JsonElement imageCaptcha() {
		String witness = ApiServer.newToken();
		String code = s.digits(4);
		s.send(witness, "image", code);
		// Four digits make a 72 by 28 image. Each digit is a 12 by 20 cell with 2-pixel strokes
		// starting at x = 4 + 16i, so the third digit starts at 36.
		BufferedImage image = new BufferedImage(16 * code.length() + 8, 28, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < code.length(); i++) {
			int x = 4 + 16 * i, y = 4, w = 12, h = 20, t = 2, m = SEGMENTS[code.charAt(i) - '0'];
			int[][] rects = {{x + t, y, w - 2 * t, t}, {x + w - t, y + t, t, h / 2 - t}, {x + w - t, y + h / 2, t, h / 2 - t},
					{x + t, y + h - t, w - 2 * t, t}, {x, y + h / 2, t, h / 2 - t}, {x, y + t, t, h / 2 - t},
					{x + t, y + h / 2 - 1, w - 2 * t, t}};
			for (int seg = 0; seg < 7; seg++) {
				if ((m >> seg & 1) != 0) {
					g.fillRect(rects[seg][0], rects[seg][1], rects[seg][2], rects[seg][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw error(500, e.getMessage());
		}
		return obj("witness", witness, "data", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
	}

	private JsonElement inviter(ApiServer.Call c) {
		JsonObject space = s.spaces.get(ApiServer.num(c.obj(), "space_id"));
		ApiServer.Account user = s.accounts.get(ApiServer.num(c.obj(), "user_id"));
		if (space == null || user == null) {
			throw error(404, "邀请已失效");
		}
		// The code in the path counts only when the space allows invite codes and the code equals
		// the space's invite_code. Otherwise the answer still names the space and the user, with
		// verified false.
		boolean verified = space.get("allow_invite_code").getAsBoolean() && c.path[3].equals(str(space, "invite_code"));
		return obj("verified", verified, "space_name", str(space, "name"), "user_name", str(user.json, "name"),
				"avatar", obj("medium_link", str(user.json, "avatar"), "large_link", str(user.json, "avatar")));
	}
}

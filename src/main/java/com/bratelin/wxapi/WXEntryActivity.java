package com.bratelin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratelin.base.App;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat enters here with its answer to a share or to a sign-in, and the screen closes at once. A
 * sign-in answer goes on to LoginActivity; a share answer goes to the share listeners and stays in
 * errorCode.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** The last share's outcome (BaseResp.ErrCode: 0 sent, -2 cancelled); -1 until WeChat answers. */
	public static int errorCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		if (!App.getInstance().getWxApi().handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra(LoginActivity.PARAM_KEY_FROM_WX_AUTH, true);
			login.putExtra(LoginActivity.PARAM_KEY_FROM_WX_ERROR_CODE, resp.errCode);
			login.putExtra(LoginActivity.PARAM_KEY_FROM_WX_CODE, ((SendAuth.Resp) resp).code);
			startActivity(login);
		} else {
			errorCode = resp.errCode;
			WeiXinShareUtils.updateAll(resp.errCode);
		}
		finish();
	}
}

// Stands in for the WeChat SDK's WXAPIFactory; does no network work.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.BaseReq;
import com.tencent.mm.sdk.modelmsg.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static String testCode;
	private static int testErrCode;

	/**
	 * Test hook: with an account (the code that WeChat's sign-in service stand-in knows it by), WeChat counts as
	 * installed and answers a SendAuth.Req at the app's wxapi.WXEntryActivity with errCode, and the code when that is
	 * ERR_OK. A null code clears it.
	 */
	public static void setTestAccount(String code, int errCode) {
		testCode = code;
		testErrCode = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return testCode != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Starts the app's WXEntryActivity itself with the answer, and answers only a
				// SendAuth.Req. The SDK hands any request to the WeChat app, which calls back
				// later.
				if (testCode == null || !(req instanceof SendAuth.Req)) {
					return false;
				}
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.putExtra("errCode", testErrCode)
						.putExtra("code", testErrCode == BaseResp.ErrCode.ERR_OK ? testCode : null));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.code = intent.getStringExtra("code");
				handler.onResp(resp);
				return true;
			}
		};
	}
}

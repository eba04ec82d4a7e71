/*
 * The sign-in is three network steps chained through mHandler. Each background request reports
 * back under its own what code, and the handler then starts the next step. getUserInfo sets
 * access_token and openid, and doComplete and WXLoginResult read them later, so those two fields
 * are only filled after message 10 has succeeded.
 */
package cn.beldeza.com.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.net.URLRequest;
import cn.jallerio.data.SharePreferenceUtil;

import com.beldeza.login.GuideViewDoor;
import com.beldeza.login.HXLoginActivity;
import com.tencent.mm.sdk.modelmsg.BaseReq;
import com.tencent.mm.sdk.modelmsg.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers GuideViewDoor.wxLogin here (the SDK's rule: <package>.wxapi.WXEntryActivity). With ERR_OK it trades
 * the code for a token and openid, fetches the WeChat profile, binds it and opens HXLoginActivity. Every failure path
 * shows a toast and finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set to the activity itself in onCreate, and used for every toast, for the bind call and for
	 * the stored values.
	 */
	public Context mContext;
	/**
	 * The same id registers the API in onCreate and goes into the token exchange URL.
	 */
	public static final String WXAppId = "YOUR_WX_APP_ID";
	public static final String WXAppSecret = "YOUR_WX_APP_SECRET";

	private IWXAPI wxAPI;
	/**
	 * Both are filled from WeChat's token answer and stay empty until it parses; the profile URL
	 * and the saved Token_id_wx value use them.
	 */
	private String access_token, openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_login);

		mContext = WXEntryActivity.this;

		wxAPI = WXAPIFactory.createWXAPI(mContext, WXAppId, true);
		// handleIntent reads the answer that WeChat put in the launching intent and calls onResp
		// or onReq on this activity; without this call no answer would arrive.
		wxAPI.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Shares answer here too, and only a sign-in goes on.
			if (resp instanceof SendAuth.Resp) {
				// 用授权码换取access_token和openid
				String url = "http://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WXAppId + "&secret="
						+ WXAppSecret + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code";
				// The exchange runs off the main thread. URLRequest posts its result to mHandler
				// with what 10.
				new Thread(new URLRequest(url, mHandler, 10)).start();
			} else {
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(mContext, "微信取消授权", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			Toast.makeText(mContext, "微信授权失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/**
	 * 10 carries WeChat's token answer and 11 its profile answer under url_result, arg1 the HTTP status. 100 carries
	 * the server reply in request_result, and arg1 1 means success. 12 ends with a failure toast. -100 only warns and
	 * leaves the activity open.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				if (msg.arg1 == 200) {
					getUserInfo(msg.getData().getString("url_result"));
				} else {
					// Every non-200 status is turned into message 12, so the failure toast and
					// finish are kept in one place.
					mHandler.sendEmptyMessage(12);
				}
				break;
			case 11:
				if (msg.arg1 == 200) {
					doComplete(msg.getData().getString("url_result"));
				} else {
					mHandler.sendEmptyMessage(12);
				}
				break;
			case 100:
				if (msg.arg1 == 1) {
					WXLoginResult(msg.getData().getString("request_result"));
				} else {
					mHandler.sendEmptyMessage(12);
				}
				break;
			case 12:
				Toast.makeText(mContext, "微信登录失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 请求用户信息. An error answer has no access_token, and the JSONException ends in 12.
	 */
	private void getUserInfo(String json) {
		try {
			JSONObject token = new JSONObject(json);
			access_token = token.getString("access_token");
			openid = token.getString("openid");
			// The profile request uses the token and openid just read, and its answer comes back
			// as message 11.
			String url = "http://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
			new Thread(new URLRequest(url, mHandler, 11)).start();
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * Sends the WeChat profile to the server through GuideViewDoor.userBind, keyed by the stored
	 * openid. mHandler is passed along so the server's reply can come back as message 100.
	 */
	protected void doComplete(String json) {
		try {
			JSONObject response = new JSONObject(json);
			// 男为1，其他为2
			String sex = response.getInt("sex") == 1 ? "1" : "2";
			// If nickname, headimgurl, province or city is missing, the code throws before this
			// call, so a bind is never sent with part of the profile.
			GuideViewDoor.userBind(mContext, mHandler, null, openid, "8", response.getString("nickname"),
					response.getString("headimgurl"), sex, response.getString("province"), response.getString("city"));
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(12);
		}
	}

	private void WXLoginResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Result 100 is the only success. Any other value clears savePsw and shows the server's MessageString.
			if (json.getInt("Result") == 100) {
				// The account's Uid and HxPwd from Data, and the WeChat access token, are all
				// stored before HXLoginActivity starts.
				json = json.getJSONObject("Data");
				SharePreferenceUtil.putString(mContext, "InsertID", json.getString("Uid"));
				SharePreferenceUtil.putString(mContext, "KEY_hxpsw", json.getString("HxPwd"));
				SharePreferenceUtil.putString(mContext, GuideViewDoor.Token_id_wx, access_token);
				startActivity(new Intent(mContext, HXLoginActivity.class));
			} else {
				SharePreferenceUtil.putBoolean(mContext, "savePsw", false);
				Toast.makeText(mContext, json.getString("MessageString"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "微信登录失败", Toast.LENGTH_SHORT).show();
		}
		// finish runs on every path: success, refusal by the server, or a parse failure.
		finish();
	}
}

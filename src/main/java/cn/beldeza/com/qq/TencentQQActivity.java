/*
 * Signs the user in with QQ and binds that account to the app's own login. onCreate reuses a
 * stored QQ token when its expiry value parses as positive, otherwise it runs the QQ login flow,
 * which saves a new token. Both paths post message 10 to mHandler, which fetches the QQ profile
 * and passes its fields to GuideViewDoor.userBind together with mHandler. Code 100 then parses the
 * server reply, saves the returned ids and opens HXLoginActivity. Failure branches show a toast
 * and close the activity.
 */
package cn.beldeza.com.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.beldeza.login.GuideViewDoor;
import com.beldeza.login.HXLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQActivity extends Activity {

	/**
	 * Created on every path through onCreate before any handler message is posted, so the switch
	 * and onActivityResult can use it without a null check.
	 */
	public Tencent tencent;
	public Context mContext;
	// QQ空间移动应用注册的APPid
	public static final String QQAppId = "YOUR_QQ_APP_ID";
	public static final String QQAppKey = "YOUR_QQ_APP_KEY";
	// 想联登录接入的平台栏位，即权限，默认获取用户信息,如获取用户信息和微博：
	// "get_simple_userinfo,add_t";
	public static final String SCOPE = "get_simple_userinfo";

	/**
	 * Holds the openid, access token and expiry string. It is read from QQTokenKeeper in onCreate
	 * and replaced after a fresh login; doComplete reads its openid for the bind call.
	 */
	private TencentQQToken mAccessToken;// QQ授权后回传码
	public UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_login);

		mContext = TencentQQActivity.this;

		mAccessToken = QQTokenKeeper.readAccessToken(mContext);

		try {
			String openid = mAccessToken.getOpenid();
			String access_token = mAccessToken.getAccess_token();
			String expires_in = mAccessToken.getExpires_in();

			// The expiry string is only checked for sign. For example, "7776000" reuses the token,
			// while "0" or a negative value triggers login. A null or non-numeric value makes
			// Long.parseLong throw NumberFormatException, which also falls through to login.
			Long tokenExpires = Long.parseLong(expires_in);

			Log.i("openid", "" + openid);
			Log.i("expires_in", "" + tokenExpires);
			if (tokenExpires > 0) {
				tencent = Tencent.createInstance(QQAppId,
						TencentQQActivity.this);
				tencent.setOpenId(openid);
				tencent.setAccessToken(access_token, expires_in);
				// QQ已经授权，去获取用户信息
				mHandler.sendEmptyMessage(10);
			} else {
				// 授权不可用,去授权
				tencent = Tencent.createInstance(QQAppId,
						TencentQQActivity.this);
				accessToken();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// 授权不可用,去授权
			tencent = Tencent.createInstance(QQAppId, TencentQQActivity.this);
			accessToken();
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper. Code 10
	 * starts the profile request, 100 carries the bind reply in arg1 and a "request_result" bundle
	 * entry, and 12 and -2 end the activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				userInfo = new UserInfo(mContext,
						tencent.getQQToken());
				getUserInfo();
				break;
			case 100:
				if (msg.arg1 == 1) {
					String result = msg.getData().getString("request_result");
					// 结果中含有环信密码，不写入日志
					Log.i("qq登录结果---》", (result != null) + "");
					QQLoginResult(result);
				} else {
					Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case 12:
			case -2:
				Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			// Unlike the other failure codes, a missing network only warns and leaves the activity
			// open.
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When a valid session already exists, this logs out instead of logging in, and nothing posts
	 * message 10 on that branch.
	 */
	public void accessToken() {
		Log.i("QQ授权tencent.isSessionValid()", tencent.isSessionValid() + "");
		if (!tencent.isSessionValid()) {
			// The anonymous listener overrides doComplete(JSONObject), which
			// BaseUIListener.onComplete calls after casting the SDK response. onError and onCancel
			// run the base handling first, then add their own toasts.
			tencent.login(this, SCOPE, new BaseUIListener() {
				@Override
				protected void doComplete(JSONObject obj) {
					// All three keys are read before writeAccessToken, so a missing key throws
					// JSONException and no partial token is saved. Saving before posting 10 lets
					// the next launch skip login.
					TencentQQToken toke = new TencentQQToken();
					try {
						toke.setOpenid(obj.getString("openid"));
						toke.setAccess_token(obj
								.getString("access_token"));
						toke.setExpires_in(obj
								.getString("expires_in"));

						QQTokenKeeper.writeAccessToken(mContext, toke);
						mAccessToken = toke;
						mHandler.sendEmptyMessage(10);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "QQ授权失败", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				}

				@Override
				public void onError(UiError e) {
					super.onError(e);
					Toast.makeText(mContext, "QQ授权失败", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onCancel() {
					super.onCancel();
					Toast.makeText(mContext, "QQ取消授权", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			});
		} else {
			tencent.logout(mContext);
		}
	}

	/**
	 * Result 100 means success: Data.Uid is saved as "InsertID", HxPwd as "KEY_hxpsw" only when
	 * present and non-null, and then HXLoginActivity starts. Any other Result clears "savePsw" and
	 * shows the server's MessageString. Malformed JSON or a missing field ends in the generic
	 * failure toast instead.
	 */
	private void QQLoginResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("Result") == 100) {
				json = json.getJSONObject("Data");
				String uid = json.getString("Uid");
				Log.i("uid--->", uid + "");

				SharePreferenceUtil.putString(mContext, "InsertID", uid);
				// 获取环信密码
				if (!json.isNull("HxPwd")) {
					String pswStr = json.getString("HxPwd");
					SharePreferenceUtil.putString(mContext, "KEY_hxpsw",
							pswStr);
				}
				Intent toUser = new Intent(mContext, HXLoginActivity.class);// 环信登录设置
				mContext.startActivity(toUser);

				finish();
			} else {
				SharePreferenceUtil.putBoolean(mContext, "savePsw", false);
				Toast.makeText(mContext, json.getString("MessageString"),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "穷聊登录失败", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * 请求用户信息
	 */
	private void getUserInfo() {
		// This listener has no doComplete of its own, so doComplete(response.toString()) resolves
		// to the activity's String overload, not BaseUIListener's. Errors and cancels both post
		// 12.
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError e) {
				mHandler.sendEmptyMessage(12);
			}

			@Override
			public void onComplete(Object response) {
				Log.i("qq登录", response.toString());
				doComplete(response.toString());
			}

			@Override
			public void onCancel() {
				mHandler.sendEmptyMessage(12);
			}
		});
	}

	/**
	 * Absent or null profile fields become empty strings. Gender maps "男" to "1" and any other
	 * value to "2", so "女" gives "2"; with no gender field it stays "". A parse error posts 12,
	 * the same path as a failed profile request.
	 */
	protected void doComplete(String json) {

		Log.i(" 获取用户信息", json + "***");
		try {
			JSONObject response = new JSONObject(json);

			String nickName = "";
			if (!response.isNull("nickname")) {
				// 昵称
				nickName = response.getString("nickname");
			}
			String figureurl_qq_2 = "";
			if (!response.isNull("figureurl_qq_2")) {
				// QQ头像URL
				figureurl_qq_2 = response.getString("figureurl_qq_2");
			}
			String city = "";
			if (!response.isNull("city")) {
				// 用户自己设置的城市
				city = response.getString("city");
			}
			String province = "";
			if (!response.isNull("province")) {
				// 用户自己设置的省份
				province = response.getString("province");
			}
			String gender = "";
			if (!response.isNull("gender")) {
				// 男为1，其他为2
				if(response.getString("gender").equals("男")){
					gender = "1";
				}else {
					gender = "2";
				}
			}
			
			Log.i(" 获取用户信息nickName", nickName + "***");
			Log.i(" 获取用户信息figureurl_qq_2", figureurl_qq_2 + "***");
			Log.i(" 获取用户信息gender", gender + "***");
			Log.i(" 获取用户信息province", province + "***");
			Log.i(" 获取用户信息city", city + "***");
			Log.i(" 获取用户信息Openid",mAccessToken.getOpenid() + "***");
			
			// Passes mHandler with the openid and profile fields. The handler's code 100 branch
			// treats arg1 == 1 plus a "request_result" string as success.
			GuideViewDoor.userBind(mContext, mHandler, null, mAccessToken.getOpenid(), "6", nickName, figureurl_qq_2,
					gender, province, city);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法 onComplete完成 onError错误 onCancel取消
	 */
	public class BaseUIListener implements IUiListener {

		/**
		 * Casts the SDK response to JSONObject and hands it to doComplete, which subclasses
		 * override to handle the payload.
		 */
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			// 授权结果含有access_token，只记录是否收到
			Log.i("qq用户授权和获取用户信息", (values != null) + "");
		}

		/**
		 * Shows the SDK's own error text, then closes the activity.
		 */
		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, e.errorMessage, Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, "QQ取消操作", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}

/*
 * Runs a sign-in screen. Typed credentials are checked, saved to shared preferences and posted to
 * the server on a background RequestRunnable thread; third-party logins are handed to other
 * activities started for result. Replies come back as Messages on mHandler, and the what code
 * routes them: 1 is the login reply, 83 is password recovery, -83 shows the progress dialog, and
 * other codes only dismiss it. A successful login stores the returned Uid and HxPwd, then starts
 * HXLoginActivity. The static findPassword and userBind helpers take any Context and Handler, so
 * other screens can use the same request path.
 */
package com.beldeza.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.com.qq.TencentQQActivity;
import cn.beldeza.com.wbapi.WBAuthActivity;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.net.RequestRunnable;
import cn.beldeza.takepictrue.TakepicActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;

import com.easemob.chatuidemo.utils.CommonUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideViewDoor extends Activity implements View.OnClickListener{

	/**
	 * Holds the live instance returned by getObj. onCreate sets it and onDestroy clears it.
	 */
	private static GuideViewDoor qlLoginActivity;

	private Context mContext;
	
	/**
	 * One request code is used for every child activity started here, so onActivityResult tells
	 * them apart only by resultCode.
	 */
	public static final int Login_requestCode = 10;
	
	/**
	 * A result code that makes onActivityResult open TakepicActivity.
	 */
	public static final int Login_tackPic_resultCode = 20;
	
	public static final int Login_regBack_resultCode = 21;
	
	/**
	 * In this class this is passed to TakepicActivity as the "from" extra, not returned as a
	 * result code.
	 */
	public static final int Login_reg_resultCode = 22;

	/**
	 * A result code after which this screen finishes itself.
	 */
	public static final int Login_third_resultCode = 23;
	
	/**
	 * initView restores, and loginQL saves, the typed user name and password under these
	 * preference keys.
	 */
	public static final String KEY_user = "userStr";
	
	public static final String KEY_psw = "password";
	
	public static final String KEY_savePsw = "savePsw";
	
	public static final String Token_id_wx = "Token_id_wx";
	public static final String Token_id_wb = "Token_id_wb";
	public static final String Token_id_qq = "Token_id_qq";
	
	/**
	 * 测试使用
	 */
	
	public static String TEST_IMAGE ;
	public static String TEST_IMAGE_URL;
	
	
	private EditText user,psw;
	private TextView login,findPsw,register;
	private ImageView wx,sina,qq;
	
	private IWXAPI wxAPI;
	/**
	 * showInfo creates this lazily and reuses it. It stays null until the first -83 message, which
	 * is why every dismiss checks for null.
	 */
	private ProgressDialog showDialog = null;
	
	private TablerUserList userList;// 查询用户表表
	private TablePhoto photoTable; // 相册

	private boolean progressShow;
	
	private String currentUsername,currentPassword;//记录输入框的用户名、密码
	
	public static GuideViewDoor getObj(){
		return qlLoginActivity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_door);

		qlLoginActivity = this;
		
		mContext = GuideViewDoor.this;
		
		// Each table's initializeInstance runs before its getInstance, and each table is opened
		// before the views are set up.
		TablerUserList.initializeInstance(mContext);
		userList = TablerUserList.getInstance();
		userList.openDatabase();
		
		TablePhoto.initializeInstance(mContext);// 相册表
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
		
		initView();
		initData();
		
	}
	public void initData(){
		// Creates the client that wxLogin uses and registers the app id with it. This runs in
		// onCreate, so it happens before any click.
		wxAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		wxAPI.registerApp("YOUR_WX_APP_ID");
	
	}
	public void initView(){
		user = (EditText)findViewById(R.id.guide_door_user);
		user.setText(SharePreferenceUtil.getString(mContext,KEY_user, ""));
		psw = (EditText)findViewById(R.id.guide_door_psw);
		psw.setText(SharePreferenceUtil.getString(mContext,KEY_psw, ""));
		
		login = (TextView)findViewById(R.id.guide_door_login);
		findPsw = (TextView)findViewById(R.id.guide_door_find_psw);
		register = (TextView)findViewById(R.id.guide_door_new_user);
		
		wx = (ImageView)findViewById(R.id.guide_door_login_wx);
		sina = (ImageView)findViewById(R.id.guide_door_login_sina);
		qq = (ImageView)findViewById(R.id.guide_door_login_qq);
		
		login.setOnClickListener(this);
		findPsw.setOnClickListener(this);
		register.setOnClickListener(this);
		wx.setOnClickListener(this);
		sina.setOnClickListener(this);
		qq.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	public void wxLogin(){
		Log.i("是否安装微信***", wxAPI.isWXAppInstalled()+"");
		// If the client app is not installed, no auth request is sent and only a toast is shown.
		if (wxAPI.isWXAppInstalled()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			wxAPI.sendReq(req);
		} else {
			Toast.makeText(mContext, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}
	public void wbLogin(){
		
		Intent to = new Intent(GuideViewDoor.this,WBAuthActivity.class);
		GuideViewDoor.this.startActivityForResult(to, Login_requestCode);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only while it still points at this instance, so destroying an older
		// instance does not drop a newer one.
		if (qlLoginActivity == this) {
			qlLoginActivity = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause stops the progress dialog from outliving the visible activity.
		// showInfo shows the same instance again on the next -83.
		if(showDialog != null){
			showDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.guide_door_login:
			login();
			break;
		case R.id.guide_door_find_psw:
			findPassword(mContext,mHandler);
			break;
		case R.id.guide_door_new_user:
			Intent toRgt = new Intent(GuideViewDoor.this,Register.class);
			GuideViewDoor.this.startActivityForResult(toRgt, Login_requestCode);
			break;
		case R.id.guide_door_login_qq:
			Intent to = new Intent(mContext, TencentQQActivity.class);
			GuideViewDoor.this.startActivityForResult(to, Login_requestCode);
			break;
		case R.id.guide_door_login_wx:
			wxLogin();
			break;
		case R.id.guide_door_login_sina:
			wbLogin();
			break;
			
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("登录---onActivityResult_---resultCode",resultCode+"返回");
		Log.i("登录---onActivityResult_---requestCode",requestCode+"返回");
		
		// Only results of requests made with Login_requestCode are handled here; all results still
		// reach super.
		if(requestCode == Login_requestCode){
			switch(resultCode){
			case Login_third_resultCode:
				this.finish();
				break;
			case Login_tackPic_resultCode:
					Intent main = new Intent(mContext,TakepicActivity.class);
					main.putExtra("from", Login_reg_resultCode);
					// Reuses Login_requestCode, so TakepicActivity's result also comes back here
					// and goes through the same switch.
					GuideViewDoor.this.startActivityForResult(main, Login_requestCode);
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showInfo() {

		// Built once with outside touches ignored. Back still cancels it, which only clears
		// progressShow and logs.
		if (showDialog == null) {
			showDialog = new ProgressDialog(mContext);
			showDialog.setCanceledOnTouchOutside(false);
			showDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
					Log.i("showInfo:"+mContext.getPackageName(), "对话框取消");
				}
			});
		}
		showDialog.show();
	}
	
	/**
	 * login
	 */
	public void login() {
		
		// The keyboard is hidden first, so it goes away even when a check below returns early.
		PublicUtils.hideSoft(mContext, login);
		
		currentUsername = user.getText().toString().trim();
		currentPassword = psw.getText().toString().trim();

		// The checks run in this order: network, then user name, then password. The first failure
		// shows its toast and no request is made.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Posted rather than called, so the progress dialog is shown through mHandler's -83 case,
		// which first dismisses any dialog already showing.
		mHandler.sendEmptyMessage(-83);
		
		loginQL();
	}
	
	private void loginQL(){
		
		// Credentials are saved before the request, so initView refills them on the next launch
		// even if login fails.
		SharePreferenceUtil.putString(mContext,KEY_user, currentUsername);
		SharePreferenceUtil.putString(mContext, KEY_psw, currentPassword);
		
		String url = "http://api.example/app/api.php?AppId=2&AppKey=YOUR_APP_KEY&Ac=UserLogin";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Uid", currentUsername));
		params.add(new BasicNameValuePair("Pwd", currentPassword));
		// The 1 passed here is the what code that mHandler's case 1 handles, which routes the
		// reply to loginQLResult.
		new Thread(new RequestRunnable(mContext, mHandler, 1, url, params)).start();
	}
	
	private void loginQLResult(Message msg){
		// An arg1 of 1 marks a reply with a body. Any other value is shown as a connection-failure
		// dialog with the same two buttons.
		if(1 == msg.arg1){
			String result = msg.getData().getString("request_result", "");
			// the response carries the chat password, so only its length is logged
			Log.i("登录穷聊结果", String.valueOf(result.length()));
			
			try {
				JSONObject json = new JSONObject(result);
				
				// A Result of 100 counts as success; any other value shows the server's
				// MessageString. A missing key or a malformed body throws JSONException and ends
				// in the toast below.
				if(json.getInt("Result") == 100){

					//登录环信
					json = json.getJSONObject("Data");
					// Uid and HxPwd come from the nested Data object, and both are stored before
					// HXLoginActivity is started.
					String uid = json.getString("Uid");
					String pswStr = json.getString("HxPwd");
					
					SharePreferenceUtil.putString(mContext,"InsertID", uid);
					SharePreferenceUtil.putString(mContext,"KEY_hxpsw", pswStr);
					
					SharePreferenceUtil.putString(mContext, "KEY_psw", psw.getText().toString());
					
					//保存密碼
			        SharePreferenceUtil.putBoolean(mContext,KEY_savePsw, true);
					Intent toLoginHX = new Intent(GuideViewDoor.this,HXLoginActivity.class);
					GuideViewDoor.this.startActivity(toLoginHX);
				}else{
					// Clears the save flag. In the dialog, the retry button empties both fields,
					// while cancel leaves them as typed.
					SharePreferenceUtil.putBoolean(mContext,KEY_savePsw, false);
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage(json.getString("MessageString"))
					.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							user.setText("");
							psw.setText("");
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("连接失败")
			.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
				}
			}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	private Handler mHandler = new Handler(){
		// Runs on the Looper of the thread that built the activity, the main thread, so replies
		// from background threads can show dialogs and toasts.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every case dismisses the progress dialog first. The -83 case then shows it again.
			case 1://登录在穷聊服务器端
				
				if(showDialog != null){
					showDialog.dismiss();
				}
				loginQLResult(msg);
				
				break;
			case 2://登录失败
				
				if(showDialog != null){
					showDialog.dismiss();
				}
				Log.i("登录结果---》", "登录失败：网络异常");
				break;
			// -100 and -2 share the no-network toast.
			case -100:
			case -2:// 没有网络
				
				if(showDialog != null){
					showDialog.dismiss();
				}
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				
				break;
	
			case 0://登录失败
				
				if(showDialog != null){
					showDialog.dismiss();
				}
				Log.i("登录结果---》", "登录失败："+msg.arg1);
				break;
			case -83:// 进度框
				
				if(showDialog != null){
					showDialog.dismiss();
				}
				showInfo();
				
				break;
			case 83:// 找回密码
				
				if(showDialog != null){
					showDialog.dismiss();
				}
				
				// The "{}" default means a missing result still parses. The Result lookup then
				// throws, and only a stack trace is printed, with no dialog.
				String result = msg.getData().getString("request_result", "{}");
				
				try {
					JSONObject json = new JSONObject(result);
					json.getInt("Result");
					
					String messageString = json.getString("MessageString");
					new AlertDialog.Builder(mContext).setTitle("找回密码").setMessage(messageString)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			// Unlisted codes only dismiss the dialog. This includes 100, the code userBind hands
			// to RequestRunnable, when mHandler is the handler passed.
			default:
				if(showDialog != null){
					showDialog.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * Static, so any screen can show this dialog. The given handler needs -83 and 83 cases like
	 * mHandler's to show progress and the reply.
	 */
	public static void findPassword(final Context mContext,final Handler mHandler){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.hongbaoDialog);
		
		SharePreferenceUtil.getString(mContext, "InsertID", "");
		
		View layout = LayoutInflater.from(mContext).inflate(R.layout.find_psw_dalog, null);
		final EditText find = (EditText)layout.findViewById(R.id.find_psw_old);
		
		builder.setTitle("找回密码");
		builder.setView(layout);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String findStr = find.getText().toString().trim();
				// The request starts only for a number that PublicUtils.isPhoneNumberValid
				// accepts. Otherwise an error dialog echoes the input and offers to reopen this
				// dialog.
				if(PublicUtils.isPhoneNumberValid(findStr)){
					mHandler.sendEmptyMessage(-83);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("Mobile", findStr));
					// Unlike loginQL, the action goes in the parameters rather than in the URL.
					// The reply is tagged 83.
					params.add(new BasicNameValuePair("Ac", "GetPswByMobile"));

					String url = "http://api.example/app/api.php";
					new Thread(new RequestRunnable(mContext,mHandler,83,url,params)).start();
				}else{
					new AlertDialog.Builder(mContext).setTitle("找回密码").setMessage(findStr + "手机号格式不正确，请重新输入")
					.setNegativeButton("重新找回", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Calls itself to open a fresh dialog with the same context and
							// handler.
							findPassword(mContext,mHandler);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", null)
					.create().show();
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create()
		.show();
	
	}
	/**
	 * Sends the bind request tagged 100 on a background thread. The Uid pair is left out when uid
	 * is null; every other value is added as given, even when null, with FormType fixed at "0".
	 */
	public static void userBind(Context mContext,Handler mHandler,String uid,String authId,String authType,String UserName,String AvatarUrl,String Sex,String Province,String City){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("Ac", "UserBind"));
		
		if(null != uid){
			params.add(new BasicNameValuePair("Uid", uid));
		}
		params.add(new BasicNameValuePair("AuthType", authType));
		params.add(new BasicNameValuePair("AuthUid", authId));
		params.add(new BasicNameValuePair("UserName", UserName));
		params.add(new BasicNameValuePair("AvatarUrl", AvatarUrl));
		params.add(new BasicNameValuePair("Sex", Sex));
		params.add(new BasicNameValuePair("Province", Province));
		params.add(new BasicNameValuePair("City", City));
		params.add(new BasicNameValuePair("FormType", "0"));
		
		String url = "http://api.example/app/api.php";
		new Thread(new RequestRunnable(mContext,mHandler,100,url,params)).start();
	}
}

/*
 * Runs a Sina Weibo login. It asks the Weibo SDK to authorize, stores the returned token, fetches
 * the user's profile and passes it to the app's own bind request. Control moves through callbacks:
 * AuthListener saves the token and posts message 10 to mHandler, which reloads the token, builds
 * UsersAPI and calls UsersAPI.show. mListener turns that reply into a User and calls wbLogin,
 * which sends the profile through GuideViewDoor.userBind with mHandler and writes it to the local
 * user and photo tables under the Weibo uid. A message 100 with arg1 of 1 carries the server reply
 * to wbLoginqlResult, which rewrites those rows to the server-issued uid and opens
 * HXLoginActivity. Most failure paths show a toast and finish the activity.
 */
package cn.beldeza.com.wbapi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.beldeza.login.GuideViewDoor;
import com.beldeza.login.HXLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WBAuthActivity extends Activity {
	private AuthInfo mAuthInfo;
    private Context mContext;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    
    private TablePhoto photoTable;
    private TablerUserList userList;
    
    // 用户信息接口
    private UsersAPI mUsersAPI;
    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        // Parses the JSON profile returned by UsersAPI.show into a User. Only a non-empty response
        // is handled, and a response that User.parse cannot read is shown raw in a toast.
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.i("微博 用户信息回调接口", response);
                User user = User.parse(response);
                if (user != null) {
                    wbLogin(user);
                    Log.i("获取User信息成功",user.screen_name);
                } else {
                    Toast.makeText(WBAuthActivity.this, 
                            response, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            finish();
            Toast.makeText(WBAuthActivity.this, 
                    "微博 OpenAPI 回调接口" + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mContext = this;
		// The user and photo tables are opened here, before authorization starts, because wbLogin
		// and wbLoginqlResult write to them from later callbacks.
		TablerUserList.initializeInstance(mContext);
        userList = TablerUserList.getInstance();
        userList.openDatabase();
       
        TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
        
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", 
         		"http://www.sina.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        
        // The SsoHandler is kept in a field so onActivityResult can hand the Weibo client's result
        // back to it; authorize reports through AuthListener.
        mSsoHandler = new SsoHandler(WBAuthActivity.this, mAuthInfo);
        if (mAccessToken == null) {
        	mSsoHandler.authorize(new AuthListener());
        }else {
    		getUserInfo();
    	}
	}
	public void initView(){
		// requestWindowFeature has to run before setContentView, which is why it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.BOTTOM | Gravity.LEFT); 
		layout.setBackgroundDrawable(null);
		setContentView(R.layout.hx_login);
	}
	/**
     * 与 Weibo 认证授权页面的回调，交给 SsoHandler 处理。
     * 
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the SSO round trip through the Weibo client never reaches
        // AuthListener.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * 工具方法，初始化用户数据
     */
    public void initUserInfo() {
        // 从 SharedPreferences 中读取已保存的 AccessToken
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        // The token read just above is the one AuthListener wrote before posting message 10, so
        // the API client uses the fresh login.
        mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
    }
    
    /**
     * 工具方法，获取用户数据
     */
    public void getUserInfo() {
    	// The token's uid must be a decimal string, or Long.parseLong throws
    	// NumberFormatException. The reply arrives in mListener.
    	long uid = Long.parseLong(mAccessToken.getUid());
        mUsersAPI.show(uid, mListener);
    }
    
    public class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            
            mAccessToken.getPhoneNum();
            
            // The token is saved before message 10 is posted because the handler's initUserInfo
            // reads it back from storage rather than from this field.
            if (mAccessToken.isSessionValid()) {
                updateTokenView(false);

                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, mAccessToken);
                Toast.makeText(WBAuthActivity.this, 
                        "授权成功", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(10);
            } else {
                // On an invalid session the Bundle may carry a code value, which is appended to
                // the failure toast when present.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(WBAuthActivity.this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(WBAuthActivity.this, 
                    "取消授权", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WBAuthActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 10 is posted within this class; the other codes arrive from
			// GuideViewDoor.userBind, which receives this handler. Code -100 shows a toast but
			// leaves the activity open.
			switch (msg.what) {
			case 100:
				// When arg1 equals 1, the body under request_result is parsed; any other arg1 is
				// treated as a failed login.
				if(msg.arg1 == 1){
					String result = msg.getData().getString("request_result");
					wbLoginqlResult(result);
				}else{
					Toast.makeText(mContext, "微博登陆失败", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				
				break;
			case -2:
				Toast.makeText(mContext, "微博登陆失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 10:
				initUserInfo();
				getUserInfo();
				break;
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	 /**
		 * 微博登录接口
		 */
		public void wbLoginqlResult(String result){
			try {
				JSONObject jsonSina = new JSONObject(result);
				// Result 100 is the success branch. A missing Result, Data, Uid or MessageString
				// key throws JSONException and lands in the catch below.
				if (jsonSina.getInt("Result") == 100) {
					// 登陆成功
					JSONObject object = jsonSina.getJSONObject("Data");
					String qlsinauid = object.getString("Uid");
					Log.i("uid--->", qlsinauid);
					SharePreferenceUtil.putString(mContext, "InsertID", qlsinauid);
					
					//第1次的密码，保存到本地
					if(!object.isNull("HxPwd")){
						String pswStr = object.getString("HxPwd");
						SharePreferenceUtil.putString(mContext,"KEY_hxpsw",pswStr);
					}
					
					ContentValues values = new ContentValues();
					ContentValues valuesPhoto = new ContentValues();
					values.put("Uid", qlsinauid);
					valuesPhoto.put("uid", qlsinauid);
					
					// wbLogin inserted these rows under the Weibo uid; the updates below rewrite
					// them to the uid issued by the server.
					String weiboUid = mAccessToken.getUid();
					if (weiboUid != null) {
						userList.updataUid(weiboUid, values);
					}
					photoTable.updataUid(weiboUid, valuesPhoto);
					Intent toUser = new Intent(mContext,HXLoginActivity.class);
					startActivity(toUser);
					finish();

				} else {
					//登陆失败
					SharePreferenceUtil.putBoolean(mContext, "savePsw", false);
					String str = jsonSina.getString("MessageString");
					Toast.makeText(mContext, "微博登录登陆失败："+str, Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
				Toast.makeText(mContext, "登陆失败", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			
		}
		
		/********
		 * 新浪微博登录
		 * @param user
		 * 
		 */
		public void wbLogin(User user){
			if(user == null){
				Toast.makeText(mContext, "微博登陆失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			String nickname = user.screen_name;
			String sex = user.gender;
			// Any gender value other than m, including null, maps to 2.
			if("m".equals(sex)){//值为m
				sex = "1";
			} else {//值为f
				sex = "2";
			}
			String location = user.location;
			String []loc = null;
			String province = "";
			String city = "";
			// Only a two-part, space-separated location is split. For example, "A B" gives
			// province A and city B, while "A" or "A B C" leaves both empty.
			loc = location.split(" ");
			if(loc.length == 2){
				province = loc[0];
				city = loc[1];
			}
			String headimgurl = user.profile_image_url;
			String  idstr = mAccessToken.getUid();
			
			Log.i("新浪登录****新浪uid", idstr+"***");
			Log.i("新浪登录****nickname", nickname+"");
			Log.i("新浪登录****sex", sex+"");
			Log.i("新浪登录****province",province+"");
			Log.i("新浪登录****city", city+"");
			Log.i("新浪登录****headimgurl", headimgurl+"***");
			Log.i("新浪登录****user.avatar_hd", user.avatar_hd+"***");
			Log.i("新浪登录****user.avatar_large", user.avatar_large+"***");
			Log.i("新浪登录****user.profile_url", user.profile_url+"***");
			Log.i("新浪登录****user.url", user.url+"***");
			
			//请求登录接口
			GuideViewDoor.userBind(mContext,
					mHandler, null, idstr, "7",
					nickname, headimgurl, sex, province, city);
			
			//微博
			ContentValues values = new ContentValues();
			ContentValues valuesPhoto = new ContentValues();
			values.put("Uid", idstr);
			valuesPhoto.put("uid", idstr);
			//用户头像 type字段
			valuesPhoto.put("type", "1");
			
			values.put("Username", nickname);
			values.put("UserImg", headimgurl);
			valuesPhoto.put("url", headimgurl);
			values.put("City", city);
			values.put("Province", province);
			values.put("Sex", sex);
			// The local rows are written right after userBind is started, without waiting for its
			// reply on mHandler.
			userList.insertUid(idstr,values);
			photoTable.saveImg(headimgurl,"1", idstr, valuesPhoto);
			
		}
		
		/**
	     * 显示当前 Token 信息。
	     * 
	     * @param hasExisted 配置文件中是否已存在 token 信息并且合法
	     */
	    private void updateTokenView(boolean hasExisted) {
	        // The expiry time in milliseconds is rendered as yyyy/MM/dd HH:mm:ss, with the token
	        // masked as ***. The only call passes false, so the still-valid prefix is never added.
	        String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
	                new java.util.Date(mAccessToken.getExpiresTime()));
	        String format = "Token：%1$s \n有效期：%2$s";
	        // Token 本身不写入日志
	        Log.i("微博token",String.format(format, "***", date));
	        String message = String.format(format, "***", date);
	        if (hasExisted) {
	            message = "Token 仍在有效期内，无需再次登录。" + "\n" + message;
	        }
	        Log.i("微博token",message);
	    }
}

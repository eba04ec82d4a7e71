/*
 * Shares a web page to Weibo through the Weibo client. onCreate reads the uid, url and imgurl
 * extras, opens the photo table and registers the app with the share API, and onResume starts a
 * webpage-only share. sendMessage picks the multi-message request when the installed client
 * reports API level 10351 or higher and the single-message request otherwise; when the client
 * cannot take the API, it shows a toast and closes. Both send paths finish the activity right
 * after sendRequest. The shared image and thumbnail come from IncomeMoneyFragment.getBitmapImg,
 * using the uid and the photo table.
 */
package cn.beldeza.com.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.index.IncomeMoneyFragment;
import cn.jallerio.data.TablePhoto;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
	/** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    private Context mContext;
    private String uid,url,imgurl;
    
    /** 授权认证所需的信息 */
    private  AuthInfo authInfo;
    
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private  Oauth2AccessToken mAccessToken;
    private TablePhoto photoTable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hx_login);
		mContext = this;
		// getStringExtra gives null for an omitted extra. url becomes the page's actionUrl and uid
		// selects the bitmap.
		uid = this.getIntent().getStringExtra("uid");
		url = this.getIntent().getStringExtra("url");
		imgurl = this.getIntent().getStringExtra("imgurl");
		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
		
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		// 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
       
        // When the activity is recreated, its intent is checked for a share result from the Weibo
        // client; results that arrive while it is running come through onNewIntent.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
      	/** 设置认证代码 */
        authInfo =  new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"); 
        
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume and sends only the webpage object, with no text or image.
		sendMessage(false, false, true);
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent,this);
	}
    /**
    * @see {@link #onResponse} 用来接收微客户端博分享的回调。
    */
   	@Override
   	public void onResponse(BaseResponse baseResp) {
		int errCode = baseResp.errCode;
   	}
			
    private void restartApplication() {
    }
    /**
     * 发送微博消息。
     * @param hasText      分享图片信息时是否包含文本
     * @param hasImage     分享图片信息时是否包含图片
     * @param hasWebpage   分享图片信息时是否包含网页
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// For example, a client reporting 10350 takes the single-message path, so only one
			// object is sent.
			if (supportApi >= 10351) {
				sendMultiMessage(hasText, hasImage, hasWebpage);
			} else {
				sendSingleMessage(hasText, hasImage, hasWebpage);
			}
		} else {
			Toast.makeText(this, "安装新浪微博客户端", Toast.LENGTH_SHORT).show();
			finish();
		}
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMessage}
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {
    	
    	// 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj(uid,imgurl);
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj(url,uid,imgurl);
        }
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest((Activity)mContext,request);
        
        // finish runs right after sendRequest, so the activity does not wait for the share result.
        finish();
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     * @param hasText      分享的内容是否有文本
     * @param hasImage     分享的内容是否有图片
     * @param hasWebpage   分享的内容是否有网页
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // WeiboMessage holds one mediaObject, so each later flag overwrites the earlier one:
        // webpage beats image, which beats text. For example, (true, true, false) sends the image
        // only.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj(uid,imgurl);
        }
        if(hasWebpage){
        	weiboMessage.mediaObject = getWebpageObj(url,uid,imgurl); 
        }
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
        finish();
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "扫一扫马上注册安装吧";
        return textObject;
    }
    
    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(String uid,String imgurl) {
        ImageObject imageObject = new ImageObject();
        // If getBitmapImg returns null, the ImageObject is returned with no image set.
        Bitmap bm = IncomeMoneyFragment.getBitmapImg(uid, photoTable);
        
        if(bm != null){
        	imageObject.setImageObject(bm);
        }
        return imageObject;
    }
    
    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String url,String uid,String imgurl){
    	WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID is generated on each call, so every share carries a new identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "穷聊是一个买卖时间的平台";
		mediaObject.description = "扫一扫马上注册安装吧";
		// The same uid-based bitmap as in getImageObj serves as the thumbnail and is skipped when
		// null.
		Bitmap bm = IncomeMoneyFragment.getBitmapImg(uid, photoTable);
        if(bm != null){
        	mediaObject.setThumbImage(bm);
        }
		// actionUrl is the url extra passed to this activity.
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "穷聊是一个买卖时间的平台";
		return mediaObject;
    }
}

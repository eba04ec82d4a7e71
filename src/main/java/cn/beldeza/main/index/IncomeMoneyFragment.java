/*
 * Shows the user's promotion page: a QR code image for their promotion link, the link itself as
 * tappable text, and server-side counts of the people they referred and what they earned. The user
 * id is read in onCreate and goes into the image URL, the link and the request parameters, so
 * onCreate must run before onCreateView builds the view. The QR image is taken from the TablePhoto
 * cache and downloaded by MYImgTask only when absent. Statistics are fetched on a worker thread
 * and reach mHandler as message 63, which fills info1. Static helpers share the link or a bundled
 * picture to QQ or WeChat, using the cached QR bitmap as thumbnail.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.net.MYImgTask;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is cast to IBtnCallListener on attach, and the back and service buttons
 * navigate only through that listener.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class IncomeMoneyFragment extends Fragment {
	private ImageView back,sendService,ewm,share;
	private TextView info1,info2;
	private FragmentManager fm;
	private Bundle data;
	/**
	 * Code handed back to the host by the back button, taken from the "backfrom" argument with 1
	 * as default.
	 */
	private int backCase;
	private IBtnCallListener ibtnCallListener;
	private TablePhoto photoTable;
	Dialog mDialog;
	OptionListDialog mOptionListDialog;
	
	private Context mContext;
	private  String uid;
	
	/**
	 * When the system recreates the fragment through the no-argument constructor, fm stays null
	 * and onCreate falls back to the activity's support manager.
	 */
	public IncomeMoneyFragment(FragmentManager fm) {
        this.fm=fm;
        
    }
	public IncomeMoneyFragment() {
	}
	public static IncomeMoneyFragment newInstance(FragmentManager fm,  
			Bundle args) {
		IncomeMoneyFragment f = new IncomeMoneyFragment(fm);
		f.setArguments(args);
		return f;
	}
	public void onAttach(Activity activity) { 
		try{
			// If the activity does not implement the interface, the exception is printed and the
			// listener field stays null.
			ibtnCallListener = (IBtnCallListener) activity;
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		super.onAttach(activity); 
	} 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取上下文环境
		mContext=getActivity();
		data = getArguments();
		backCase = getArguments().getInt("backfrom",1);
		if (fm == null) {
			fm = getActivity().getSupportFragmentManager();
		} 
		// An empty string is used when no "InsertID" was stored, and it then goes unchanged into
		// the URLs and request.
		uid=SharePreferenceUtil.getString(getActivity(),"InsertID","");
		//对象化数据库
		TablePhoto.initializeInstance(mContext);
        photoTable=TablePhoto.getInstance(); 
        photoTable.openDatabase();
	}
	/**
	 * Re-reads the back code and reloads the counts only; the QR image and link text are not
	 * rebuilt.
	 */
	public void refreshData(Bundle data){
		 this.data =data;
		 backCase = data.getInt("backfrom",1);
		 getTuiguangData();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_wnzq, container, false);
		back= (ImageView) view.findViewById(R.id.my_wnzq_back);
		sendService = (ImageView) view.findViewById(R.id.my_wnzq_sendservice);
		share = (ImageView) view.findViewById(R.id.my_wnzq_search);
		info1 = (TextView) view.findViewById(R.id.my_wnzq_info);
		info2= (TextView) view.findViewById(R.id.my_wnzq_info2);
		ewm= (ImageView) view.findViewById(R.id.my_wnzq_imageView1);
		initView();
		return view;
	}
	
	private void initView() {
		// This exact string is also the cache key in the photo table, so getBitmapImg must build
		// the same text to find the stored image.
		String urlImg="http://www.promo-host.example/app/qrcode.php?url=http://www.promo-host.example/app/promote.php?p="+uid+"&size=8";
		Log.i("myFragment---urlImg",urlImg+"***");
		if(urlImg.length()>4){
			Cursor cur= photoTable.qurey("url = \""+urlImg+"\"");
			// Only the first matching row is used.
			if(cur.moveToFirst()){
				byte[] in = cur.getBlob(cur.getColumnIndex("img"));
			    // A row whose blob is null is handled like a missing row and triggers a fresh
			    // download.
			    if(in!=null){
		    	    Bitmap bmpout = BitmapFactory.decodeByteArray(in,0,in.length);
		    	    ewm.setImageBitmap(bmpout);
			    }else{
				    // The task is given the table and the image view, so loading the picture is
				    // left to it.
				    new MYImgTask(mContext, photoTable,urlImg ,"","3",ewm).execute();
			    }
			 }else{
				 new MYImgTask(mContext, photoTable,urlImg ,"","3",ewm).execute();
			 }
			// Closed on every branch after the blob has been read or the download started.
			cur.close();
		}
		info2.setText("http://www.promo-host.example/app/promote.php?p="+uid);
		// Autolinking turns the promotion URL into a tappable link, and the movement method makes
		// taps on it register.
		info2.setAutoLinkMask(Linkify.ALL);
		info2.setMovementMethod(LinkMovementMethod. getInstance());
		//事件委托
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(backCase,null);
			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built once and reused on later taps.
				getDialog(v).show();
			}
		});
		sendService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Opens host screen 9, passing position 0 and backfrom 1 so that screen knows
				// where to return.
				Bundle data = new Bundle();
				data.putInt("initPosition", 0);
				data.putInt("backfrom", 1);
				ibtnCallListener.transferMsg(9,data );
			}
		});
		// Called last, once views and listeners exist, so a fast reply can write into info1.
		getTuiguangData();
	}
	/**
	 * Reads only the cache and never downloads, so it returns null when the QR image for this uid
	 * was never stored or its blob is null.
	 */
	public static Bitmap getBitmapImg(String uid,TablePhoto photoTable){
		Bitmap bmpout=null;
		String urlImg="http://www.promo-host.example/app/qrcode.php?url=http://www.promo-host.example/app/promote.php?p="+uid+"&size=8";
		Log.i("myFragment---urlImg",urlImg+"***");
		if(urlImg.length()>4){
			Cursor cur= photoTable.qurey("url = \""+urlImg+"\"");
			if(cur.moveToFirst()){
				byte[] in = cur.getBlob(cur.getColumnIndex("img"));
			    if(in!=null){
		    	     bmpout = BitmapFactory.decodeByteArray(in,0,in.length);
		    	    
			    }			}
			cur.close();
}
		return bmpout;
	}
	/**
	 * Built while the fragment is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case -100://提醒用户没网络
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			case 63://推广统计结果
				try {
					// A missing result defaults to "{}", which has no "Data" key, so the text is
					// left as it was.
					JSONObject json = new JSONObject(msg.getData().getString("request_result", "{}"));
			        // isNull is true both for an absent key and for an explicit JSON null.
			        if(!json.isNull("Data")) { 
						JSONObject data=json.getJSONObject("Data");
						// getString throws JSONException if any of these keys is missing, and the
						// catch below then skips the whole update.
						String promotioncounts= data.getString("promotioncounts");
						String validcounts=data.getString("validcounts");
						String vipcounts=data.getString("vipcounts");
						String usersettlecounts=data.getString("usersettlecounts");
						String secpromotioncounts=data.getString("secpromotioncounts");
						String secvalidcounts=data.getString("secvalidcounts");
						String secvipcounts=data.getString("secvipcounts");
						String secusersettlecounts=data.getString("secusersettlecounts");
						String totalmoney=data.getString("totalmoney");
						String totalpoints=data.getString("totalpoints");
						// Builds three blocks, own referrals, second-level referrals and settled
						// totals, each followed by a blank line.
						StringBuffer buf = new StringBuffer();
						buf.append("\r\n");
						buf.append("我的推广统计").append("\r\n").append("注册:").append(promotioncounts).
		                 append(" 人，有效会员：").append(validcounts).append("人，").
		                append("\r\n").append("升级VIP：").append(vipcounts).append("人，").
		                append("已结算：").append(usersettlecounts).append("人").append("\r\n\r\n");
						buf.append("下级推广统计").append("\r\n"). append("注册:").append(secpromotioncounts).append(" 人，有效会员：").
		                 append(secvalidcounts).append("人，").
		                 append("\r\n").append("升级VIP：").append(secvipcounts).append("人，").
		                 append("已结算：").append(secusersettlecounts).append("人").append("\r\n\r\n");
						buf.append("推广收入合计").append("\r\n").append("结算金币合计：").append(totalmoney).append("个，").
		                append("\r\n").append("结算积分合计：").append(totalpoints).append("分").append("\r\n\r\n");
						info1.setText(buf);
			         }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	public void onStart() {
		super.onStart();
	}
	private Dialog getDialog(View share){
		if(mDialog==null){
            // The keyboard is hidden only on the first build, before the dialog is created with
            // info2 as its anchor.
            InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(info2.getWindowToken(), 0);
            mOptionListDialog=new OptionListDialog();
            mDialog= mOptionListDialog.createDialog(mContext, info2);
		}
		return mDialog;
	}
	public final static String SHARE_title="穷聊是一个买卖时间的平台";
	public final static String SHARE_msg="扫一扫马上注册安装吧";
	/**
	 * mContext must be an Activity because shareToQQ receives it cast to one; a plain context
	 * throws ClassCastException.
	 */
	public static void share(Context mContext,String url,String imgUrl){
		Bundle bundle = new Bundle();
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		bundle.putString( QQShare.SHARE_TO_QQ_TARGET_URL, url);
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_title);
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,SHARE_msg);
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mTencent.shareToQQ((Activity) mContext, bundle, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				
				// The response is cast to JSONObject and only logged.
				doComplete((JSONObject)response);
			}

			@Override
			public void onError(UiError error) {
				Toast.makeText(mContext,error.errorMessage ,Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onCancel() {
				Toast.makeText(mContext,"取消操作" ,Toast.LENGTH_SHORT).show();
				
			}
			protected void doComplete(JSONObject values) {
				Log.i("qq用户授权和获取用户信息", values.toString()+"");

			}
		});
	}
	public static IWXAPI initWeixinShare(Context context) {
	    // A new API object is created and registered on every call, so each share helper can be
	    // called on its own.
	    IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
	    wxApi.registerApp("YOUR_WECHAT_APP_ID");
	    return wxApi;             }
	/**
	 * flag 0 sends to a chat session and any other value to the timeline, for example 1 selects
	 * the timeline.
	 */
	public static void wechatShare(int flag,Context mContext,String url,String uid,TablePhoto photoTable) {
        IWXAPI wxApi=initWeixinShare(mContext);
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = SHARE_title;
        msg.description = SHARE_msg;
        
        // May be null when the QR image is not cached yet.
        Bitmap thumb= getBitmapImg(uid,photoTable);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg; 	//WXSceneSession表微信聊天界面；WXSceneTimeline微信朋友圈
        req.scene =flag==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline; 
        wxApi.sendReq(req);  
// The flag is written right after sendReq, whatever the outcome of the share.
SharePreferenceUtil.putBoolean(mContext, "wechatShare", true);
	}
    public static void sharePicture(int shareType,Context mContext){
    	IWXAPI wxApi=initWeixinShare(mContext);
        // Shares a picture bundled with the app rather than the per-user QR code.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wnzq_ewm);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
         bmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Same rule as wechatShare: 0 means chat session, any other value means timeline.
        req.scene = shareType==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req); 
    }
	/**
     * 将图片转换成二进制数组
     */
    public byte[] Bitmap2Bytes(Bitmap bm){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality argument of 100 has no effect.
    	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	return baos.toByteArray(); 
    }
	/**
	 * Asks the server for this user's promotion statistics with the action "Tuiguang".
	 */
	public void getTuiguangData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "Tuiguang"));
		params.add(new BasicNameValuePair("Uid", uid));
		String url="http://www.promo-host.example/app/api.php";
		// RequestRunnable receives mHandler and the code 63, the same code that handleMessage
		// turns into the statistics text.
		new Thread(new RequestRunnable(mContext, mHandler, 63, url, params)).start();
	}
}

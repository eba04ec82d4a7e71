/*
 * Builds the profile screen for the user whose id is stored under "InsertID". The screen's header
 * is filled from locally cached database rows. Its menu rows turn clicks into numbered navigation
 * requests for the hosting activity. onCreateView opens the user and photo tables, fills the
 * header through initData, wires every row to one shared click listener, then asks the activity to
 * refresh the user's data. The reply arrives on mHandler with what code 3; it is parsed, and
 * initData then redraws the header from the tables.
 */
package cn.beldeza.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.net.MYImgTask;
import cn.beldeza.takepictrue.TakepicActivity;
import cn.jallerio.data.FinalData;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

import com.beldeza.myview.RoundImageView;

public class MyFragment extends Fragment{
	private FragmentManager fm;
	private Context context;
	private String myUid;
	private LinearLayout info,vip,member,user,mail,hxInfo,gift,attention,mate,photo,auth,log,setting,help;
	private IBtnCallListener ibtnCallListener;
	private ImageView back;
	private RoundImageView img; //头像
	private TextView name,details,hits;
	private TablePhoto photoTable;
	private TablerUserList userTable;
	/**
	 * Keeps the given manager and stores index in the arguments under "index". Because these
	 * arguments survive re-creation while fm does not, onCreate has to be able to recover fm on
	 * its own.
	 */
	public static MyFragment newInstance(FragmentManager fm, int index) {
		MyFragment f = new MyFragment(fm);
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
	/**
	 * Needed so the framework can re-create the fragment. In that case fm stays null until
	 * onCreate fills it from the activity.
	 */
	public MyFragment(){
		
	}
	public MyFragment(FragmentManager fm){
		this.fm=fm;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// If the activity does not implement IBtnCallListener, the cast failure is only
			// printed and ibtnCallListener stays null.
			ibtnCallListener=(IBtnCallListener)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers the no-arg construction path, where no manager was passed in.
		if(fm==null){
			fm=getActivity().getSupportFragmentManager();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=null;
		// With a null container the method returns null, and none of the tables, views or
		// listeners are set up.
		if (container != null){
			context=getActivity();
			FinalData.clear(context);
			myUid=SharePreferenceUtil.getString(context, "InsertID", null);
			// Both tables must be opened before initData runs, because it queries them. The header
			// views must also be looked up first, because initData writes into them.
			TablerUserList.initializeInstance(context);
			userTable=TablerUserList.getInstance();
			userTable.openDatabase();
			TablePhoto.initializeInstance(context);
			photoTable=TablePhoto.getInstance();
			photoTable.openDatabase();
			view=inflater.inflate(R.layout.fragment_my, container, false);
			PublicUtils.hideSoft(context, view);
			back=(ImageView)view.findViewById(R.id.grid_item_back);
			name=(TextView)view.findViewById(R.id.my_name);
			img=(RoundImageView)view.findViewById(R.id.my_head);
			details=(TextView)view.findViewById(R.id.my_sex_age_address);
			hits=(TextView)view.findViewById(R.id.my_moods);
			initData();
			// initLay assigns the row fields, so it must run before the setOnClickListener calls
			// below; otherwise they would dereference null.
			initLay(view);
			back.setOnClickListener(listener);
			img.setOnClickListener(listener);
			info.setOnClickListener(listener);
			vip.setOnClickListener(listener);
			member.setOnClickListener(listener);
			user.setOnClickListener(listener);
			mail.setOnClickListener(listener);
			hxInfo.setOnClickListener(listener);
			gift.setOnClickListener(listener);
			attention.setOnClickListener(listener);
			mate.setOnClickListener(listener);
			photo.setOnClickListener(listener);
			auth.setOnClickListener(listener);
			log.setOnClickListener(listener);
			setting.setOnClickListener(listener);
			help.setOnClickListener(listener);
			// Done last, so that mHandler can safely call initData once the reply arrives.
			refreshData();
		}
		return view;
	}
	/**
	 * Every row inflates the same item layout, which contains my_f_item_img and my_f_item_name.
	 * Each lookup is therefore scoped to its row; searching the whole view would return only the
	 * first row's children. Each row then gets its own icon and label.
	 */
	private void initLay(View view) {
		info=(LinearLayout)view.findViewById(R.id.my_ll_info);
		ImageView infoImg=(ImageView)info.findViewById(R.id.my_f_item_img);
		infoImg.setImageResource(R.drawable.my_info);
		TextView infoText=(TextView)info.findViewById(R.id.my_f_item_name);
		infoText.setText(getResources().getString(R.string.my_info));
		
		vip=(LinearLayout)view.findViewById(R.id.my_ll_vip);
		ImageView vipImg=(ImageView)vip.findViewById(R.id.my_f_item_img);
		vipImg.setImageResource(R.drawable.my_vip);
		TextView vipText=(TextView)vip.findViewById(R.id.my_f_item_name);
		vipText.setText(getResources().getString(R.string.my_vip));
		
		member=(LinearLayout)view.findViewById(R.id.my_ll_member);
		ImageView memberImg=(ImageView)member.findViewById(R.id.my_f_item_img);
		memberImg.setImageResource(R.drawable.my_member);
		TextView memberText=(TextView)member.findViewById(R.id.my_f_item_name);
		memberText.setText(getResources().getString(R.string.my_member));
		
		user=(LinearLayout)view.findViewById(R.id.my_ll_user);
		ImageView userImg=(ImageView)user.findViewById(R.id.my_f_item_img);
		userImg.setImageResource(R.drawable.my_user);
		TextView userText=(TextView)user.findViewById(R.id.my_f_item_name);
		userText.setText(getResources().getString(R.string.my_user));
		
		mail=(LinearLayout)view.findViewById(R.id.my_ll_mail);
		ImageView mailImg=(ImageView)mail.findViewById(R.id.my_f_item_img);
		mailImg.setImageResource(R.drawable.my_mail);
		TextView mailText=(TextView)mail.findViewById(R.id.my_f_item_name);
		mailText.setText(getResources().getString(R.string.my_mail));
		
		hxInfo=(LinearLayout)view.findViewById(R.id.my_ll_hx);
		ImageView hxInfoImg=(ImageView)hxInfo.findViewById(R.id.my_f_item_img);
		hxInfoImg.setImageResource(R.drawable.my_mail);
		TextView hxInfoText=(TextView)hxInfo.findViewById(R.id.my_f_item_name);
		hxInfoText.setText(getResources().getString(R.string.my_hx));
		
		gift=(LinearLayout)view.findViewById(R.id.my_ll_gift);
		ImageView giftImg=(ImageView)gift.findViewById(R.id.my_f_item_img);
		giftImg.setImageResource(R.drawable.my_gift);
		TextView giftText=(TextView)gift.findViewById(R.id.my_f_item_name);
		giftText.setText(getResources().getString(R.string.my_gift));
		
		attention=(LinearLayout)view.findViewById(R.id.my_ll_attention);
		ImageView attentionImg=(ImageView)attention.findViewById(R.id.my_f_item_img);
		attentionImg.setImageResource(R.drawable.my_attention);
		TextView attentionText=(TextView)attention.findViewById(R.id.my_f_item_name);
		attentionText.setText(getResources().getString(R.string.my_attention));
		
		mate=(LinearLayout)view.findViewById(R.id.my_ll_mate);
		ImageView mateImg=(ImageView)mate.findViewById(R.id.my_f_item_img);
		mateImg.setImageResource(R.drawable.my_mate);
		TextView mateText=(TextView)mate.findViewById(R.id.my_f_item_name);
		mateText.setText(getResources().getString(R.string.my_mate));
		
		photo=(LinearLayout)view.findViewById(R.id.my_ll_photo);
		ImageView photoImg=(ImageView)photo.findViewById(R.id.my_f_item_img);
		photoImg.setImageResource(R.drawable.my_photo);
		TextView photoText=(TextView)photo.findViewById(R.id.my_f_item_name);
		photoText.setText(getResources().getString(R.string.my_photo));
		
		auth=(LinearLayout)view.findViewById(R.id.my_ll_auth);
		ImageView authImg=(ImageView)auth.findViewById(R.id.my_f_item_img);
		authImg.setImageResource(R.drawable.my_auth);
		TextView authText=(TextView)auth.findViewById(R.id.my_f_item_name);
		authText.setText(getResources().getString(R.string.my_auth));
		
		log=(LinearLayout)view.findViewById(R.id.my_ll_log);
		ImageView logImg=(ImageView)log.findViewById(R.id.my_f_item_img);
		logImg.setImageResource(R.drawable.my_log);
		TextView logText=(TextView)log.findViewById(R.id.my_f_item_name);
		logText.setText(getResources().getString(R.string.my_log));
		
		setting=(LinearLayout)view.findViewById(R.id.my_ll_setting);
		ImageView settingImg=(ImageView)setting.findViewById(R.id.my_f_item_img);
		settingImg.setImageResource(R.drawable.my_setting_f);
		TextView settingText=(TextView)setting.findViewById(R.id.my_f_item_name);
		settingText.setText(getResources().getString(R.string.my_setting));
		
		help=(LinearLayout)view.findViewById(R.id.my_ll_help);
		ImageView helpImg=(ImageView)help.findViewById(R.id.my_f_item_img);
		helpImg.setImageResource(R.drawable.my_help);
		TextView helpText=(TextView)help.findViewById(R.id.my_f_item_name);
		helpText.setText(getResources().getString(R.string.my_help));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/*刷新数据请求*/
	public void refreshData(){
		// Passes 3 as the message code, and mHandler acts only on what == 3.
		APPMainActivity.refreshUidData(context, mHandler, myUid, 3);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click starts from a bundle with backfrom = 3, which names this screen as the
			// origin. The first argument of transferMsg selects the destination. For example, the
			// gift row sends 5, and MyGift's back button returns with transferMsg(3) and backfrom
			// set to 5.
			fm.beginTransaction();
			Bundle data=new Bundle();
			data.putInt("backfrom", 3);
			switch (v.getId()) {
			case R.id.grid_item_back:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(1, data);
				break;
			case R.id.my_head:
				// Opens the picture screen with from = 3, under request code 301.
				Intent img=new Intent(context, TakepicActivity.class);
				img.putExtra("from", 3);
				startActivityForResult(img, 301);
				break;
			case R.id.my_ll_info:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(7, data);
				break;
			case R.id.my_ll_vip:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(8, data);
				break;
			case R.id.my_ll_member:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(9, data);
				break;
			case R.id.my_ll_user:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(10, data);
				// Counts clicks on this row: a stored value of 0 becomes 1 on the first click, and
				// the counter grows by one on each later click.
				int isFirst=SharePreferenceUtil.getInt(context, "First_chongzhi", 0);
				SharePreferenceUtil.putInt(context, "First_chongzhi", isFirst+1);
				break;
			case R.id.my_ll_mail:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(4, data);
				break;
			case R.id.my_ll_hx:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(34, data);
				break;
			case R.id.my_ll_gift:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(5, data);
				break;
			case R.id.my_ll_attention:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(11, data);
				break;
			case R.id.my_ll_mate:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(12, data);
				break;
			case R.id.my_ll_photo:
				// This row alone sends initPosition -1, and the log row below alone sends 1
				// together with the uid. All other rows send 0.
				data.putInt("initPosition", -1);
				ibtnCallListener.transferMsg(13, data);
				break;
			case R.id.my_ll_auth:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(14, data);
				break;
			case R.id.my_ll_log:
				data.putInt("initPosition", 1);
				data.putString("uid", myUid);
				ibtnCallListener.transferMsg(15, data);
				break;
			case R.id.my_ll_setting:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(16, data);
				break;
			case R.id.my_ll_help:
				data.putInt("initPosition", 0);
				ibtnCallListener.transferMsg(17, data);
				break;
			default:
				break;
			}
		}
	};
	/*处理活动的消息*/
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				String result = msg.getData().getString("request_result");
				if (result != null){
					try{
						// The result is parsed under type "my", the same type that initData
						// filters on, and then initData reads the table again.
						new UserListDateParser().parse(context, "my", result);
						initData();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fills the header from the first user row of type "my" with this uid, and leaves the views
	 * unchanged if there is no such row. The cursor is closed whether or not a row was found.
	 */
	public void initData(){
		String select="type = \"my\" and Uid = "+myUid;
		Cursor userCur=userTable.qurey(select);
		Log.i("my---uid", myUid);
		if(userCur.moveToFirst()){
			// Appending "" turns a null column into the text "null". The checks below depend on
			// this.
			String time=userCur.getString(userCur.getColumnIndex("RegTime"))+"";
			Log.i("*****RegTime", time+"****");
			name.setText(userCur.getString(userCur.getColumnIndex("Username")));
			String urlImg=userCur.getString(userCur.getColumnIndex("UserImg"))+"";
			Log.i("myFragment---urlImg", urlImg+"***");
			// A null UserImg becomes "null", whose length is 4, so the avatar step is skipped for
			// it.
			if(urlImg.length()>4){
				Cursor cur=photoTable.qurey("url = "+DatabaseUtils.sqlEscapeString(urlImg)+" and url = \"lastImgUrl\"");
				// A stored blob is decoded in place. When there is no row or the blob is null,
				// MYImgTask is started instead, with the url, the uid, "1" and the head view.
				if(cur.moveToFirst()){
					byte[] in=cur.getBlob(cur.getColumnIndex("img"));
					if(in!=null){
						Bitmap bmpout= BitmapFactory.decodeByteArray(in, 0, in.length);
						img.setImageBitmap(bmpout);
					}else{
						MYImgTask imtask=new MYImgTask(context, photoTable,urlImg,myUid,"1",img);
						imtask.execute();
					}
				}else{
					MYImgTask imtask=new MYImgTask(context, photoTable,urlImg,myUid,"1",img);
					imtask.execute();
				}
				cur.close();
			}
			StringBuffer detailsBuf=new StringBuffer();
			int userYear=userCur.getInt(userCur.getColumnIndex("UserAge"));
			// A Sex value of "1" selects the first label; any other value, including null, selects
			// the second.
			detailsBuf.append(("1".equals(userCur.getString(userCur.getColumnIndex("Sex"))))?"男":"女");
			detailsBuf.append(" "+userYear+"岁  ");
			String proStr=userCur.getString(userCur.getColumnIndex("Province"))+"",
					cityStr=userCur.getString(userCur.getColumnIndex("City"))+"";
			// Missing parts become empty. For example, a null province with city X gives the
			// address " X".
			if(proStr.equals("null")){
				proStr="";
			}
			if(cityStr.equals("null")){
				cityStr="";
			}
			String address=proStr+" "+cityStr;
			detailsBuf.append(address);
			details.setText(detailsBuf.toString());
			// The three counters are joined with tabs. For example, Hits 12, CountFollowMe 3 and
			// CountFollow 5 give the three labels followed by (12), (3) and (5).
			String s="人气("+userCur.getInt(userCur.getColumnIndex("Hits"))+")\t"
					+ "粉丝("+userCur.getInt(userCur.getColumnIndex("CountFollowMe"))+")\t"
							+ "关注("+userCur.getInt(userCur.getColumnIndex("CountFollow"))+")";
			hits.setText(s.replaceAll("null", ""));
		}
		userCur.close();
	}
}

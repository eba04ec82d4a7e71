/*
 * Builds a profile summary text from the user's cached row in TablerUserList, turning coded fields
 * into names through DBTypeManager. onCreate opens both tables before onCreateView calls
 * refreshMyInfo. Plain fields go through text, and coded ones go through name, which runs a second
 * query per field against the type table.
 */
package cn.beldeza.main.my;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.DBTypeManager;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

/**
 * 我的资料：本地"my"行先显示，服务器的回复到后再刷新；编辑打开MyInfoSetting(6)。
 */
public class MyInfo extends Fragment {
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private TablerUserList userTable;
	private DBTypeManager dbType;
	private TextView info;
	private String uid;

	public static MyInfo newInstance(Bundle data) {
		MyInfo f = new MyInfo();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		TablerUserList.initializeInstance(mContext);
		userTable = TablerUserList.getInstance();
		// Both databases are opened here, before the first paint reads from them.
		userTable.openDatabase();
		DBTypeManager.initializeInstance(mContext);
		dbType = DBTypeManager.getInstance();
		dbType.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
		info = (TextView) view.findViewById(R.id.myinfo_text);
		view.findViewById(R.id.myinfo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(3, null);
			}
		});
		view.findViewById(R.id.myinfo_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The edit screen receives backfrom 7.
				data.putInt("backfrom", 7);
				ibtnCallListener.transferMsg(6, data);
			}
		});
		refreshMyInfo();
		return view;
	}

	/*重新读取资料*/
	public void refreshMyInfo() {
		initData();
		// The request is tagged 3, the only tag the handler acts on.
		APPMainActivity.refreshUidData(mContext, mHandler, uid, 3);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("request_result");
			// Messages with another tag or no result, including -100, are ignored.
			if (msg.what == 3 && result != null) {
				try {
					new UserListDateParser().parse(mContext, "my", result);
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initData() {
		Cursor cur = userTable.qureyUid(uid);
		// If no row is cached yet, the text keeps whatever the layout set.
		if (cur.moveToFirst()) {
			info.setText("昵称：" + text(cur, "Username")
					+ "\n性别：" + name(cur, "sex", "Sex")
					+ "\n年龄：" + text(cur, "UserAge") + "岁"
					+ "\n身高：" + text(cur, "Height") + "cm"
					+ "\n体重：" + text(cur, "Weight") + "kg"
					+ "\n学历：" + name(cur, "education", "Education")
					+ "\n地区：" + text(cur, "Province") + " " + text(cur, "City")
					+ "\n星座：" + text(cur, "Astro")
					+ "\n情感：" + name(cur, "marrystatus", "MarryStatus")
					+ "\n职业：" + name(cur, "jobs", "Jobs")
					+ "\n收入：" + name(cur, "salary", "Income")
					+ "\n交友类型：" + text(cur, "ServiesCats")
					+ "\n手机：" + text(cur, "Mobile"));
		}
		cur.close();
	}

	private static String text(Cursor cur, String column) {
		String s = cur.getString(cur.getColumnIndex(column));
		// Both SQL null and the literal string "null" read as empty. With UserAge null the line
		// shows "年龄：岁".
		return s == null || s.equals("null") ? "" : s;
	}

	/** The name of the row's id in the type table, "" for none. */
	private String name(Cursor cur, String type, String column) {
		// The stored column holds an id within the type group, such as Sex within "sex". A missing
		// row or a null column, which reads as 0, gives "" unless the group has an entry for that
		// id.
		Cursor c = dbType.qureyId(type, cur.getInt(cur.getColumnIndex(column)));
		String s = c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : "";
		c.close();
		return s;
	}
}

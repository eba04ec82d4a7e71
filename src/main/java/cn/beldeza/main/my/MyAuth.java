/*
 * Shows whether the user's phone, email and avatar are verified, along with the bound phone
 * number, all read from the cached user row. onCreate opens TablerUserList before onCreateView
 * calls refreshPhoneUI. That method paints from the cache at once, then asks
 * APPMainActivity.refreshUidData for fresh data tagged 3. mHandler parses that reply into the "my"
 * row and repaints from the table.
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
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

/**
 * 我的认证：手机、邮箱、头像是否已认证和绑定的手机；绑定手机打开BundPhone(20)。
 */
public class MyAuth extends Fragment {
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private TablerUserList userTable;
	private TextView info;
	private String uid;

	public static MyAuth newInstance(Bundle data) {
		MyAuth f = new MyAuth();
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
		// Used both to look up the cached row and to request fresh data.
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		TablerUserList.initializeInstance(mContext);
		userTable = TablerUserList.getInstance();
		userTable.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_auth, container, false);
		info = (TextView) view.findViewById(R.id.my_auth_text);
		view.findViewById(R.id.my_auth_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(3, null);
			}
		});
		view.findViewById(R.id.my_auth_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The bind screen receives backfrom 14.
				data.putInt("backfrom", 14);
				ibtnCallListener.transferMsg(20, data);
			}
		});
		refreshPhoneUI();
		return view;
	}

	/*刷新认证信息*/
	public void refreshPhoneUI() {
		// Painting from the cache first shows text even when the request never returns.
		initData();
		APPMainActivity.refreshUidData(mContext, mHandler, uid, 3);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("request_result");
			// Only replies tagged 3 that carry a result are used. Other messages, including -100,
			// are ignored here.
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
			String mobile = cur.getString(cur.getColumnIndex("Mobile"));
			// A null or empty Mobile shows 未绑定 in place of a number.
			info.setText("手机认证：" + rz(cur, "MobileRz")
					+ "\n绑定手机：" + (mobile == null || mobile.length() == 0 ? "未绑定" : mobile)
					+ "\n邮箱认证：" + rz(cur, "EmailRz")
					+ "\n头像认证：" + rz(cur, "UserImgRz"));
		}
		cur.close();
	}

	private static String rz(Cursor cur, String column) {
		// Only the value 1 reads as verified. 0 or any other value, such as 2, reads as 未认证.
		return cur.getInt(cur.getColumnIndex(column)) == 1 ? "已认证" : "未认证";
	}
}

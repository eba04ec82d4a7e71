/*
 * Shows the user's coin balance and a choice of top-up amounts. The balance is read from the local
 * user table at once. refreshData then fetches the user record, and mHandler stores it under "my"
 * and redraws the balance. The submit button only checks that an amount is chosen and then shows a
 * dialog.
 */
package cn.beldeza.main.my;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

/**
 * Top-ups: the balance and the amount to buy. Payment goes through a payment service that this
 * build has none of, so the page says so and moves no money.
 */
public class MyUserIn extends Fragment {

	private Context mContext;
	private String myUid;
	private TablerUserList myUser;
	private TextView money;
	private RadioGroup amounts;

	public static MyUserIn newInstance(FragmentManager fm, int index) {
		return new MyUserIn();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The user id saved under InsertID keys both the local lookup and the refresh request.
		myUid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		TablerUserList.initializeInstance(mContext);
		myUser = TablerUserList.getInstance();
		myUser.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.user_in, container, false);
		money = (TextView) view.findViewById(R.id.user_in_money);
		amounts = (RadioGroup) view.findViewById(R.id.user_in_amounts);
		view.findViewById(R.id.user_in_refer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked the group returns -1, findViewById finds no view, and the
				// null leads to the prompt.
				RadioButton amount = (RadioButton) view.findViewById(amounts.getCheckedRadioButtonId());
				if (amount == null) {
					Toast.makeText(mContext, "请选择充值金额", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(mContext).setTitle("充值")
							.setMessage("充值" + amount.getText() + "需经支付服务付款，支付服务暂不可用，未充值。")
							.setNegativeButton("确定", null).create().show();
				}
			}
		});
		show();
		refreshData();
		return view;
	}

	/**
	 * Passes what 1 and mHandler to APPMainActivity.refreshUidData; it is public, so other code
	 * can also start a refresh.
	 */
	public void refreshData() {
		APPMainActivity.refreshUidData(mContext, mHandler, myUid, 1);
	}

	private void show() {
		Cursor c = myUser.qureyUid(myUid);
		// When the table has no row for the user yet, the text is left as the layout set it.
		if (c.moveToFirst()) {
			money.setText("当前金币数:" + c.getInt(c.getColumnIndex("Money")));
		}
		c.close();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Every message except -100 is treated as a user-record answer; a failure while
				// parsing is printed and the old balance stays.
				new UserListDateParser().parse(mContext, "my", msg.getData().getString("request_result"));
				show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

/*
 * Lets the user withdraw coins. The page shows the balance and the bank details from the local
 * user row, and submits a Withdraw request (what 2) with an amount and the three bank fields. Data
 * comes from the local table at once, and again after refreshData's answer (what 1), which
 * mHandler parses into the table before show redraws. isReferDone, shared between the button and
 * mHandler, blocks a second submit until the answer, a no-network message or an exception arrives.
 */
package cn.beldeza.main.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.index.IndexFragment;
import cn.beldeza.main.APPMainActivity;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Withdraws coins to the bank account the user record holds; the server moves the money.
 */
public class MyUserOut extends Fragment {

	/**
	 * Keys for both the user-row columns and the request fields. Entry i belongs to bank[i], so
	 * the two orders must match.
	 */
	private static final String[] BANK = { "BankName", "AccountName", "BankAccount" };

	private Activity mContext;
	private String myUid;
	private TablerUserList myUser;
	private TextView money;
	private EditText quantity;
	private EditText[] bank;
	/**
	 * Blocks a second withdrawal from being sent while one is pending.
	 */
	private boolean isReferDone = true;

	public static MyUserOut newInstance(FragmentManager fm, int index) {
		return new MyUserOut();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		myUid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		TablerUserList.initializeInstance(mContext);
		myUser = TablerUserList.getInstance();
		myUser.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_out, container, false);
		money = (TextView) view.findViewById(R.id.user_out_money);
		quantity = (EditText) view.findViewById(R.id.user_out_quantity);
		bank = new EditText[] { (EditText) view.findViewById(R.id.user_out_bank_name),
				(EditText) view.findViewById(R.id.user_out_account_name),
				(EditText) view.findViewById(R.id.user_out_bank_account) };
		view.findViewById(R.id.user_out_refer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isReferDone) {
					refer();
				}
			}
		});
		show();
		refreshData();
		return view;
	}

	public void refreshData() {
		APPMainActivity.refreshUidData(mContext, mHandler, myUid, 1);
	}

	/**
	 * Only empty bank fields are filled, so a refresh after a submit never overwrites what the
	 * user typed.
	 */
	private void show() {
		Cursor c = myUser.qureyUid(myUid);
		if (c.moveToFirst()) {
			money.setText("当前金币数:" + c.getInt(c.getColumnIndex("Money")));
			for (int i = 0; i < BANK.length; i++) {
				if (bank[i].length() == 0) {
					bank[i].setText(IndexFragment.get(c, BANK[i]));
				}
			}
		}
		c.close();
	}

	private void refer() {
		// Only an empty amount is refused here; the trimmed text goes to the server as it is.
		String q = quantity.getText().toString().trim();
		if (q.length() == 0) {
			Toast.makeText(mContext, "请输入提现金币数", Toast.LENGTH_SHORT).show();
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "Withdraw"));
		params.add(new BasicNameValuePair("Uid", myUid));
		params.add(new BasicNameValuePair("Quantity", q));
		// Bank fields are checked while params is built, so one empty field returns before
		// isReferDone changes and nothing is sent.
		for (int i = 0; i < BANK.length; i++) {
			if (bank[i].getText().toString().trim().length() == 0) {
				Toast.makeText(mContext, "请填写银行账户", Toast.LENGTH_SHORT).show();
				return;
			}
			params.add(new BasicNameValuePair(BANK[i], bank[i].getText().toString().trim()));
		}
		isReferDone = false;
		// Runs on its own thread; the answer comes back to mHandler as what 2.
		new Thread(new RequestRunnable(mContext, mHandler, 2, "http://www.app-server.example/app/api.php", params))
				.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("request_result");
			try {
				switch (msg.what) {
				case -100:
					isReferDone = true;
					Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					new UserListDateParser().parse(mContext, "my", result);
					show();
					break;
				case 2:
					// Re-enabled before parsing; the catch also resets it when the answer cannot
					// be read.
					isReferDone = true;
					JSONObject json = new JSONObject(result);
					new AlertDialog.Builder(mContext).setTitle("提现").setMessage(json.getString("MessageString"))
							.setNegativeButton("确定", null).create().show();
					// Only a Result of 100 clears the amount and reloads the balance; the dialog
					// shows the message either way.
					if (json.getInt("Result") == 100) {
						quantity.setText("");
						refreshData();
					}
					break;
				}
			} catch (Exception e) {
				isReferDone = true;
				e.printStackTrace();
			}
		}
	};
}

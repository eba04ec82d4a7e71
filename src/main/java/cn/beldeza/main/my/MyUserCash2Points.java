/*
 * Lets the user convert coins (Money) into points. It shows Money, Points and ZsMoney for the
 * stored user id from the local user table and submits the entered amount to the server. After the
 * view exists, all work runs on mHandler. Message 3 reads the table and fills the views, or asks
 * for fresh data with reply code 4. Codes 1 and 4 parse a server reply into the table and then
 * send 3, -10 shows a progress dialog, and 10 handles the conversion reply. onCreate must run
 * first because message 3 uses myUid and myUser.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.net.RequestRunnable;
import cn.beldeza.net.ShowDialog;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyUserCash2Points extends Fragment {

	private FragmentManager fm;
	private TextView cashMoney, cashPoints, cashRefer;
	private TextView zsMoney;
	private EditText cashCash;

	/**
	 * Used as the context for dialogs, toasts, preferences and the database.
	 */
	private Activity mContext;
	private ProgressDialog show ;

	/**
	 * Filled by message 3 from the last row read; they only feed the two labels.
	 */
	private int money, points;
	private String referCash;
	private String myUid;
	private TablerUserList myUser;

	/**
	 * True while no conversion request is pending; a click on the submit view is ignored while it
	 * is false.
	 */
	private boolean isReferDone = true;

	public static MyUserCash2Points newInstance(FragmentManager fm, int index) {
		MyUserCash2Points f = new MyUserCash2Points(fm);
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	public MyUserCash2Points() {
	}

	public MyUserCash2Points(FragmentManager fm) {
		this.fm = fm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MyInfo--->", getArguments().getInt("index") + "");
		mContext = getActivity();
		myUid = SharePreferenceUtil.getString(mContext,
				"InsertID", "");

		// The instance must be initialized with a context before getInstance, and opened before
		// message 3 queries it.
		TablerUserList.initializeInstance(mContext);
		myUser = TablerUserList.getInstance();
		myUser.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_cash2points, container,
				false);
		PublicUtils.hideSoft(mContext, view);
		cashMoney = (TextView) view.findViewById(R.id.user_cash2points_money);
		zsMoney = (TextView) view.findViewById(R.id.user_cash2points_zsmoney);
		((TextView)view.findViewById(R.id.user_cash2points_zsmoney_hint)).setText("(邀约或发红包的时候不能使用赠送金币)");
		cashPoints = (TextView) view
				.findViewById(R.id.user_cash2points_points);
		cashCash = (EditText) view.findViewById(R.id.user_cash2points_tomoney);
		PublicUtils.setHintSize(getResources().getString(
				R.string.user_cash2points_hint_money), 14, cashCash);
		cashRefer = (TextView) view.findViewById(R.id.user_cash2points_refer);

		// Fills the labels from the local table as soon as the views are found, without waiting
		// for the network.
		mHandler.sendEmptyMessage(3);
		cashRefer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isReferDone) {
					cashRefer();
				}
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 提交
	public void cashRefer() {
		isReferDone = false;
		referCash = cashCash.getText().toString().trim();
		// Empty input shows a hint and turns submitting back on. Any other text is sent as typed,
		// with no number check here.
		if ("".equals(referCash)) {
			isReferDone = true;
			Toast.makeText(mContext, "请输入转换金额个数", Toast.LENGTH_SHORT).show();
		} else {
			mHandler.sendEmptyMessage(-10);
			String url = "http://www.app-server.example/app/api.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ac", "CashToPoint"));
			params.add(new BasicNameValuePair("Uid", myUid));
			params.add(new BasicNameValuePair("Quantity", referCash));
			isReferDone = false;
			// RequestRunnable runs on its own thread and reports back to mHandler with code 10 as
			// the reply code.
			new Thread(new RequestRunnable(mContext, mHandler, 10, url, params))
					.start();
		}

	}

	/**
	 * Passes 1 as the reply code, so the answer is parsed by case 1 and then redrawn by message 3.
	 */
	public void refreshData() {
		APPMainActivity.refreshUidData(mContext, mHandler,
				myUid, 1);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Closes the progress dialog and turns submitting back on, so a no-network message
			// does not block further clicks.
			case -100:
				if (show!=null) {
					show.cancel();
				}
				isReferDone = true;
				Toast.makeText(mContext, "没有网络，请选择网络...",
						Toast.LENGTH_SHORT).show();
				break;
			case -10:
				if (show==null) {
					show = ShowDialog.createProgressDialog(mContext);
				}
				show.show();
			// Case -10 has no break and runs on into this case. An empty message carries no
			// request_result, so after -10 this branch does nothing and the dialog stays open.
			case 1:
				String result = msg.getData().getString(
						"request_result");
				if (result != null) {
					try {
						new UserListDateParser().parse(mContext, "my", result);
						mHandler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (show!=null) {
						show.cancel();
					}
				}
				break;
			case 3:
				if (show!=null) {
					show.cancel();
				}
				// Selects the row of type "my" for myUid; this is the same row that
				// UserListDateParser writes when parsing with "my".
				String select = "type = \"my\" and Uid = " + myUid;
				Cursor c = myUser.qurey(select);
				Log.i("c.getCount()", c.getCount() + "");
				if (c.moveToFirst()) {
					money = c.getInt(c.getColumnIndex("Money"));
					points = c.getInt(c.getColumnIndex("Points"));
					cashMoney.setText("当前金币数:" + money);
					cashPoints.setText("当前积分数:" + points);
					zsMoney.setText(c.getInt(c.getColumnIndex("ZsMoney"))+"");
					cashCash.setText("");
				} else {
					// No row yet, so user data is fetched with reply code 4; case 4 stores it and
					// sends 3 again to redraw.
					APPMainActivity.refreshUidData(mContext, mHandler, myUid, 4);
				}
				c.close();

				break;
			case 4:
				if (show!=null) {
					show.cancel();
				}
				String result4 = msg.getData().getString(
						"request_result");
				if (result4 != null) {
					try {
						new UserListDateParser().parse(mContext, "my", result4);
						mHandler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 10:
				if (show!=null) {
					show.cancel();
				}
				isReferDone = true;
				String result10 = msg.getData().getString(
						"request_result", "{}");

				JSONObject json = null;
				try {
					json = new JSONObject(result10);
					int resultCode = json.getInt("Result");
					Log.i("", "" + resultCode);
					// Result 100 is treated as success. Its button re-fetches user data with code
					// 4, so the new coin and point totals are drawn through case 4 and then
					// message 3.
					if (resultCode == 100) {
						new AlertDialog.Builder(mContext)
								.setTitle("金币转换")
								.setMessage(json.getString("MessageString"))
								.setNegativeButton("确定刷新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												APPMainActivity.refreshUidData(
														mContext, mHandler, myUid,
														4);
												dialog.dismiss();
											}
										}).create().show();
					} else {
						new AlertDialog.Builder(mContext)
								.setTitle("金币转换")
								.setMessage(json.getString("MessageString"))
								.setNegativeButton("重新提现",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// On any other result the server message is shown;
												// this button clears the amount so it can be typed
												// again, and the shown totals stay as they were.
												cashCash.setText("");
												dialog.dismiss();
											}
										})
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}

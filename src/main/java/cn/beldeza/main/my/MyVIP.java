/*
 * A screen that describes the VIP upgrade and lets the user request it. Tapping the upgrade view
 * calls vipUp, which runs RequestRunnable on a new thread with request code 9. Replies come back
 * as messages to mHandler on the main thread. Code -9 shows a progress dialog, 9 sends the JSON
 * reply to parseVipResult, and -100 shows a no-network toast. The isDone flag is shared by the
 * click listener, vipUp and the handler.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.beldeza.net.ShowDialog;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyVIP extends Fragment {

	private Context mContext;
	private ImageView back;
	private TextView vipInfo;
	private TextView vip;
	private String uid;
	private ProgressDialog show;
	/**
	 * Blocks repeat taps: vipUp clears it, and the handler sets it again on code 9 or any unlisted
	 * code, so only one upgrade request is pending at a time.
	 */
	private boolean isDone = true;
	private IBtnCallListener ibtnCallListener;
	private FragmentManager fm;

	public MyVIP(FragmentManager fm) {
		this.fm = fm;
	}

	public static MyVIP newInstance(FragmentManager fm, Bundle args) {
		MyVIP f = new MyVIP(fm);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// If the host does not implement IBtnCallListener, the failed cast is only logged and
			// ibtnCallListener stays null. The back and recharge actions that call transferMsg
			// rely on the host implementing it.
			ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id is read from shared preferences under key InsertID, with an empty string
		// when absent, and is sent as the Uid parameter.
		uid = SharePreferenceUtil.getString(getActivity(), "InsertID", "");
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_my_vip, container, false);

		back = (ImageView) view.findViewById(R.id.my_vip_back);
		vipInfo = (TextView) view.findViewById(R.id.vip_info);
		TextView vipInfo2 = (TextView) view.findViewById(R.id.vip_info2);

		vip = (TextView) view.findViewById(R.id.vip_vip);
		String sText2 = "<h1>1年尊享</h1><p>现在升级VIP即可拥有享受时间1年</p><h1>2重好礼</h1><p>升级VIP即可获赠大会礼包:3000积分</p><h1>大权限</h1>";
		String sText1 = "<h1>4大功能开放</h1><p>搜索向前<br />查看详细资料<br />今日速配<br />发布任务</p>";
		vipInfo.setText(Html.fromHtml(sText2));
		vipInfo2.setText(Html.fromHtml(sText1));
		vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDone) {
					vipUp();
				}
			}
		});
		return view;
	}

	/**
	 * Picks the dialog from the reply's Result code. Codes 100 and 300 get one dismiss button, 302
	 * adds a recharge button beside cancel, and any other code gets one dismiss button; every
	 * dialog shows MessageString. A reply that is not JSON, or lacks either key, throws
	 * JSONException, which is only logged, so no dialog appears.
	 */
	private void parseVipResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int resultCode = json.getInt("Result");
			switch (resultCode) {
			case 100:
			case 300:
				new AlertDialog.Builder(mContext, R.style.dialog)
						.setTitle("提示")
						.setMessage(json.getString("MessageString"))
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										
									}
								}).create().show();
				break;
			case 302:
				// 金额不足
				new AlertDialog.Builder(mContext, R.style.dialog)
						.setTitle("提示")
						.setMessage(json.getString("MessageString"))
						.setNegativeButton("确定充值",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Asks the host to navigate with code 10, passing backfrom
										// 8 and initPosition 3.
										Bundle data = new Bundle();
										data.putInt("backfrom", 8);
										data.putInt("initPosition", 3);
										ibtnCallListener.transferMsg(10, data);
										dialog.dismiss();
									}
								}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						}).create().show();
				break;
			default:
				new AlertDialog.Builder(mContext, R.style.dialog)
						.setTitle("提示")
						.setMessage(json.getString("MessageString"))
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends Ac=VipUp and Uid on a background thread under request code 9, the same code the
	 * handler's parsing case matches.
	 */
	public void vipUp() {
		isDone = false;
		String url = "http://api.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "VipUp"));
		params.add(new BasicNameValuePair("Uid", uid));
		new Thread(new RequestRunnable(mContext, mHandler, 9, url, params))
				.start();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The back listener is attached here, after onCreateView has assigned back; it hands
		// control to the host with code 3 and no bundle.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(3, null);
			}
		});

	}

	/**
	 * Runs on the main thread, so dialogs and toasts can be shown here. Code -9 creates the
	 * progress dialog once and reuses it afterwards.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				// The button is re-enabled before parsing, so a malformed reply still leaves the
				// upgrade retryable.
				isDone = true;
				if (show != null) {
					show.cancel();
				}
				String result = msg.getData().getString("request_result");
				Log.i("登录结果---》", result);
				parseVipResult(result);
				break;
			case -9:
				if (show == null)
					show = ShowDialog.createProgressDialog(mContext);
				show.show();
				break;
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				if (show != null) {
					show.cancel();
				}
				isDone = true;
				break;
			}
		};
	};
}

/*
 * Binds a phone number to the stored user id through an SMS verification code. Tapping the auth
 * label validates the number, starts a two-minute countdown and asks the server to send a code;
 * the server's reply puts the expected code into authNet. Tapping refer compares the typed code
 * with authNet and posts SaveMobile for the number the code was sent to. On success the local user
 * table gets the new Mobile, and control returns through the host activity's IBtnCallListener. All
 * network replies and countdown ticks arrive on mHandler, keyed by msg.what.
 */
package cn.beldeza.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.my.MyAuth;
import cn.beldeza.net.MyTaskTime;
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
public class BundPhone extends  Fragment {

	private Context mContext;
	private ImageView back;
	private Button refer;
	private Button next;
	private TextView auth;
	private EditText authOk;
	private EditText phone;
	private CheckBox authBox;
	private TablerUserList userList;
	/**
	 * Read from the "backfrom" argument with a default of 1 and passed to transferMsg to choose
	 * where to return. The value 14 also refreshes MyAuth after a successful bind.
	 */
	private int backFrom;
	/**
	 * Created lazily on message -9 and reused afterwards. Messages 3, 7, 9 and any unlisted code
	 * cancel it.
	 */
	private ProgressDialog show = null;
	private Bundle data = null;
	private IBtnCallListener ibtnCallListener;
	private String uid;
	private MyTaskTime myTaskTime;
	/**
	 * Holds the code the server reported sending. While it is empty, bindPhone rejects every
	 * input, including an empty one.
	 */
	private String authNet = "";
	private String phoneCall;
	/**
	 * True while a new code may be requested. It is false from sending until the countdown ends or
	 * the server rejects the send.
	 */
	private boolean isDone = true;
	private FragmentManager fm;

	public static BundPhone newInstance(Bundle data) {
		BundPhone f = new BundPhone();
		f.setArguments(data);
		return f;
	}

	/**
	 * Replaces the bundle that back, next and a successful bind hand to transferMsg. The default
	 * of 1 matches onCreate.
	 */
	public void refreshData(Bundle data) {
		this.data = data;
		backFrom = data.getInt("backfrom", 1);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// When the host activity does not implement IBtnCallListener, the stack trace is
			// printed and the field stays null.
			ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id saved under "InsertID", or an empty string when none is stored. It is sent
		// as Uid and is the key for the local update.
		uid = SharePreferenceUtil.getString(getActivity(),
				"InsertID", "");
		mContext = getActivity();
		data = getArguments();
		// Requires non-null arguments, so the fragment must be created through newInstance with a
		// Bundle.
		backFrom = data.getInt("backfrom", 1);
		fm = getActivity().getSupportFragmentManager();

		// The shared table helper is initialized before getInstance, and the database opened here
		// is later written in the bind-success dialog.
		TablerUserList.initializeInstance(mContext);
		userList = TablerUserList.getInstance();
		userList.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bind_phone, container,
				false);
		back = (ImageView) view.findViewById(R.id.bind_phone_back);
		phone = (EditText) view.findViewById(R.id.bind_phone_call);
		authOk = (EditText) view.findViewById(R.id.bind_phone_authok);
		authBox = (CheckBox) view
				.findViewById(R.id.bind_phone_authok_checkBox1);
		refer = (Button) view.findViewById(R.id.bind_phone_refer);
		next = (Button) view.findViewById(R.id.bind_phone_next);
		auth = (TextView) view.findViewById(R.id.bind_phone_auth);
		back.setOnClickListener(listener);
		refer.setOnClickListener(listener);
		next.setOnClickListener(listener);
		auth.setOnClickListener(listener);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// myTaskTime stays null until the first code request, hence the check.
		if (myTaskTime != null)
			myTaskTime.setStop(false);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back and next both leave without binding, passing the same backFrom and data.
			case R.id.bind_phone_back:
			case R.id.bind_phone_next:
				ibtnCallListener.transferMsg(backFrom, data);
				break;
			case R.id.bind_phone_auth:
				getAuthCode(mHandler, phone.getText().toString());
				break;
			case R.id.bind_phone_refer:
				bindPhone();
				break;
			}

		}
	};

	private void bindPhone() {
		String authOkStr = authOk.getText().toString();
		// If the server sent "1234" and the user types "1234", this binds phoneCall, the number
		// the code was requested for, not whatever the phone field holds now.
		if (!TextUtils.isEmpty(authNet) && authNet.equals(authOkStr)) {
			setBindPhone(phoneCall);
		} else {
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("验证码不正确")
					.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							authOk.setText("");
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * 发送验证码
	 */
	public void sendphoneAuth(String phoneStr) {
		isDone = false;
		// the number that the next code belongs to; an earlier number's code no longer binds
		phoneCall = phoneStr;
		authNet = "";
		// 60 * 2 gives a 120-unit countdown, and the 10 matches the handler case that shows the
		// remaining count on the auth label.
		myTaskTime = new MyTaskTime(mHandler, 60 * 2, 10);
		new Thread(myTaskTime).start();
		String url = "http://api.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "ValidCodeSend"));
		params.add(new BasicNameValuePair("Mobile", phoneStr));
		// The 59 tags the reply so that handler case 59 parses it and stores the code.
		new Thread(new RequestRunnable(mContext, mHandler, 59, url, params))
				.start();
	}

	public void getAuthCode(Handler mHandler, String phoneStr) {
		// While isDone is false, taps on the auth label are ignored, which prevents a second send
		// during the countdown.
		if (isDone) {
			if (PublicUtils.isPhoneNumberValid(phoneStr)) {
				sendphoneAuth(phoneStr);
			} else {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage(phone.getText().toString() + "格式不正确")
						.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								phone.setText("");
								dialog.dismiss();
							}
						}).create().show();
			}
		}
	}

	public void setBindPhone(String phoneStr) {
		// Message -9 shows the progress dialog before the request starts, and case 7 cancels it
		// when the reply arrives.
		mHandler.sendEmptyMessage(-9);
		String url = "http://api.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "SaveMobile"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Mobile", phoneStr));
		params.add(new BasicNameValuePair("MobileRz", "1"));
		// The 7 tags the reply so that handler case 7 reads the SaveMobile result.
		new Thread(new RequestRunnable(mContext, mHandler, 7, url, params))
				.start();
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Parses a user-list reply under the "my" key and leaves this fragment only if parsing
			// does not throw.
			case 3:
				if (show != null)
					show.cancel();
				String userInfo = msg.getData().getString("request_result");
				if (userInfo != null) {
					try {
						new UserListDateParser().parse(mContext, "my", userInfo);
						fm.popBackStack();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 7:
				if (show != null)
					show.cancel();
				// Hides the soft keyboard, using the back view as the anchor.
				PublicUtils.hideSoft(mContext, back);
				String bindInfo = msg.getData().getString("request_result");
				if (bindInfo != null) {
					Log.i("手机验证--》", bindInfo);
					try {
						JSONObject json = new JSONObject(bindInfo);
						// A Result of 100 means the server saved the number. Any other Result
						// shows MessageString in a failure dialog.
						if (json.getInt("Result") == 100) {
							new AlertDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage(
											phone.getText().toString()
													+ json.getString("MessageString"))
									.setNegativeButton("绑定成功",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The local row for uid gets the new Mobile only
													// after the user confirms the success dialog.
													ContentValues values = new ContentValues();
													values.put(
															"Mobile",
															phoneCall);
													userList.updataUid(
															uid, values);
													Log.i("****绑定成功uid",
															uid + "");
													Log.i("****绑定成功",
															phoneCall + "");
													// myTaskTime is non-null here because binding needs
													// a non-empty authNet, which is only set after
													// sendphoneAuth created the timer.
													myTaskTime.setStop(false);
													// When backFrom is 14, the MyAuth fragment is found
													// by its tag and refreshes its phone display before
													// control returns.
													if (backFrom == 14) {
														MyAuth myAuth_F = (MyAuth) fm
																.findFragmentByTag("MyAuth");
														myAuth_F
																.refreshPhoneUI();
													}
													
													ibtnCallListener
															.transferMsg(
																	backFrom,
																	data);
													dialog.dismiss();
												}
											}).create().show();

						} else {
							new AlertDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage(json.getString("MessageString"))
									.setNegativeButton("绑定失败",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// On rejection the countdown stops and sending is
													// re-enabled, so the user can enter a new number.
													myTaskTime.setStop(false);
													isDone = true;
													auth.setText("重新绑定");
													phone.setText("");
													dialog.dismiss();
												}
											}).create().show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			// 发送验证码
			case 59:
				String authInfo = msg.getData().getString("request_result");
				if (authInfo != null) {
					try {
						JSONObject json = new JSONObject(authInfo);
						// A Result of 136 means the SMS was sent, and the expected code is taken
						// from Data.ValidCode. Any other Result resets the form so a new send is
						// possible.
						if (json.getInt("Result") == 136) {
							authNet = json.getJSONObject("Data").getString(
									"ValidCode");
						} else {
							new AlertDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage(
											phone.getText().toString()
													+ json.getString("MessageString"))
									.setNegativeButton("重新输入",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													myTaskTime.setStop(false);
													isDone = true;
													auth.setText("重新发送");
													phone.setText("");
													dialog.dismiss();
												}
											}).create().show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 10:
				Log.i("msg.arg1--》", msg.arg1 + "");
				// An arg1 of, say, 87 just shows "87". At 0 or below the wait ends, the label
				// reads 重新发送 and a new code may be requested.
				if (msg.arg1 < 1) {
					isDone = true;
					auth.setText("重新发送");
				} else {
					auth.setText(msg.arg1 + "");
				}
				break;
			case 9:
				if (show != null)
					show.cancel();
				break;
			// Creates the dialog once and shows the same instance on later requests.
			case -9: // 提示进度对话框
				if (show == null)
					show = ShowDialog.createProgressDialog(mContext);
				show.show();
				break;

			// Only shows a toast. A progress dialog that is already showing is not cancelled here.
			case -100: // 没有网络
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT)
						.show();
				break;

			// Any unlisted message code only dismisses the progress dialog.
			default:
				if (show != null)
					show.cancel();
				break;
			}
		}
	};

}

/*
 * Shows a form for reporting the user whose id arrives as the "uid" argument, and posts the report
 * to a server. A tap on the send view runs report(). It checks content, phone and email in that
 * order, then starts a RequestRunnable on a new thread with this fragment's Handler and the code
 * 4. The Handler turns the JSON answer into a dialog: on success the user can leave the page, and
 * on failure can send again, which reruns report() with the current field values. The radio group
 * sets typeInt, the report type that is sent.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IndexDetailsReportFragment extends Fragment {

	/**
	 * Used to leave the page, both by the back button and after a successful report is confirmed.
	 */
	private FragmentManager fm;

	private ImageView back, search;
	private TextView ok;
	private EditText contentEdit, telEdit, emailEdit;
	private RadioGroup type;

	/**
	 * Keeps the given manager so that onCreate does not look one up.
	 */
	public IndexDetailsReportFragment(FragmentManager fm) {
		super();
		this.fm = fm;
	}

	/** For the framework's re-creation of the page; onCreate then takes fm from getFragmentManager(). */
	public IndexDetailsReportFragment() {
	}

	private Context mContext;

	private String uid;
	private String myUid;

	/**
	 * The reported user's id goes into the arguments, where onCreate reads it back as "uid".
	 */
	public static Fragment newInstance(FragmentManager fm, String uid) {
		IndexDetailsReportFragment f = new IndexDetailsReportFragment(fm);
		Bundle args = new Bundle();
		args.putString("uid", uid);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (fm == null)
			fm = getFragmentManager();
		uid = getArguments().getString("uid");
		// The sender's id is read from preferences under "InsertID", and is "" if none is stored.
		myUid = SharePreferenceUtil.getString(getActivity(), "InsertID", "");
		// newInstance puts no "index" argument, so pages built through it log 0 here.
		Log.i("MyInfo--->", getArguments().getInt("index") + "");
	}

	@Override
	// 初始化fragment配置
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index_report, container,
				false);
		back = (ImageView) view.findViewById(R.id.index_details_report__back);
		search = (ImageView) view
				.findViewById(R.id.index_details_report__search);
		type = (RadioGroup) view.findViewById(R.id.index_details_report_issuesex);
		contentEdit = (EditText) view
				.findViewById(R.id.index_details_report__explain);
		emailEdit = (EditText) view.findViewById(R.id.index_details_report__explain4);
		telEdit = (EditText) view.findViewById(R.id.index_details_report_explain1);
		ok = (TextView) view.findViewById(R.id.index_details_report__issue5);
		back.setOnClickListener(listener);
		search.setOnClickListener(listener);
		// Each of the three radio ids maps to a type from 1 to 3; any other id leaves typeInt
		// unchanged.
		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.index_details_report_issuesex_1:
					typeInt = 1;
					break;
				case R.id.index_details_report_issuesex_2:
					typeInt = 2;
					break;
				case R.id.index_details_report_issuesex_3:
					typeInt = 3;
					break;
				default:
					break;
				}
			}
		});
		ok.setOnClickListener(listener);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Report type sent as TsType; it is 4 until a radio button is checked.
	 */
	private int typeInt = 4;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_details_report__back:// 就退出当前界面
				fm.popBackStack();
				break;
			case R.id.index_details_report__issue5:// 点击发布按钮进行发布
				report();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 发布举报
	 */
	public void report() {
		// Checks stop at the first failure with a toast: empty content, then an invalid phone,
		// then an invalid email. An empty phone or email therefore passes only if PublicUtils
		// accepts it.
		String contentS = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(contentS)) {
			Toast.makeText(mContext, "举报内容不可为空", Toast.LENGTH_SHORT).show();
		} else {
			String mobileStr = telEdit.getText().toString().trim();
			Log.i("电话验证：", mobileStr);
			if (PublicUtils.isPhoneNumberValid(mobileStr)) {

				String email = emailEdit.getText().toString().trim();
				if (!PublicUtils.isEmail(email)) {
					Toast.makeText(mContext, "邮箱格式不正确", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 通过验证 ****上传发布数据*****
					String url = "http://www.app-host.example/app/api.php";// 访问地址
					// The text fields are read again here, trimmed, so the sent values match the
					// ones just validated.
					List<NameValuePair> params = new ArrayList<NameValuePair>();// 请求参数
					params.add(new BasicNameValuePair("Uid", myUid));// userid
					params.add(new BasicNameValuePair("ToUid", uid));// 被举报id
					params.add(new BasicNameValuePair("Ac", "Tousu"));// 操作方式
					params.add(new BasicNameValuePair("TsType", typeInt + ""));// 举报类型
					params.add(new BasicNameValuePair("Content", contentEdit
							.getText().toString().trim()));// 内容
					params.add(new BasicNameValuePair("Tel", telEdit.getText()
							.toString().trim()));
					params.add(new BasicNameValuePair("Email", emailEdit
							.getText().toString().trim()));
					// Runs off the main thread; 4 is the code the Handler below treats as this
					// request's answer.
					RequestRunnable client = new RequestRunnable(mContext,
							mHandler, 4, url, params);// 添加请求
					new Thread(client).start();
				}
			} else {
				Toast.makeText(mContext, "电话格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.index_details_report_explain1:
				String email = emailEdit.getText().toString().trim();
				if (!hasFocus) {
					if (email != null && email.length() > 0
							&& !PublicUtils.isEmail(email)) {
						Toast.makeText(mContext, "邮箱格式不正确", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case R.id.index_details_report__explain4:
				String mobileStr = telEdit.getText().toString().trim();
				if (!hasFocus) {
					if (mobileStr != null && mobileStr.length() > 0
							&& !PublicUtils.isPhoneNumberValid(mobileStr)) {
						Toast.makeText(mContext, "电话格式不正确", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}

		}
	};

	/**
	 * Created without a Looper, so its toasts and dialogs run on the thread that built the
	 * fragment rather than on the request thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -100:// 无网络
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// The response body comes in under the "request_result" key; a failed request has
				// none, and its "" is reported like a body that is not JSON.
				String result = msg.getData().getString("request_result", "");
				Log.i("举报结果", result);
				// The page was left before the answer came: there is nothing to show it on.
				if (getActivity() == null)
					break;
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Only a "Result" of 100 counts as success; any other value shows the server's
					// "MessageString" in the failure dialog.
					if (json.getInt("Result") == 100) {
						// 举报成功
						Dialog dialog = new AlertDialog.Builder(
								getActivity(),R.style.dialog)
								.setTitle("举报---提示")
								.setMessage(json.getString("MessageString"))
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												fm.popBackStack();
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
										}).create();
						dialog.show();

					} else {
						// 发送失败

						Dialog dialog = new AlertDialog.Builder(
								getActivity(),R.style.dialog)
								.setTitle("举报---提示")
								.setMessage(json.getString("MessageString"))
								.setNegativeButton("重新举报",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												report();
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
										}).create();
						dialog.show();
					}

				} catch (JSONException e) {
					// Also reached when the JSON lacks "Result" or "MessageString", since getInt
					// and getString throw on a missing key.
					e.printStackTrace();
					Toast.makeText(mContext, "举报失败", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

}

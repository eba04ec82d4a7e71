/*
 * Shows one diary entry, loaded from the local log table by the logId in the fragment arguments.
 * The backfrom argument decides whether the modify and delete buttons appear. Modify and back
 * return the shared arguments bundle to the host through transferMsg. Delete sends a DiaryDel
 * request under code 77; on Result 100 the handler removes the local row, refreshes MyLogFragment
 * and navigates back. The host can call refreshData to reuse the fragment for another entry.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.main.index.MyLogFragment;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReadLogFragment extends Fragment {

	private Context mContext;
	private FragmentManager fm;
	/**
	 * Only the value 3 shows the modify and delete buttons.
	 */
	private int from = 1;

	public static ReadLogFragment newInstance(Bundle data) {
		ReadLogFragment f = new ReadLogFragment();
		f.setArguments(data);
		return f;
	}

	private IBtnCallListener ibtnCallListener;
	private Bundle data;
	private ImageView back;
	private Button modify;
	private Button delete;
	private TextView type;
	private TextView title;
	private TextView time;
	private TextView addLogContent;

	private ProgressDialog show;

	private TableLog logTable;
	private int logId;
	/**
	 * Category id behind the type label; 4 is the fallback when the stored CateId is 0.
	 */
	private int typeId = 4;
	private String titleStr;
	private String timeStr;
	private String logContentStr;
	private String isOpenStr = "1";

	private String typeStrName;
	private String uid;
	private boolean isDone = true;
	/**
	 * Blocks further delete taps until the handler receives code 77 or -100.
	 */
	private boolean isDelDone = true;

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
		fm = getActivity().getSupportFragmentManager();
		data = getArguments();
		// getArguments must not be null here. A missing key gives 0, which hides the buttons and
		// skips loading.
		logId = getArguments().getInt("logId");
		from = getArguments().getInt("backfrom");
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		// 数据库表
		TableLog.initializeInstance(mContext);
		logTable = TableLog.getInstance();
		logTable.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.readlog_dalog, container, false);
		PublicUtils.hideSoft(mContext, view);
		back = (ImageView) view.findViewById(R.id.readlog_back);
		time = (TextView) view.findViewById(R.id.readlog_time);
		type = (TextView) view.findViewById(R.id.readlog_type);
		modify = (Button) view.findViewById(R.id.readlog_modify);
		delete = (Button) view.findViewById(R.id.readlog_del);
		title = (TextView) view.findViewById(R.id.readlog_title);
		addLogContent = (TextView) view.findViewById(R.id.readlog_log);
		if (from != 3) {
			modify.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else {
			modify.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(15, data);
			}
		});

		modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyLog(logId);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDelDone) {
					deleteLog(logId);
				}
			}
		});
		initViewData();
		return view;
	}

	/**
	 * Reloads the views for another entry, but button visibility keeps what onCreateView set, even
	 * if backfrom changed.
	 */
	public void refreshData(Bundle data) {
		this.data = data;
		logId = data.getInt("logId");
		from = data.getInt("backfrom");
		initViewData();
	}

	/**
	 * Adds isModify=true to the shared data bundle before handing it to the host with code 32. The
	 * key stays set when back later sends the same bundle with code 15.
	 */
	public void modifyLog(int logId) {
		data.putInt("logId", logId);
		data.putBoolean("isModify", true);
		ibtnCallListener.transferMsg(32, data);
	}

	// 删除日志
	public void deleteLog(final int logId) {
		// Sends Uid and DiaryId on a background thread under code 77. The id is also passed as the
		// last RequestRunnable argument; the handler reads it back from the id extra to delete the
		// local row.
		isDelDone = false;
		mHandler.sendEmptyMessage(-9);
		String url = "http://api.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "DiaryDel"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("DiaryId", logId + ""));
		new Thread(new RequestRunnable(mContext, mHandler, 77, url, params,
				null, logId + "")).start();
	}

	// 初始化数据
	public void initViewData() {
		// With logId 0, or no matching row, the views keep their current text. The cursor is
		// closed whether or not a row was found.
		if (logId > 0) {
			Cursor logCur = logTable.qurey("ID = " + logId);
			if (logCur.moveToFirst()) {
				typeId = logCur.getInt(logCur.getColumnIndex("CateId"));
				if (typeId == 0) {
					typeId = 4;
				}
				// Appending an empty string turns a null column into the text "null".
				titleStr = logCur.getString(logCur.getColumnIndex("Title")) + "";
				timeStr = logCur.getString(logCur.getColumnIndex("AddTime"))
						+ "";
				logContentStr = logCur.getString(logCur
						.getColumnIndex("Content"));
				isOpenStr = logCur.getString(logCur.getColumnIndex("IsOpen"));
				// Only ids 4 to 7 have labels; any other id leaves the type view unchanged.
				switch (typeId) {
				case 4:
					type.setText("情感物语");
					break;
				case 5:
					type.setText("生活点滴");
					break;
				case 6:
					type.setText("文学随笔");
					break;
				case 7:
					type.setText("其他日志");
					break;

				default:
					break;
				}
				title.setText(titleStr);
				time.setText(timeStr);
				addLogContent.setText("\t" + logContentStr);
			}
			logCur.close();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 删除日志
			case 77:
				isDelDone = true;
				if (show != null) {
					show.cancel();
				}
				// When no reply is present it falls back to {}, whose missing Result key throws a
				// JSONException that is only logged, so no dialog appears.
				String result = msg.getData().getString("request_result", "{}");
				final String logId = msg.getData().getString("id");
				try {
					JSONObject json = new JSONObject(result);
					final int resultCode = json.getInt("Result");
					new AlertDialog.Builder(mContext, R.style.dialog)
							.setTitle("删除日志")
							.setMessage(json.getString("MessageString"))
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Only 100 counts as success: the local row is
											// deleted, MyLogFragment is refreshed if it is still
											// registered under that tag, and the host is sent code
											// 15. Other codes just close the dialog.
											if (resultCode == 100) {
												logTable.deleteId(logId);
												MyLogFragment myLog_F = (MyLogFragment) fm
														.findFragmentByTag("MyLogFragment");
												if (myLog_F != null) {
													myLog_F.refreshData();
												}
												ibtnCallListener.transferMsg(15, data);
											}
											dialog.dismiss();
										}
									}).create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -9:
				// deleteLog posts -9 itself before starting the request; nothing is done for it
				// here.
				break;
			case -100:
				// Re-enables delete so it can be retried once a network is available.
				isDelDone = true;
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				if (show != null) {
					show.cancel();
				}
				break;
			}
		}
	};
}

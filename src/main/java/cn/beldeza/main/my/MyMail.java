/*
 * Loads the signed-in user's notice list and shows it through NoticeAdapter, which receives both
 * mHandler and the activity listener. refreshData posts the request tagged 4, and mHandler turns
 * the record array into NoticeBeans. Messages tagged -27, 27 and 28 arrive on the same handler.
 * -27 shows a progress dialog and any other message cancels it, so the dialog stays up from a -27
 * until the next message of any kind.
 */
package cn.beldeza.main.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.beldeza.net.ShowDialog;
import cn.jallerio.data.SharePreferenceUtil;

import com.easemob.chatuidemo.adapter.NoticeAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息：服务器的通知列表；查看和删除由NoticeAdapter发出，回复(28/27)后重新读取列表。
 */
public class MyMail extends Fragment {
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private NoticeAdapter adapter;
	/**
	 * Created on the first -27 and reused after that.
	 */
	private ProgressDialog show;
	private String uid;

	public static MyMail newInstance(Bundle data) {
		MyMail f = new MyMail();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		View view = inflater.inflate(R.layout.fragment_my_mail, container, false);
		adapter = new NoticeAdapter(mContext, mHandler, new LinkedList<NoticeBean>(), ibtnCallListener);
		((ListView) view.findViewById(R.id.my_mail_list)).setAdapter(adapter);
		view.findViewById(R.id.my_mail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(3, null);
			}
		});
		// The arguments are passed on, but refreshData does not read its parameter.
		refreshData(getArguments());
		return view;
	}

	/*读取消息列表*/
	public void refreshData(Bundle data) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "NoticeList"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Page", "1"));
		new Thread(new RequestRunnable(mContext, mHandler, 4, "http://api.example/app/api.php", params)).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message except -27 closes the dialog, including -100 and the list reply.
			if (msg.what != -27 && show != null) {
				show.cancel();
			}
			String result = msg.getData().getString("request_result");
			switch (msg.what) {
			case -27:
				if (show == null) {
					show = ShowDialog.createProgressDialog(mContext);
				}
				show.show();
				break;
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (result != null) {
					try {
						// A reply without Data or record throws, and the current list stays.
						JSONArray record = new JSONObject(result).getJSONObject("Data").getJSONArray("record");
						LinkedList<NoticeBean> list = new LinkedList<NoticeBean>();
						for (int i = 0; i < record.length(); i++) {
							JSONObject o = record.getJSONObject(i);
							// getString and getInt throw on a missing key, so one incomplete
							// record drops the whole refresh.
							list.add(new NoticeBean(o.getString("ID"), o.getString("ToUid"), o.getString("SendTime"),
									o.getString("Content"), o.getInt("ReadFlag"), o.getInt("MsgType")));
						}
						adapter.refresh(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 27:
			case 28:
				// Refetches page 1 after 27 or 28, whatever those replies contain.
				refreshData(null);
				break;
			}
		}
	};
}

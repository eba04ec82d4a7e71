/*
 * Fetches the first page of the signed-in user's diaries from the server, stores each record in
 * TableLog and shows the records in a list whose rows report back through the activity listener.
 * onCreate reads the user id and opens the table before onCreateView builds the adapter and calls
 * refreshData, so both are ready when a reply arrives. refreshData runs the request on a
 * background thread. The reply comes back to mHandler on the main thread, which writes the rows
 * and hands a new list to the adapter.
 */
package cn.beldeza.main.index;

import android.app.Activity;
import android.content.ContentValues;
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
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的日记：服务器的日记存入TableLog并列出；一行打开ReadLogFragment(31)，写日记打开AddLogFragment(32)。
 */
public class MyLogFragment extends Fragment {
	/**
	 * Keys copied from every server record into a TableLog row. Each is stored as a string, and a
	 * key absent from the record is stored as the "" that optString returns.
	 */
	private static final String[] FIELDS = { "ID", "Uid", "CateId", "CateName", "Title", "Content", "IsOpen", "IsTop",
			"Hits", "AddTime", "UpdateTime" };
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private TableLog logTable;
	private MylogItemAdapter adapter;
	private String uid;

	public static MyLogFragment newInstance(Bundle data) {
		MyLogFragment f = new MyLogFragment();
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
		// Sent as Uid with every list request.
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		// The table is initialized with a context before getInstance is called, the same order
		// every fragment here follows.
		TableLog.initializeInstance(mContext);
		logTable = TableLog.getInstance();
		logTable.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mylog, container, false);
		// backfrom 3: ReadLogFragment offers modify and delete for one's own diaries
		Bundle rowData = new Bundle();
		rowData.putInt("backfrom", 3);
		adapter = new MylogItemAdapter(mContext, new ArrayList<MylogItem>(), false, rowData, ibtnCallListener);
		((ListView) view.findViewById(R.id.mylog_list)).setAdapter(adapter);
		view.findViewById(R.id.mylog_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(3, null);
			}
		});
		view.findViewById(R.id.mylog_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(32, new Bundle());
			}
		});
		// Runs whenever the view is created, so coming back to this screen fetches page 1 again.
		refreshData();
		return view;
	}

	/*重新读取日记*/
	public void refreshData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "DiaryList"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Page", "1"));
		// The what value 15 tags the reply, so the handler can match it.
		new Thread(new RequestRunnable(mContext, mHandler, 15, "http://api.example/app/api.php", params)).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("request_result");
			// -100 only shows the no-network toast and leaves the current list unchanged.
			if (msg.what == -100) {
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 15 && result != null) {
				try {
					JSONArray record = new JSONObject(result).getJSONObject("Data").getJSONArray("record");
					List<MylogItem> list = new ArrayList<MylogItem>();
					for (int i = 0; i < record.length(); i++) {
						JSONObject o = record.getJSONObject(i);
						ContentValues values = new ContentValues();
						for (String k : FIELDS) {
							values.put(k, o.optString(k));
						}
						// Every stored row is marked page 1, because only the first page is ever
						// requested.
						values.put("page", 1);
						// Stored under the record's ID, the same id the list row carries.
						logTable.insert(o.getInt("ID"), values);
						list.add(new MylogItem(o.getInt("ID"), o.optString("Title"), o.optString("Content"),
								o.optString("AddTime"), o.optString("CateName")));
					}
					// Replaces the adapter's rows with this page. An empty record array empties
					// the list. A parse error before this point keeps the old list, although rows
					// already inserted stay in the table.
					adapter.refresh(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}

/*
 * Lists the user's money records from the first page of MoneyRecord. load runs when the view is
 * built, and again each time the fragment is shown after being hidden. mHandler turns each record
 * into a UserRecordItem and replaces the adapter's whole content. The empty view shows when there
 * are no records.
 */
package cn.beldeza.main.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's money records, newest first.
 */
public class MyUserRecord extends Fragment {

	private Context mContext;
	private String uid;
	private UserRecordItemAdapter adapter;

	public static MyUserRecord newInstance(FragmentManager fm, int index) {
		return new MyUserRecord();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.my_list);
		list.setEmptyView(view.findViewById(R.id.my_list_empty));
		adapter = new UserRecordItemAdapter(mContext, new LinkedList<UserRecordItem>());
		list.setAdapter(adapter);
		load();
		return view;
	}

	/**
	 * Reloads when the fragment becomes visible again, so records added meanwhile appear without
	 * rebuilding the view.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			load();
		}
	}

	private void load() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "MoneyRecord"));
		params.add(new BasicNameValuePair("Uid", uid));
		// Only page 1 is requested; later pages are never fetched.
		params.add(new BasicNameValuePair("Page", "1"));
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params)).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONArray record = new JSONObject(msg.getData().getString("request_result")).getJSONObject("Data")
						.getJSONArray("record");
				// A new list is built each time, so an answer replaces the shown records rather
				// than adding to them.
				LinkedList<UserRecordItem> items = new LinkedList<UserRecordItem>();
				for (int i = 0; i < record.length(); i++) {
					JSONObject o = record.getJSONObject(i);
					UserRecordItem item = new UserRecordItem();
					// The record's Memo is stored in the item's bank field.
					item.setBank(o.getString("Memo"));
					item.setTime(o.getString("AddTime"));
					item.setMoney(o.getString("Money"));
					// Only IsIncome 1 counts as income; any other number gives false.
					item.setIncome(o.getInt("IsIncome") == 1);
					items.add(item);
				}
				adapter.refresh(items);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

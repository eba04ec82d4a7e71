/*
 * Shows follow relations of one type in a grid: type 1 is the people the user follows, type 2 is
 * the people following the user. Each page reply is handed to AttentionParser. The handler then
 * reads back every stored record of this type, requests user info only for the page just parsed,
 * and chains to the next page. show joins that stored order with cached rows in TablerUserList, so
 * a user appears only once their info is stored. Replies tagged 91 update a user's stored hit
 * count. mHandler is also given to the adapter.
 */
package cn.beldeza.main.my;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.GridView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.GridItem;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.AttentionParser;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableAttention;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

import com.easemob.chatuidemo.adapter.GridItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 关注列表：1 我关注的人，2 关注我的人
 */
public class MyAttentionFragment extends Fragment {

	private static final String URL = "http://api.example/app/api.php";
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private String type;
	/**
	 * The other party's uid for each stored follow record, newest ID first. It is rebuilt from the
	 * table on every list reply.
	 */
	private List<String> uids = new ArrayList<String>();
	/**
	 * The same list object is passed to the adapter and refilled in place by show.
	 */
	private List<GridItem> items = new ArrayList<GridItem>();
	private GridItemAdapter adapter;
	private TableAttention attention;
	private TablerUserList userList;

	public static MyAttentionFragment newInstance(FragmentManager fm, int type) {
		MyAttentionFragment f = new MyAttentionFragment();
		Bundle args = new Bundle();
		// Type is the only argument read back, in onCreateView.
		args.putInt("type", type);
		f.setArguments(args);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Kept as a string because it goes into both the request parameters and the SQL selection.
		type = getArguments().getInt("type") + "";
		TableAttention.initializeInstance(mContext);
		attention = TableAttention.getInstance();
		TablerUserList.initializeInstance(mContext);
		userList = TablerUserList.getInstance();
		Bundle data = new Bundle();
		data.putInt("backfrom", 11);
		adapter = new GridItemAdapter(mContext, items, new ImageResizer(mContext, 200), mHandler, data, ibtnCallListener);
		GridView grid = (GridView) inflater.inflate(R.layout.fragment_my_grid, container, false);
		grid.setAdapter(adapter);
		load(1);
		return grid;
	}

	/**
	 * Every request also carries Type. The reply returns to mHandler tagged with what.
	 */
	private void request(int what, String ac, String uid, String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", ac));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Type", type));
		params.add(new BasicNameValuePair("Page", page));
		new Thread(new RequestRunnable(mContext, mHandler, what, URL, params)).start();
	}

	private void load(int page) {
		// The list is always requested for the signed-in user's own id.
		request(1, "AttentionList", SharePreferenceUtil.getString(mContext, "InsertID", ""), page + "");
	}

	/**
	 * The listed users in the order of the stored follow records, as far as their records are stored.
	 */
	private void show() {
		items.clear();
		for (String uid : uids) {
			Cursor cur = userList.qureyUid(uid);
			// A user with no cached row is skipped here and appears on a later show, once the
			// UserInfo reply has been parsed.
			if (cur.moveToFirst()) {
				items.add(new GridItem(uid, cur.getString(cur.getColumnIndex("Username")), null, null,
						cur.getInt(cur.getColumnIndex("Hits")) + "", "null", cur.getString(cur.getColumnIndex("UserImg")),
						0, Integer.parseInt(type)));
			}
			cur.close();
		}
		adapter.refreshData(items);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				Toast.makeText(mContext, "请打开网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			if (msg.arg1 != 1) {
				return;
			}
			String result = msg.getData().getString("request_result");
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("Result");
				// 100 is success for every request, and 300 is also accepted for what 91. Any
				// other code shows the server's MessageString and nothing changes.
				if (code != 100 && (msg.what != 91 || code != 300)) {
					Toast.makeText(mContext, json.getString("MessageString"), Toast.LENGTH_SHORT).show();
					return;
				}
				switch (msg.what) {
				case 1:
					// page[1] is compared with the stored page and chained while it is below
					// page[0], so the two act as current page and page count.
					int[] page = new AttentionParser().parse(mContext, type, result);
					uids.clear();
					Cursor cur = attention.openDatabase().query(TableAttention.TABLE_attention_name, null, "type = ?",
							new String[] { type }, null, null, "ID desc");
					while (cur.moveToNext()) {
						// For type 1 the other party is FollowUid. For type 2 it is Uid.
						String uid = cur.getString(cur.getColumnIndex(type.equals("1") ? "FollowUid" : "Uid"));
						uids.add(uid);
						// Only records stored with the page just parsed trigger a UserInfo
						// request. With page 2 of 3, only page-2 rows are fetched, then page 3 is
						// loaded.
						if (cur.getInt(cur.getColumnIndex("page")) == page[1]) {
							request(2, "UserInfo", uid, "1");
						}
					}
					cur.close();
					attention.closeDatabase();
					show();
					if (page[1] < page[0]) {
						load(page[1] + 1);
					}
					break;
				case 2:
					// Stores the user under the "attention" key. show then adds that user if the
					// row is now found.
					new UserListDateParser().parse(mContext, "attention", result);
					show();
					break;
				case 91:
					ContentValues values = new ContentValues();
					values.put(TablerUserList.TABLE_UserList_item_isHits, 2);
					values.put(TablerUserList.TABLE_UserList_item_Hits, json.getJSONObject("Data").getInt("Hits"));
					// The uid comes from the message data. The hits come from the reply, and
					// isHits is set to 2.
					userList.updataUid(msg.getData().getString("uid"), values);
					show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

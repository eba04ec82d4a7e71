/*
 * Lets the user publish a service offer and shows the services stored for that user. Cached
 * service types and services are drawn from the local tables first, then ServiceCats (what 1) and
 * ServiceList (what 3) are requested. mHandler writes each answer into the matching table and
 * redraws from it. A submit goes out as ServiceAdd (what 2), and when its Result is 100 the list
 * is requested again. isReferDone is the one flag shared between the button and the handler, and
 * it blocks a second submit until an answer arrives.
 */
package cn.beldeza.main.my;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.index.IndexFragment;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableServiceList;
import cn.jallerio.data.TableTypeInt;
import cn.jallerio.data.TypeIntParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Publishes a service of the user and lists the user's services.
 */
public class MyMemberIssue extends Fragment {

	/**
	 * Fields that MyDynamicGrid.values copies from each ServiceList record; the values are stored
	 * in serviceTable under the record's ID.
	 */
	private static final String[] COLS = { "ID", "Uid", "ServiesCats", "Price", "LatestHour", "OnlyDay", "TimeFrom",
			"TimeTo", "Memo", "IsOnline" };

	private Context mContext;
	private String uid;
	private TableTypeInt typeTable;
	private TableServiceList serviceTable;
	private SQLiteDatabase serviceDb;
	private IssueServiceTypeItemAdapter typeAdapter;
	private EditText price, hours, day, from, to, memo;
	private CheckBox online;
	private LinearLayout list;
	/**
	 * False from the moment a ServiceAdd is sent until mHandler gets its answer, a no-network
	 * message or an exception; while false, the submit button does nothing.
	 */
	private boolean isReferDone = true;

	public static MyMemberIssue newInstance(FragmentManager fm, int index) {
		return new MyMemberIssue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		// Each table singleton is initialized before getInstance and opened before onCreateView
		// reads it through showTypes and showServices.
		TableTypeInt.initializeInstance(mContext);
		typeTable = TableTypeInt.getInstance();
		typeTable.openDatabase();
		TableServiceList.initializeInstance(mContext);
		serviceTable = TableServiceList.getInstance();
		serviceDb = serviceTable.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_member_issue, container, false);
		// Starts empty; showTypes fills it from the type table.
		typeAdapter = new IssueServiceTypeItemAdapter(mContext, new ArrayList<ServiesCat>());
		((GridView) view.findViewById(R.id.my_member_issue_types)).setAdapter(typeAdapter);
		price = (EditText) view.findViewById(R.id.my_member_issue_price);
		hours = (EditText) view.findViewById(R.id.my_member_issue_hours);
		day = (EditText) view.findViewById(R.id.my_member_issue_day);
		from = (EditText) view.findViewById(R.id.my_member_issue_from);
		to = (EditText) view.findViewById(R.id.my_member_issue_to);
		memo = (EditText) view.findViewById(R.id.my_member_issue_memo);
		online = (CheckBox) view.findViewById(R.id.my_member_issue_online);
		list = (LinearLayout) view.findViewById(R.id.my_member_issue_list);
		view.findViewById(R.id.my_member_issue_refer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isReferDone) {
					refer();
				}
			}
		});
		// Local data is shown before the requests go out, so the page is filled before any answer
		// arrives, or when none does.
		showTypes();
		showServices();
		request(1, params("ServiceCats"));
		request(3, params("ServiceList"));
		return view;
	}

	/**
	 * Every request carries the action name and the stored user id; callers append their own
	 * fields to the returned list.
	 */
	private List<NameValuePair> params(String ac) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", ac));
		params.add(new BasicNameValuePair("Uid", uid));
		return params;
	}

	private void request(int what, List<NameValuePair> params) {
		new Thread(new RequestRunnable(mContext, mHandler, what, "http://api.example/app/api.php", params)).start();
	}

	private void refer() {
		String ids = "";
		// Checked category ids are joined with commas in adapter order, so checking ids 3 and 7
		// gives "3,7".
		for (int i = 0; i < typeAdapter.getCount(); i++) {
			if (typeAdapter.getItem(i).isChecked()) {
				ids += (ids.length() > 0 ? "," : "") + typeAdapter.getItem(i).getCatId();
			}
		}
		// A type and a price are the only required inputs; the other fields are sent trimmed, even
		// when they are empty.
		if (ids.length() == 0) {
			Toast.makeText(mContext, "请选择服务类型", Toast.LENGTH_SHORT).show();
		} else if (price.getText().toString().trim().length() == 0) {
			Toast.makeText(mContext, "请输入服务价格", Toast.LENGTH_SHORT).show();
		} else {
			isReferDone = false;
			List<NameValuePair> params = params("ServiceAdd");
			params.add(new BasicNameValuePair("ServiesIds", ids));
			// keys and fields are paired by index, so both arrays must keep the same order and
			// length.
			String[] keys = { "Price", "LatestHour", "OnlyDay", "TimeFrom", "TimeTo", "Memo" };
			EditText[] fields = { price, hours, day, from, to, memo };
			for (int i = 0; i < keys.length; i++) {
				params.add(new BasicNameValuePair(keys[i], fields[i].getText().toString().trim()));
			}
			params.add(new BasicNameValuePair("IsOnline", online.isChecked() ? "1" : "0"));
			request(2, params);
		}
	}

	private void showTypes() {
		List<ServiesCat> cats = new ArrayList<ServiesCat>();
		Cursor c = typeTable.qureyType("ServiesCat");
		while (c.moveToNext()) {
			ServiesCat cat = new ServiesCat();
			cat.setCatId(c.getInt(c.getColumnIndex("item_id")));
			cat.setName(IndexFragment.get(c, "name"));
			// Carries each category's checked state over from the current adapter items by catId,
			// so a redraw after answer 1 keeps the user's ticks.
			for (int i = 0; i < typeAdapter.getCount(); i++) {
				if (typeAdapter.getItem(i).getCatId() == cat.getCatId()) {
					cat.setChecked(typeAdapter.getItem(i).isChecked());
				}
			}
			// Rows whose item_id is 0 or negative are left out of the grid.
			if (cat.getCatId() > 0) {
				cats.add(cat);
			}
		}
		c.close();
		typeAdapter.refresh(cats);
	}

	private void showServices() {
		// Cleared first, so each call rebuilds the whole list rather than adding to it.
		list.removeAllViews();
		Cursor c = serviceDb.query(TableServiceList.TABLE_serviceList_name, null, "Uid = ?", new String[] { uid },
				null, null, "ID desc");
		while (c.moveToNext()) {
			TextView t = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, list,
					false);
			// Builds a two-line entry. The first line holds the categories, the price per hour and
			// an online mark when IsOnline is "1". The next holds the day, the time range and the
			// minimum hours, and the memo goes on the last line.
			t.setText(IndexFragment.get(c, "ServiesCats") + "  " + IndexFragment.get(c, "Price") + "金币/小时"
					+ ("1".equals(IndexFragment.get(c, "IsOnline")) ? "（线上）" : "") + "\n"
					+ IndexFragment.get(c, "OnlyDay") + " " + IndexFragment.get(c, "TimeFrom") + "-"
					+ IndexFragment.get(c, "TimeTo") + "时  最少" + IndexFragment.get(c, "LatestHour") + "小时\n"
					+ IndexFragment.get(c, "Memo"));
			list.addView(t);
		}
		c.close();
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
					// Stores the fetched categories in the type table, then redraws the grid from
					// that table.
					new TypeIntParser().parse(mContext, "ServiesCat", result);
					showTypes();
					break;
				case 2:
					isReferDone = true;
					JSONObject json = new JSONObject(result);
					Toast.makeText(mContext, json.getString("MessageString"), Toast.LENGTH_SHORT).show();
					// Only a Result of 100 triggers a new ServiceList request; any other result
					// only shows the message.
					if (json.getInt("Result") == 100) {
						request(3, params("ServiceList"));
					}
					break;
				case 3:
					JSONArray record = new JSONObject(result).getJSONObject("Data").getJSONArray("record");
					for (int i = 0; i < record.length(); i++) {
						serviceTable.insert(record.getJSONObject(i).getInt("ID"),
								MyDynamicGrid.values(record.getJSONObject(i), COLS));
					}
					showServices();
					break;
				}
			} catch (Exception e) {
				// Any exception, including one from a missing or malformed answer, re-enables
				// submitting so the button is not left blocked.
				isReferDone = true;
				e.printStackTrace();
			}
		}
	};
}

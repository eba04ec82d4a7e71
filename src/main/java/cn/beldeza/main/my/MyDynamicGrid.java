/*
 * Shows the user's orders of one type in a list, cached in TableServiceTypeList under that type.
 * onCreate reads the uid and the starting type and opens the database. For types 37 and 38 it also
 * starts GuideYaoyue while the First_yaoyue flag is 1. onCreateView shows the cached rows at once
 * and then requests page 1. The reply is written by store, which replaces the type's rows, and
 * show re-reads them into beans. update switches the type and reloads once the view exists.
 */
package cn.beldeza.main.my;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.index.IndexFragment;
import cn.beldeza.main.GuideYaoyue;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableServiceTypeList;

import com.easemob.applib.model.ServiceListBean;
import com.easemob.chatuidemo.adapter.ServicesListItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The orders of one type: 32 bought, 33 sold, 37 invitations sent, 38 received.
 */
public class MyDynamicGrid extends Fragment {

	/**
	 * Order fields copied from each record. Only those present in the record are copied.
	 */
	private static final String[] COLS = { "ID", "Code", "Uid", "ToUid", "ServiesCats", "Price", "ServHour",
			"OrderAmount", "Status", "PingjiaContent", "SendTime", "ToUsername", "ToMobile", "ToEmail", "ToUserImg" };

	private Context mContext;
	private String uid;
	private int type;
	private TableServiceTypeList table;
	private SQLiteDatabase db;
	private ListView list;
	private ServicesListItemAdapter adapter;

	public static MyDynamicGrid newInstance(Bundle data) {
		MyDynamicGrid f = new MyDynamicGrid();
		// Copies the Bundle, so later changes to the caller's Bundle do not reach the arguments.
		f.setArguments(new Bundle(data));
		return f;
	}

	public void update(Bundle data) {
		// Keeps the current type when the Bundle has no initPosition.
		type = data.getInt("initPosition", type);
		// Before onCreateView the list is null, so only the type changes, and onCreateView's own
		// load then uses the new type.
		if (list != null) {
			load();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		// Defaults to 32, bought orders.
		type = getArguments().getInt("initPosition", 32);
		TableServiceTypeList.initializeInstance(mContext);
		table = TableServiceTypeList.getInstance();
		db = table.openDatabase();
		// First_yaoyue defaults to 1, so the guide opens until some other value is stored.
		if ((type == 37 || type == 38) && SharePreferenceUtil.getInt(mContext, "First_yaoyue", 1) == 1) {
			startActivity(new Intent(mContext, GuideYaoyue.class));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_list, container, false);
		list = (ListView) view.findViewById(R.id.my_list);
		list.setEmptyView(view.findViewById(R.id.my_list_empty));
		adapter = new ServicesListItemAdapter(mContext, new ArrayList<ServiceListBean>(),
				new ImageResizer(mContext, 64), mHandler);
		list.setAdapter(adapter);
		// Cached rows are shown before the request returns, so the list is filled even offline.
		show();
		load();
		return view;
	}

	private void load() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "OrderList"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Type", type + ""));
		params.add(new BasicNameValuePair("Page", "1"));
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params)).start();
	}

	/**
	 * Skipping missing keys leaves those columns unset instead of storing "". Present values are
	 * stored as strings.
	 */
	static ContentValues values(JSONObject item, String[] cols) {
		ContentValues v = new ContentValues();
		for (String col : cols) {
			if (item.has(col)) {
				v.put(col, item.optString(col));
			}
		}
		return v;
	}

	private void store(String result) throws Exception {
		JSONObject data = new JSONObject(result).getJSONObject("Data");
		JSONArray record = data.getJSONArray("record");
		// All rows of this type are deleted first, so orders the server no longer returns
		// disappear from the cache.
		table.deleteType(type + "");
		for (int i = 0; i < record.length(); i++) {
			JSONObject item = record.getJSONObject(i);
			ContentValues v = values(item, COLS);
			v.put("type", type + "");
			// The page comes from the reply. Only page 1 is ever requested.
			v.put("page", data.getInt("page"));
			table.insert(item.getInt("ID"), type + "", v);
		}
	}

	private void show() {
		List<ServiceListBean> items = new ArrayList<ServiceListBean>();
		Cursor c = db.query(TableServiceTypeList.TABLE_serviceSellList_name, null, "type = ?",
				new String[] { type + "" }, null, null, "ID desc");
		while (c.moveToNext()) {
			ServiceListBean b = new ServiceListBean();
			String img = IndexFragment.get(c, "ToUserImg"), cats = IndexFragment.get(c, "ServiesCats"), pingjia = IndexFragment.get(c, "PingjiaContent");
			b.setId(IndexFragment.get(c, "Code"));
			// For bought (32) and sent invitations (37) the other party is ToUid. For 33 and 38 it
			// is Uid.
			b.setToUid(IndexFragment.get(c, type == 32 || type == 37 ? "ToUid" : "Uid"));
			// An empty image path gives "" rather than a bare host prefix.
			b.setUrl(TextUtils.isEmpty(img) ? "" : "http://www.datingapp.example/" + img);
			b.setTime(IndexFragment.get(c, "SendTime"));
			b.setPhone(IndexFragment.get(c, "ToMobile"));
			b.setEmail(IndexFragment.get(c, "ToEmail"));
			b.setUserInfo("对方：" + IndexFragment.get(c, "ToUsername"));
			// Orders with no service category show as 邀约.
			b.setServiceCats(TextUtils.isEmpty(cats) ? "邀约" : cats);
			// Only Status 1 counts as paid. Every other value shows 未支付.
			b.setStatus(c.getInt(c.getColumnIndex("Status")) == 1 ? "已支付" : "未支付");
			b.setMoney(IndexFragment.get(c, "OrderAmount"));
			b.setPrice(IndexFragment.get(c, "Price"));
			b.setHourCount(IndexFragment.get(c, "ServHour"));
			// ServHour "2" becomes "2小时".
			b.setDuration(IndexFragment.get(c, "ServHour") + "小时");
			b.setPingjia(TextUtils.isEmpty(pingjia) ? "暂无评价" : pingjia);
			items.add(b);
		}
		c.close();
		adapter.refreshData(items);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String result = msg.getData().getString("request_result");
				// Replies are used only once the view exists and the reply carries a result. A
				// parse error leaves the previously shown rows.
				if (result != null && list != null) {
					try {
						store(result);
						show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}

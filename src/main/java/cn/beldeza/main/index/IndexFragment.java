/*
 * Each filter set gets a key made of the code and the filter pairs, and every request carries that
 * key. A reply whose key no longer matches is dropped, and a refresh with the same key keeps the
 * grid as it is. Pages load one at a time as the grid scrolls to its end; the loading flag guards
 * this and the server's pageCount bounds it. Each reply is parsed into the local user table first,
 * and the cards are then built from table rows in the server's order. The static get, name, city
 * and hitsResult helpers are shared with IndexDetails.
 */
package cn.beldeza.main.index;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.GridItem;
import cn.beldeza.main.GuideIndex;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.DBCityManager;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.TypeIntBean;
import cn.jallerio.data.TypeIntUtils;
import cn.jallerio.data.UserListDateParser;

import com.melvirex.data.GridPushAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：用户网格，按页加载。code 1 全部用户，26 某职业（typeId），28 搜索（SearchWhere1/2 的条件）。
 */
public class IndexFragment extends Fragment {

	/** UserList 的字段与搜索页写入 bundle 的键，成对排列 */
	private static final String[] SEARCH = { "Key", "search_username", "Mobile", "search_phone", "Sex", "search_sex",
			"AgeMin", "search_startage", "AgeMax", "search_stopage", "Jobs", "search_jobs", "Province", "search_province",
			"City", "search_city", "HasImg", "search_havepic", "HasService", "search_havesercice" };
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private Bundle data;
	/**
	 * Null until the first refreshData after the view is built. load sends it, and the reply check
	 * compares against it.
	 */
	private String key;
	/**
	 * page is the last page loaded and pageCount the total, both taken from the server reply. Both
	 * being 0 means nothing is loaded yet, which also blocks scroll loading until the first reply
	 * arrives.
	 */
	private int code, page, pageCount;
	/**
	 * True from a request until its reply or a no-network message, so the scroll listener never
	 * asks twice for the same page. A stale reply leaves it set.
	 */
	private boolean loading;
	private TextView address, title;
	private GridPushAdapter adapter;
	private TablerUserList userList;

	public static IndexFragment newInstance(Bundle data) {
		IndexFragment f = new IndexFragment();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		DBCityManager.initializeInstance(mContext);
		DBCityManager.getInstance().openDatabase();
		View view = inflater.inflate(R.layout.fragment_index, container, false);
		address = (TextView) view.findViewById(R.id.index_address);
		title = (TextView) view.findViewById(R.id.index_title);
		address.setText(SharePreferenceUtil.getString(mContext, IndexAddress.KEY_cityStr, ""));
		address.setOnClickListener(listener);
		view.findViewById(R.id.index_search).setOnClickListener(listener);
		view.findViewById(R.id.index_promotion).setOnClickListener(listener);
		GridView grid = (GridView) view.findViewById(R.id.index_grid);
		// mHandler goes to the adapter so likes made on cards return here as message 91, with the
		// card's position.
		adapter = new GridPushAdapter(mContext, new ImageResizer(mContext, 200), mHandler, new Bundle(),
				ibtnCallListener);
		userList = TablerUserList.getInstance();
		adapter.setAbsListView(grid);
		grid.setAdapter(adapter);
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// For example, with 30 rows, 10 visible and the first at 20, 20 + 10 reaches 30, so
			// the next page loads if page is below pageCount.
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 滑到底部时加载下一页
				if (total > 0 && first + visible >= total && !loading && page < pageCount)
					load(page + 1);
			}
		});
		// The guide opens while firstIndex is 1, which is also the default when it is unset.
		if (SharePreferenceUtil.getInt(mContext, "firstIndex", 1) == 1)
			startActivity(new Intent(mContext, GuideIndex.class));
		// The view fields are set by now, so this call runs the full first load from the
		// arguments.
		refreshData(getArguments());
		return view;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button opens its page with backfrom 1. The address opens 30, search opens 2,
			// and any other view (promotion) opens 19.
			Bundle back = new Bundle();
			back.putInt("backfrom", 1);
			ibtnCallListener.transferMsg(v.getId() == R.id.index_address ? 30
					: v.getId() == R.id.index_search ? 2 : 19, back);
		}
	};

	/**
	 * 条件（含选定的城市）变了才清空重载；同样的条件（如从详情返回）保留已加载的内容。
	 */
	public void refreshData(Bundle data) {
		// code falls back to 1 when the bundle holds none.
		code = data.getInt("code", 1);
		// The bundle is copied so the backfrom put below leaves the caller's bundle unchanged.
		this.data = new Bundle(data);
		// For example, code 26 with typeId 5 and stored city 12 gives 26[TypeId=5, City=12].
		// Picking another city changes the key and forces a reload.
		String newKey = code + filters().toString();
		// Before the view exists only code and data are kept. key stays unset, so the call from
		// onCreateView always loads.
		if (adapter == null)
			return;
		if (newKey.equals(key)) {
			// 重绘卡片：详情页里点的赞已记入用户表
			adapter.notifyDataSetChanged();
			return;
		}
		key = newKey;
		// backfrom carries this list's code into the bundle handed to the cards.
		this.data.putInt("backfrom", code);
		title.setText(code == 1 ? "首页" : data.getString("title", ""));
		adapter.clear(this.data);
		// Setting both to 0 blocks scroll loading until page 1 answers.
		page = pageCount = 0;
		load(1);
	}

	public void setAddress(String addr) {
		if (address != null)
			address.setText(addr);
	}

	private List<NameValuePair> filters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (code == 26)
			params.add(new BasicNameValuePair("TypeId", data.getString("typeId")));
		// 首页与职业列表只列地址页（或注册时）选定城市的用户；城市已定省份
		if (code != 28)
			params.add(new BasicNameValuePair("City", SharePreferenceUtil.getInt(mContext, IndexAddress.KEY_cityId, -1) + ""));
		// For code 28 every search field is sent, with -1 where the search page left it out. For
		// example, only search_sex 1 gives Sex=1 and -1 for Key, Mobile and the rest.
		for (int i = 0; code == 28 && i < SEARCH.length; i += 2)
			params.add(new BasicNameValuePair(SEARCH[i], data.getString(SEARCH[i + 1], "-1")));
		return params;
	}

	private void load(int p) {
		// The flag is set before the thread starts, so a scroll event in between cannot start a
		// second request.
		loading = true;
		List<NameValuePair> params = filters();
		params.add(new BasicNameValuePair("Ac", "UserList"));
		params.add(new BasicNameValuePair("Page", p + ""));
		// key travels with the request and comes back under id for the stale-reply check.
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params, null,
				key)).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -100:
				// The flag is also cleared on no network, so the next scroll to the end tries
				// again.
				loading = false;
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 条件已变的旧回复不要
				if (!key.equals(msg.getData().getString("id")))
					break;
				loading = false;
				try {
					String result = msg.getData().getString("request_result");
					// The parser writes the rows into the user table and returns the page count
					// first, then the current page.
					int[] pages = new UserListDateParser().parse(mContext, code + "", result);
					pageCount = pages[0];
					page = pages[1];
					// 按服务器的顺序从用户表取出本页的行
					JSONArray record = new JSONObject(result).getJSONObject("Data").getJSONArray("record");
					List<Object> list = new ArrayList<Object>();
					for (int i = 0; i < record.length(); i++) {
						Cursor c = userList.qureyUid(record.getJSONObject(i).getString("Uid"));
						// A uid missing from the table is skipped, so a page can show fewer cards
						// than record holds.
						if (c.moveToFirst())
							list.add(new GridItem(get(c, "Uid"), get(c, "Username"), city(c),
									name(TypeIntUtils.jobs, get(c, "Jobs")), c.getInt(c.getColumnIndex("Hits")) + "",
									c.getString(c.getColumnIndex("Distance")) + "", get(c, "UserImg"),
									c.getInt(c.getColumnIndex("UserStar")), code));
						c.close();
					}
					adapter.setList(list, true);
				} catch (Exception e) {
					e.printStackTrace();
					// loading is already cleared and page is unchanged, so the next scroll to the
					// end asks for the same page again.
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 91:
				// Result 100 is a new like, so only that card is redrawn. 300, any other Result
				// and the 0 from a parse error redraw the whole grid.
				if (hitsResult(mContext, userList, msg.getData()) == 100)
					adapter.refreshItem(msg.getData().getInt("position"));
				else
					adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 点赞（91）的回复：成功或已赞过都把该用户的 isHits 记为 2，返回 Result。
	 */
	static int hitsResult(Context context, TablerUserList userList, Bundle data) {
		try {
			JSONObject json = new JSONObject(data.getString("request_result"));
			int result = json.getInt("Result");
			if (result == 100 || result == 300) {
				ContentValues values = new ContentValues();
				values.put("isHits", 2);
				// The server's Data.Hits replaces the local count.
				values.put("Hits", json.getJSONObject("Data").getInt("Hits"));
				userList.updataUid(data.getString("toUid"), values);
			} else {
				Toast.makeText(context, json.getString("MessageString"), Toast.LENGTH_SHORT).show();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * A null column reads as an empty string, so text views never show null.
	 */
	public static String get(Cursor c, String column) {
		String s = c.getString(c.getColumnIndex(column));
		return s == null ? "" : s;
	}

	/** TypeIntUtils 的 "id#名称|…" 中 id 对应的名称 */
	static String name(String list, String id) {
		// Each entry's id is trimmed before the comparison, but the id passed in is not; when
		// nothing matches, the result is an empty string.
		for (TypeIntBean tb : TypeIntUtils.typeIntParserNoOne("", list))
			if (tb.getId().trim().equals(id))
				return tb.getName().trim();
		return "";
	}

	/** 用户行的 ProvinceId、CityId 在 infodata 中的城市名 */
	static String city(Cursor c) {
		Cursor city = DBCityManager.getInstance().qureyPositon(c.getInt(c.getColumnIndex("ProvinceId")),
				c.getInt(c.getColumnIndex("CityId")));
		// No match gives an empty name. Only the lookup cursor is closed here; c belongs to the
		// caller.
		String s = city.moveToFirst() ? get(city, "name") : "";
		city.close();
		return s;
	}
}

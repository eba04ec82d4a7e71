/*
 * Lets the user pick a province and then a city from a local database, and saves the choice to
 * shared preferences. A Handler drives the loading. Message 5 fills the province list, marks the
 * saved province and then posts message 6, which reloads the city list for the province id held in
 * proId. A province click updates proId, stores it and posts 6 again. A city click stores the
 * city, passes its name to the SetAddress callback and asks the hosting activity, through
 * IBtnCallListener, to go back using the "backfrom" value.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.jallerio.data.DBCityManager;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IndexAddress extends Fragment {

	private FragmentManager fm;

	/**
	 * Database _id of the selected province; it is read from and saved to preferences under
	 * KEY_proviceId, and is the key passed to qurey when message 6 loads the cities.
	 */
	private int proId;// 用于从数据库中查找市

	private ImageView back, search;
	private ListView provinceList, cityList;
	private MyAddressListAdaper provinceAda, cityAda;
	private List<String> provinceData, cityData;
	private Bundle data;

	private DBCityManager addressDB;
	/**
	 * Cursor behind the city list; it stays open so a city click can check the clicked position
	 * against it, and message 6 closes and replaces it on each reload.
	 */
	private Cursor cityCur;
	private Context mContext;
	private SetAddress onSetAddress;
	/**
	 * Value handed to transferMsg on back and after a city is picked; taken from the "backfrom"
	 * argument, 1 when absent.
	 */
	private int backCase;

	/**
	 * Created without a Looper, so messages 5 and 6 run on the thread that built the fragment, one
	 * after the other.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int proGZ;
			switch (msg.what) {
			case 5:
				proGZ = 0;// 用于记录getUid的位置 ===从1开始 为0时未选择
				proId = SharePreferenceUtil.getInt(mContext, KEY_proviceId, 9);// 如果没有默认为9
				// The rows of qurey(0) are read as the province list, in cursor order, which is
				// also the order of the list positions.
				Cursor provinceCur = addressDB.qurey(0);
				// With no rows the previous list is kept and proGZ stays 0.
				if (provinceCur.moveToFirst()) {
					provinceData.clear();
					int i = 0;
					do {
						i++;
						if (proId == provinceCur.getInt(provinceCur
								.getColumnIndex("_id"))) {
							proGZ = i;
						}
						provinceData.add(provinceCur.getString(provinceCur
								.getColumnIndex("name")));
					} while (provinceCur.moveToNext());
				}
				provinceCur.close();
				provinceAda.refreshData(provinceData);
				// proGZ is 1-based, so it is shifted to a list position. If saved id 9 is on the
				// third row, proGZ is 3 and row 2 is highlighted. With no match proGZ is 0, and
				// crt -1 matches no row, so nothing is highlighted.
				provinceAda.setCrt(proGZ - 1);
				Log.i("******proId", proId + "");
				Log.i("******proGZ", proGZ + "");
				// Cities are loaded only after proId has been read from preferences above, so
				// message 6 queries the saved province.
				mHandler.sendEmptyMessage(6);
				break;
			case 6:
				Log.i("proId", proId + "");
				if (cityCur != null)
					cityCur.close();
				cityCur = addressDB.qurey(proId);
				if (cityCur.moveToFirst()) {
					cityData.clear();
					do {
						cityData.add(cityCur.getString(cityCur
								.getColumnIndex("name")));
					} while (cityCur.moveToNext());
				}
				cityAda.refreshData(cityData);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Preference keys for the chosen province and city ids and names; the province id is also read
	 * back to preselect a row.
	 */
	public static final String KEY_proviceId = "KEY_proviceId";
	public static final String KEY_cityId = "KEY_cityId";
	public static final String KEY_proviceStr = "KEY_proviceStr";
	public static final String KEY_cityStr = "KEY_cityStr";

	/**
	 * The Bundle becomes the fragment's arguments, from which onCreate reads "backfrom".
	 */
	public static IndexAddress newInstance(FragmentManager fm, Bundle data) {
		IndexAddress indAdd = new IndexAddress();
		indAdd.setArguments(data);
		return indAdd;
	}

	private IBtnCallListener ibtnCallListener;

	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement IBtnCallListener, the cast error is printed and the
		// field stays null.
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
		data = getArguments();
		// getArguments must be non-null here, so the fragment needs arguments set, as newInstance
		// does.
		backCase = data.getInt("backfrom", 1);
		mContext = getActivity();
		provinceData = new ArrayList<String>();
		cityData = new ArrayList<String>();
		// 初始化数据
		DBCityManager.initializeInstance(mContext);
		// The manager is initialized with the context before it is fetched and its database
		// opened.
		addressDB = DBCityManager.getInstance();
		addressDB.openDatabase();

		if (fm == null)
			fm = getActivity().getSupportFragmentManager();
	}

	@Override
	// 初始化fragment配置
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index_address,
				container, false);
		back = (ImageView) view.findViewById(R.id.address_back);
		search = (ImageView) view.findViewById(R.id.address_search);
		provinceList = (ListView) view
				.findViewById(R.id.index_address_province_list);
		cityList = (ListView) view.findViewById(R.id.index_address_city_list);
		// Both adapters wrap the fragment's own lists, which messages 5 and 6 fill in place.
		provinceAda = new MyAddressListAdaper(provinceData, false);
		provinceList.setAdapter(provinceAda);
		cityAda = new MyAddressListAdaper(cityData, true);
		cityList.setAdapter(cityAda);

		// Posted rather than run directly, so the lists are filled after the view has been
		// returned.
		mHandler.sendEmptyMessage(5);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibtnCallListener.transferMsg(backCase, data);
			}
		});

		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The province is found by its displayed name, not by list position; if qureyName
				// returns no row, proId keeps its previous value.
				TextView t = ((TextView) view
						.findViewById(R.id.adapter_address_show));
				Log.i("addressProvince---id", t.getText() + "");
				Cursor c = addressDB.qureyName(t.getText().toString().trim());
				if (c.moveToFirst()) {
					proId = c.getInt(c.getColumnIndex("_id"));
				}
				c.close();
				SharePreferenceUtil.putInt(mContext, KEY_proviceId, proId);
				SharePreferenceUtil.putString(mContext, KEY_proviceStr, t
						.getText().toString().trim());
				
				// The city reload is queued, so the highlight below is applied first.
				mHandler.sendEmptyMessage(6);
				provinceAda.setCrt(position);
			}

		});

		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click counts only when the position exists in the current city cursor. The
				// id is then found by the displayed name, and 0 is saved when no row matches.
				if (cityCur.moveToPosition(position)) {
					TextView t = (TextView) view
							.findViewById(R.id.adapter_address_show);
					String cityS = t.getText().toString().trim();
					Log.i("addressProvince---id", t.getText() + "");
					Cursor c = addressDB.qureyName(cityS);
					int cityId = 0;
					if (c.moveToFirst()) {
						cityId = c.getInt(c.getColumnIndex("_id"));
					}
					c.close();
					SharePreferenceUtil.putInt(mContext, KEY_cityId, cityId);
					SharePreferenceUtil.putString(mContext, KEY_cityStr, t
							.getText().toString().trim());
					// The name goes to the callback set through setSetAddress before the host is
					// told to go back.
					onSetAddress.onSetAddress(t.getText().toString().trim());
					ibtnCallListener.transferMsg(backCase, data);
				}
			}

		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Adapter used for both lists; crt is the highlighted position and only matters when isCity is
	 * false.
	 */
	public class MyAddressListAdaper extends BaseAdapter {
		List<String> data;
		boolean isCity;
		int crt = 0;

		public MyAddressListAdaper(List<String> data, boolean isCity) {
			super();
			this.data = data;
			this.isCity = isCity;

		}

		public void setData(List<String> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public void setCrt(int c) {
			crt = c;
			notifyDataSetChanged();
		}

		public void refreshData(List<String> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows get their fixed styling once: province rows a text colour, city rows a
			// white background. Recycled rows keep it through the ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_address, null);
				viewHolder = new ViewHolder();
				viewHolder.show = (TextView) convertView
						.findViewById(R.id.adapter_address_show);
				if (!isCity) {
					viewHolder.show.setTextColor(mContext.getResources()
							.getColor(R.color.text_color));
				} else {
					viewHolder.show.setBackgroundResource(android.R.color.white);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.show.setText(getItem(position));
			// The province highlight is set on every bind, because a recycled row may have been
			// the highlighted one. The crt row is white with black text; the others use the app
			// background and text colour.
			if (!isCity) {
				viewHolder.show
						.setBackgroundResource(position == crt ? android.R.color.white
								: R.color.app_background);
				viewHolder.show
						.setTextColor(position == crt ? mContext.getResources()
								.getColor(android.R.color.black) : mContext
								.getResources().getColor(R.color.text_color));
			}
			return convertView;
		}

	}

	public static class ViewHolder {
		private TextView show;
	}

	public interface SetAddress {
		void onSetAddress(String address);
	}

	public void setSetAddress(SetAddress onSetAddress) {
		this.onSetAddress = onSetAddress;
	}

	/**
	 * Replaces the bundle sent back through transferMsg and rereads backCase, which is 1 when
	 * "backfrom" is missing.
	 */
	public void setData(Bundle data) {
		this.data = data;
		backCase = data.getInt("backfrom", 1);
	}
}

/*
 * Fragment that shows a grid of job categories under a city label and forwards taps to the host
 * activity. When its view is created it builds TypeBean entries by pairing a fixed id#name list
 * with the imgType drawables in order, and a private BaseAdapter binds them into the grid. A tap
 * on the city label or on a category icon packs a Bundle and sends it with a numeric code through
 * the IBtnCallListener captured in onAttach. The city text is read from SharePreferenceUtil and
 * can later be replaced through setAddress or getAddress.
 */
package cn.beldeza.main.type;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.main.index.IndexAddress;
import cn.jallerio.data.FinalData;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TypeIntBean;
import cn.jallerio.data.TypeIntUtils;

import com.beldeza.myview.MyGridView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Type extends Fragment {

	private View view;
	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	/**
	 * Icon drawables in grid order. Index i is paired with the i-th parsed job entry in
	 * initGridViewData, so this array's 39 entries set the cell count, and their order must match
	 * the job list.
	 */
	public static int[] imgType = { R.drawable.type_meinv_on, // 0
			R.drawable.type_shuaige_on, R.drawable.type_yisheng_on,
			R.drawable.type_hushi_on, R.drawable.type_lvshi_on,
			R.drawable.type_mrs_on, R.drawable.type_jiaoshi_on,
			R.drawable.type_jiangshi_on, R.drawable.type_lfs_on, // 8
			R.drawable.type_sjs_on, R.drawable.type_gcs_on,
			R.drawable.type_sys_on, R.drawable.type_chushi_on,
			R.drawable.type_qinjie_on, R.drawable.type_baobiao_on,
			R.drawable.type_baomu_on, R.drawable.type_baoan_on,
			R.drawable.type_jiazheng_on, R.drawable.type_ydy_on,// 18
			R.drawable.type_tyjl_on, R.drawable.type_qcjl_on,
			R.drawable.type_daoyou_on, R.drawable.type_moter_on,
			R.drawable.type_siji_on, R.drawable.type_jizhe_on,
			R.drawable.type_diangong_on, R.drawable.type_xuesheng_on,
			R.drawable.type_bailing_on, R.drawable.type_dgyz_on,
			R.drawable.type_xiaoshou_on, R.drawable.type_caiwu_on,
			R.drawable.type_jianzhi_on, R.drawable.type_tzgw_on,
			R.drawable.type_lcgw_on, R.drawable.type_cyzx_on,
			R.drawable.type_xlzc_on, R.drawable.type_hdch_on,
			R.drawable.type_qyj_on, R.drawable.type_zyzyr_on };
	private ArrayList<TypeBean> typelist;
	private MyGridView mGridView;
	/**
	 * Set by the one-argument constructor, or taken from the activity in onCreate when the system
	 * re-created the fragment through the empty constructor.
	 */
	private FragmentManager fm;
	private TextView address;

	/**
	 * The index goes into the arguments Bundle, which Android keeps across re-creation, while the
	 * fm field does not survive it.
	 */
	public static Type newInstance(FragmentManager fm, int index) {
		Type f = new Type(fm);

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	public Type(FragmentManager fm) {
		this.fm = fm;
		Log.i("Type--->", "Type");
	}

	// Empty constructor used when the fragment is re-created by the system
	public Type() {
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// If the host does not implement IBtnCallListener, the ClassCastException is only
			// printed and the field stays null.
			ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Type--->", "onCreate");
		mContext = getActivity();

		if (fm == null)
			fm = getActivity().getSupportFragmentManager();

		FinalData.clear(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("Type--->", "onCreateView");
		view = inflater.inflate(R.layout.fragment_type_type, container, false);
		PublicUtils.hideSoft(mContext, view);
		mGridView = (MyGridView) view.findViewById(R.id.main_type_grid);
		address = (TextView) view.findViewById(R.id.main_type_address1);
		// Shows the city stored under IndexAddress.KEY_cityStr, falling back to empty text.
		address.setText(SharePreferenceUtil.getString(mContext,
				IndexAddress.KEY_cityStr, ""));
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putInt("backfrom", 0);
				ibtnCallListener.transferMsg(30,
						data);
			}
		});

		typelist = initGridViewData();
		TypeAdaper typeAda = new TypeAdaper();
		mGridView.setAdapter(typeAda);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Type--->", "onDestroyView");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Type--->", "onDestroy");

	}

	public static ArrayList<TypeBean> initGridViewData() {

		// Entries take the form id#name and are separated by |, with ids 1 to 39 in the same order
		// as imgType; each parsed id becomes a TypeBean's string typeId.
		String jobList = "1#美女|2#帅哥|3#医生|4#护士|5#律师|6#美容师|7#教师|8#讲师 |9#理发师|10#设计师|11#工程师|12#摄影师|13#厨师|14#清洁|15#保镖|16#保姆|17#保安|18#家政|19#运动员|20#体育教练|21#汽车教练|22#导游|23#模特|24#司机|25#记者|26#电工|27#学生|28#白领|29#打工一族|30#销售|31#财务|32#兼职|33#投资顾问|34#理财顾问|35#创业咨询|36#心理咨询|37#活动策划|38#企业家|39#自由职业人";
		List<TypeIntBean> typeData = TypeIntUtils.typeIntParserNoOne("jobs",
				jobList);
		ArrayList<TypeBean> typelist = new ArrayList<TypeBean>();
		Log.i("imgType.length", imgType.length + "");
		Log.i("typeData.size()", typeData.size() + "");
		// The loop runs over imgType, not typeData, so the parsed list must hold at least
		// imgType.length entries or get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < imgType.length; i++) {
			TypeIntBean item = typeData.get(i);
			TypeBean itemData = new TypeBean();
			itemData.setName(item.getName());
			itemData.setTypeId(item.getId());
			itemData.setTypeImg(imgType[i]);
			typelist.add(itemData);
		}
		return typelist;
	}

	public void setAddress(String addr) {
		if (address != null) {
			// Concatenating with an empty string shows a null argument as the text null rather
			// than throwing; the call does nothing before onCreateView has set the label.
			address.setText(addr + "");
		}
	}

	public static class ViewHolder {
		ImageView type;
		TextView name;
	}

	private class TypeAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			// typelist stays null until onCreateView fills it, so until then the grid reports zero
			// cells.
			return typelist != null ? typelist.size() : 0;
		}

		@Override
		public TypeBean getItem(int position) {
			return typelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled cells already carry their ViewHolder as a tag, so the layout is inflated
			// and its views looked up only for new cells.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_type_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.type = (ImageView) convertView
						.findViewById(R.id.type_item_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.type_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String typeid = getItem(position).getTypeId();
			// The image view's tag keeps the current category id, so a recycled view carries the
			// id of the position it now shows.
			viewHolder.type.setTag(typeid);

			viewHolder.type.setImageResource(getItem(position).getTypeImg());
			viewHolder.name.setText(getItem(position).getName() + "");

			// The listener is replaced on every bind because a recycled cell may now show another
			// position. It sends code 26 with the name as title, the typeId, caseId 1 and backfrom
			// 0.
			viewHolder.type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putInt("backfrom", 0);
					data.putString("title", getItem(position).getName());
					data.putString("typeId", getItem(position).getTypeId());
					data.putInt("caseId", 1);
					ibtnCallListener.transferMsg(
							26, data);
				}
			});

			return convertView;
		}

	}

	/**
	 * Unlike setAddress, this method does not check the label for null, so it must run only after
	 * onCreateView; a null argument shows a fixed default city.
	 */
	public void getAddress(String addressStr) {
		Log.i("city---index", String.valueOf(addressStr));
		if (addressStr == null)
			address.setText("广州");
		else
			address.setText(addressStr);
	}
}

/*
 * Shows a single free-text search box and turns its text into a search request. onCreate takes the
 * arguments Bundle and sets ten search_* keys to "-1". The click handler overwrites the username
 * and age bounds and adds routing keys. It then passes that same Bundle to the host activity
 * through transferMsg.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.jallerio.data.SharePreferenceUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchWhere1 extends Fragment {
	/**
	 * Search criteria shared with the host activity; it is the arguments Bundle itself, changed in
	 * place, and "-1" in a search_* key leaves that criterion unset.
	 */
	private Bundle searchMap;
	// 上下文

	private Context mContext;
	private FragmentManager fm;
	private int pageCount = 2;
	private int currentPage = 1;
	private boolean isDone = true;
	private TextView search;
	private EditText searchStr;
	private ProgressDialog show;
	private IBtnCallListener ibtnCallListener;
	private String uid;

	/**
	 * The Bundle passed here must be non-null, because onCreate writes defaults straight into
	 * getArguments().
	 */
	public static Fragment newInstance(Bundle map) {
		SearchWhere1 f = new SearchWhere1();
		f.setArguments(map);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement IBtnCallListener, the cast failure is only printed
		// and ibtnCallListener stays null.
		try {
			this.ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchMap = getArguments();
		uid = SharePreferenceUtil.getString(getActivity(), "InsertID", "");
		mContext = getActivity();
		fm = getActivity().getSupportFragmentManager();
		// Defaults are written on every onCreate, so any criteria already in the Bundle are
		// overwritten.
		searchMap.putString("search_username","-1");
		searchMap.putString("search_phone","-1");
		searchMap.putString("search_sex","-1");
		searchMap.putString("search_startage","-1");
		searchMap.putString("search_stopage", "-1");
		searchMap.putString("search_jobs", "-1");
		searchMap.putString("search_province", "-1");
		searchMap.putString("search_city", "-1");
		searchMap.putString("search_havepic","-1");
		searchMap.putString("search_havesercice","-1");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_where_1, container, false);
		
		searchStr=(EditText) view.findViewById(R.id.search_where_1_where);
		PublicUtils.setHintSize("账号/邮箱/手机号", 14, searchStr);
		
		search=(TextView) view.findViewById(R.id.search_where_1_search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty and is ignored, so nothing is sent; "  abc
				// " is sent as "abc".
				String str = searchStr.getText().toString().trim() + "";
				if(str!=null&&str.length()>0){
					PublicUtils.hideSoft(mContext, v);
					searchMap.putString("search_username", str);
					// For this quick search the age bounds become "-2" instead of the "-1"
					// default, while the other filters keep "-1".
					searchMap.putString("search_startage","-2");
					searchMap.putString("search_stopage", "-2");
					searchMap.putInt("caseId", 3);
					searchMap.putString("title", "搜索");
					searchMap.putString("typeId", "search");
					ibtnCallListener.transferMsg(28, searchMap);
				}
			}
		});
		
		return view;
	}


	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};

	/**
	 * Replaces the Bundle the click handler writes to; if called before onCreate, onCreate
	 * replaces it again with getArguments().
	 */
	public void setData(Bundle searchMap) {
		this.searchMap  = searchMap;
	}
}

/*
 * Hosts a search screen whose toggle buttons swap a child page in search_frame between
 * SearchWhere1 and SearchWhere2, each built from the current arguments Bundle. onCreate reads that
 * Bundle, the stored uid, both fragment managers and backfrom. onCreateView wires the shared click
 * listener and always starts on SearchWhere1. isSearch1 records which page is shown: toggle1 and
 * toggle2 switch pages only when the other page is active, while toggle3 rebuilds the current page
 * and resets the highlights to match. Back sends message 1 with the Bundle to the host.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchWhere extends Fragment {
 
	private IBtnCallListener ibtnCallListener;
	private ImageView back; 
	private Bundle data;
	private Context mContext;
	private int backCase;
	private String uid;
 	private Button search,search1,search2;
 	private FragmentManager fm;
 	private FragmentManager childFm;//设置添加碎片时需要用到
	public static SearchWhere newInstance(Bundle arg) {
		SearchWhere f = new SearchWhere();
 		f.setArguments(arg);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// If the cast fails, the exception is only printed, and ibtnCallListener stays null.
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
 		uid = SharePreferenceUtil.getString(getActivity(), "InsertID", "");
		mContext = getActivity();
		fm = getActivity().getSupportFragmentManager();
		childFm = getChildFragmentManager();
  		// backfrom defaults to 1 when the arguments lack it.
  		backCase = getArguments().getInt("backfrom", 1);
 	}

	private ProgressDialog show;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 		View view = inflater.inflate(R.layout.search_where, container, false);
		// fm comes from the activity in onCreate; when it is null, the layout is returned with no
		// listeners and no child page.
		if (fm != null) {

  			back = (ImageView) view.findViewById(R.id.search_where_back);
  			search = (Button) view.findViewById(R.id.search_toggle3);
  			search1 = (Button) view.findViewById(R.id.search_toggle1);
  			search2 = (Button) view.findViewById(R.id.search_toggle2);
  			back.setOnClickListener(listener);
  			search.setOnClickListener(listener);
  			search1.setOnClickListener(listener);
  			search2.setOnClickListener(listener);
			// Reset because a re-created view always shows SearchWhere1, whatever page was shown
			// before.
			isSearch1=true;
 			// replace, not add, so that re-creating the view swaps out any page already in
 			// search_frame instead of stacking a second one.
 			childFm.beginTransaction().replace(R.id.search_frame,SearchWhere1.newInstance(data)).commit();

 		}
 		return view;
	}

	/**
	 * Only swaps the Bundle reference; the page already shown keeps the old Bundle until a toggle
	 * builds a new page.
	 */
	public void setData(Bundle data){
 		this.data = data;
	}
	private boolean isSearch1=true;
	/**
	 * A field initializer, so the listener exists before onCreateView attaches it to the buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
  			case R.id.search_where_back:
 				ibtnCallListener.transferMsg(1,data);
				break;
  			case R.id.search_toggle3:
  				// toggle3 never changes isSearch1; it rebuilds the page that is already current
  				// with the present Bundle.
  				if (isSearch1) {
	  			search1.setBackgroundResource(R.drawable.bg_corners_solid_on);
	  			search2.setBackgroundResource(R.drawable.bg_corners_solid_off);
	  			childFm.beginTransaction().replace(R.id.search_frame,SearchWhere1.newInstance(data)).commit();
  				}else{
  		  			search1.setBackgroundResource(R.drawable.bg_corners_solid_off);
  		  			search2.setBackgroundResource(R.drawable.bg_corners_solid_on);
  		  			childFm.beginTransaction().replace(R.id.search_frame,SearchWhere2.newInstance(data)).commit();
  				}
				break;
  			case R.id.search_toggle1:
  				// Tapping the toggle of the page already shown does nothing.
  				if (!isSearch1) {
 		  			search1.setBackgroundResource(R.drawable.bg_corners_solid_on);
		  			search2.setBackgroundResource(R.drawable.bg_corners_solid_off);
  					isSearch1=true;
 		  			childFm.beginTransaction().replace(R.id.search_frame,SearchWhere1.newInstance(data)).commit();
 				}
 				break;
  			case R.id.search_toggle2:
  				if (isSearch1) {
  		  			search1.setBackgroundResource(R.drawable.bg_corners_solid_off);
  		  			search2.setBackgroundResource(R.drawable.bg_corners_solid_on);
  		  			isSearch1=false;
  		  			childFm.beginTransaction().replace(R.id.search_frame,SearchWhere2.newInstance(data)).commit();
  				}
 				break;
 			}
		}
	};
 	private boolean isDone=true; 
  }

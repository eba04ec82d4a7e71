/*
 * Shows the user's photos through a child list fragment, UploadingFragment, under a back button
 * and two radio tabs. onCreate keeps the child fragment manager and the arguments Bundle.
 * onCreateView then reads the stored "InsertID" as uid, puts it into that same Bundle under "uid",
 * and adds the list only when the child manager holds none. onStart wires one shared click
 * listener: back reports to the host activity through IBtnCallListener, and each tab marks its
 * divider with setShow and starts an activity for result. refresh_F later pushes a new Bundle,
 * again given the uid, into the list.
 */
package cn.beldeza.main.index;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.takepictrue.TakepicActivity;
import cn.beldeza.takepictrue.UploadPhotoActivity;
import cn.jallerio.data.SharePreferenceUtil;

@SuppressLint("ResourceAsColor") @TargetApi(Build.VERSION_CODES.HONEYCOMB) public class MyPhotoFragment extends Fragment {
	FragmentManager fm;
	/**
	 * Set in onAttach only when the host activity implements IBtnCallListener; if the cast fails,
	 * the exception is printed and the field stays null.
	 */
	private IBtnCallListener ibtnCallListener;
	private ImageView back;
	/**
	 * Divider strips under the two tabs, coloured by setShow to mark the chosen tab.
	 */
	private View show1,show2;
	private RadioButton photo,img;
	private View.OnClickListener listener;
	private UploadingFragment photosList_F;
	/**
	 * The same Bundle object is handed to the list fragment, so the "uid" entry added to it
	 * travels with it.
	 */
	private Bundle data;
	private String uid;
	private Context mContext;

	public static MyPhotoFragment newInstance(Bundle args) {
		MyPhotoFragment f = new MyPhotoFragment();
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child manager keeps the photo list inside this fragment's own layout, and the list
		// is restored together with it.
		fm = getChildFragmentManager();
		data = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
  		View view = inflater.inflate(R.layout.fragment_myphoto, container, false);
 		back = (ImageView) view.findViewById(R.id.myphoto_back);
		photo = (RadioButton) view.findViewById(R.id.myphoto_tab_radio_uploading);
		img = (RadioButton) view.findViewById(R.id.myphoto_tab_radio_head);
		show1=view.findViewById(R.id.my_photo_show1);
		show2=view.findViewById(R.id.my_photo_show2);
		// -1 paints both dividers in the plain colour, so no tab looks chosen until one is tapped.
		setShow(-1);
		data.putString("uid", uid);
		// A list that the child manager kept or restored comes back into the new view by itself.
		photosList_F = (UploadingFragment) fm.findFragmentById(R.id.my_photoslist_layout);
		if (photosList_F == null) {
			photosList_F = UploadingFragment.newInstance(data);
			fm.beginTransaction().add(R.id.my_photoslist_layout, photosList_F).commit();
		}
		return view;
	}

	@SuppressLint("ResourceAsColor") @Override
	public void onStart() {
		super.onStart();
		listener = new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			public void onClick(View v) {
				switch (v.getId()) {
 				case R.id.myphoto_back:
					Bundle data = new Bundle();
					data.putInt("initPosition", 0);
					data.putInt("backfrom", 13);
					// Back sends message 3 to the host with initPosition 0 and backfrom 13; this
					// fragment does not pop itself.
					ibtnCallListener.transferMsg(3, data);
					break;
				case R.id.myphoto_tab_radio_uploading:
					// Nothing resets the divider afterwards, so the tab stays marked while the
					// started activity runs and after it returns.
					setShow(0);
					Intent uploadIntent = new Intent(mContext, UploadPhotoActivity.class);
					uploadIntent.putExtra("from", 13);
					// Both tabs use request code 309 and differ only in the target activity and
					// the "from" extra, 13 versus 3.
					startActivityForResult(uploadIntent, 309);
					break;
				case R.id.myphoto_tab_radio_head:
					setShow(1);
					Intent imgIntent = new Intent(mContext,
							TakepicActivity.class);
					imgIntent.putExtra("from", 3);
 					startActivityForResult(imgIntent, 309);
					break;
  				}
			}
		};
		back.setOnClickListener(listener);
		photo.setOnClickListener(listener);
		img.setOnClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 0 highlights the first divider and 1 the second; -1 highlights neither; any other value
	 * leaves both colours as they were.
	 */
	public void setShow(int position){
		switch (position) {
		case -1:
			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 0:
			show1.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 1:
			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider_show));
			break;
 		}
	}
	
	/**
	 * Relies on onCreateView having run, since uid and photosList_F are set there; the uid put
	 * changes the caller's Bundle in place.
	 */
	public void refresh_F(Bundle data){
		this.data=data;
		data.putString("uid", uid);
		photosList_F.refreshData(data);
	}
}

/*
 * Shows two gift lists as tabs. Each tab is a MySendGift child added to my_gift_frame through the
 * child fragment manager. A radio group switches between the tabs, and setShow moves the checked
 * state and the highlighted divider. setShowFragment creates or finds the child for a tab and
 * shows it while hiding the other. The back button hands the argument bundle to the host activity
 * with backfrom set to 5.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;

/**
 * 我的礼物
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyGift extends Fragment {
	private IBtnCallListener ibtnCallListener;
	private ImageView back,search;
	private RadioGroup tab;
	private RadioButton sendGiftRadio,receiveGiftRadio;
	private View show1,show2;
	private Bundle data;
	private View.OnClickListener listener;
	
	private int backCase=1,initPostition=1;
	private FragmentManager fmMyGift;
	private MySendGift mySendGift,myrecGift;
	
	private FragmentManager fm;
	public MyGift() {
	}
	/**
	 * The bundle becomes the arguments. onCreate reads "backfrom" and "initPosition" from it, so
	 * it must not be null.
	 */
	public static MyGift newInstance(FragmentManager fm, Bundle data) {
		MyGift f = new MyGift(fm);
        f.setArguments(data);
        return f;
    }
	public MyGift(FragmentManager fm){
		this.fm=fm;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			ibtnCallListener=(IBtnCallListener)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always replaces the manager given to the constructor with the activity's support
		// manager.
		fm = getActivity().getSupportFragmentManager();
		data=getArguments();
		backCase=getArguments().getInt("backfrom");
		initPostition=getArguments().getInt("initPosition");
		fmMyGift=getChildFragmentManager();
		// Tabs that the child manager restored, so that showFragment hides them too.
		mySendGift=(MySendGift) fmMyGift.findFragmentByTag("MySendGift");
		myrecGift=(MySendGift) fmMyGift.findFragmentByTag("MySendGift2");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_gift, container, false);
		back=(ImageView)view.findViewById(R.id.my_attention_back);
		search=(ImageView)view.findViewById(R.id.my_attention_search);
		tab=(RadioGroup)view.findViewById(R.id.my_attention_tab_radioGroup);
		sendGiftRadio=(RadioButton)view.findViewById(R.id.my_gift_tab1_send);
		receiveGiftRadio=(RadioButton)view.findViewById(R.id.my_gift_tab2_receive);
		show1=view.findViewById(R.id.my_gift_show1);
		show2=view.findViewById(R.id.my_gift_show2);
		// Positions other than 0 and 1 change nothing, so no tab is shown. MyFragment's gift row
		// sends initPosition 0, which opens tab 0.
		setShowFragment(initPostition);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// The listeners are attached here, after onCreateView's first setShowFragment, so the
		// setChecked calls in setShow do not call back into onCheckedChanged. Search shares this
		// listener, but only the back id is handled. Back writes backfrom into the same argument
		// bundle before passing it on.
		listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.my_attention_back:
					data.putInt("backfrom", 5);
					ibtnCallListener.transferMsg(3, data);
					break;
				default:
					break;
				}
			}
		};
		back.setOnClickListener(listener);
		search.setOnClickListener(listener);
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.my_gift_tab1_send:
					setShowFragment(0);
					break;
				case R.id.my_gift_tab2_receive:
					setShowFragment(1);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Marks the chosen tab and highlights its divider with divider_show, while the other divider
	 * is set to divider.
	 */
	public void setShow(int position){
		switch (position) {
		case 0:
			sendGiftRadio.setChecked(true);
			receiveGiftRadio.setChecked(false);
			show1.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 1:
			sendGiftRadio.setChecked(false);
			receiveGiftRadio.setChecked(true);
			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider_show));
			break;
		}
	}
	/**
	 * A child is looked up by tag first, so switching tabs reuses it and a new one is created only
	 * once. Position 0 uses newInstance(1) under tag "MySendGift2" (kept in myrecGift). Position 1
	 * uses newInstance(0) under tag "MySendGift" (kept in mySendGift).
	 */
	public void setShowFragment(int position){
		setShow(position);
		switch (position) {
		case 0:
			myrecGift=(MySendGift) fmMyGift.findFragmentByTag("MySendGift2");
			if(myrecGift==null){
				myrecGift=MySendGift.newInstance(1);
				addFragment(myrecGift,"MySendGift2");
				showFragment(myrecGift);
			}else{
				showFragment(myrecGift);
			}
			break;
		case 1:
			mySendGift=(MySendGift) fmMyGift.findFragmentByTag("MySendGift");
			if(mySendGift==null){
				mySendGift=MySendGift.newInstance(0);
				addFragment(mySendGift,"MySendGift");
				showFragment(mySendGift);
			}else{
				showFragment(mySendGift);
			}
			break;
		}
	}
	public void addFragment(Fragment fragment,String tag){
		FragmentTransaction ft = fmMyGift.beginTransaction();
		ft.add(R.id.my_gift_frame,fragment,tag);
		ft.commit();
	}
	public void removeFragment(Fragment fragment){
		FragmentTransaction ft = fmMyGift.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}
	/**
	 * Both known children are hidden before the target is shown. Because show comes after hide in
	 * the same transaction, the target ends up visible. commitAllowingStateLoss lets the switch
	 * run even after the state has been saved.
	 */
	public void showFragment(Fragment fragment){
		FragmentTransaction ft=fmMyGift.beginTransaction();
		if(mySendGift!=null){
			ft.hide(mySendGift);
		}
		if(myrecGift!=null){
			ft.hide(myrecGift);
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}
}

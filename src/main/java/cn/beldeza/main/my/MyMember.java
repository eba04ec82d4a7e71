/*
 * Hosts three tabs of a member screen in one child fragment manager and shows one tab at a time. A
 * position code picks the tab: 0 for the issue tab, 1, 32 or 33 for the dynamic tab, and 2, 37 or
 * 38 for the invite tab. showDetails highlights the matching strip through setShow, then creates
 * the tab on first use or refreshes it and reveals it. Tabs are switched with hide and show rather
 * than replace. The back button hands the back code and the current bundle to the host activity.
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
import android.widget.Button;
import android.widget.ImageView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyMember extends Fragment{
	private ImageView back;
	private Button seviceBtn,dynamicBtn,inviteBtn;
	private MyMemberIssue myIssue ;
	private MyMemberDynamic myDanamic;
	private MyMemberInvite myInvite;
	private FragmentManager fm;
	private FragmentManager childFM;
	private IBtnCallListener ibtnCallListener;
	public static MyMember newInstance(Bundle data) {
		MyMember f = new MyMember();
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
	/**
	 * Needs non-null arguments, so build it through newInstance with a bundle; missing keys fall
	 * back to back code 1 and tab 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getActivity().getSupportFragmentManager();
		childFM = getChildFragmentManager();
		// Tabs that the child manager restored, so that showFragment hides them too.
		myIssue = (MyMemberIssue)childFM.findFragmentByTag("MyMemberIssue");
		myDanamic = (MyMemberDynamic)childFM.findFragmentByTag("MyMemberDynamic");
		myInvite = (MyMemberInvite)childFM.findFragmentByTag("MyMemberInvite");
		data = getArguments();
		backCase = getArguments().getInt("backfrom", 1);
		position = getArguments().getInt("initPosition", 0);
		uid = SharePreferenceUtil.getString(getActivity(), "InsertID","");
	}
	/**
	 * Calls setShow, which uses the strips bound in onCreateView, so call this only once the view
	 * exists.
	 */
	public void refreshData(Bundle data){
		this.data =data;
		backCase = data.getInt("backfrom", 1);
		position = data.getInt("initPosition", 0);
		showDetails(position);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_member, container,
				false);
		back = (ImageView) view.findViewById(R.id.my_member_back);
		seviceBtn =(Button) view.findViewById(R.id.my_member_tab_issue);
		dynamicBtn=(Button) view.findViewById(R.id.my_member_tab_dynamic);
		inviteBtn=(Button) view.findViewById(R.id.my_member_tab_invite);
		show1=view.findViewById(R.id.my_member_show1);
		show2=view.findViewById(R.id.my_member_show2);
		show3=view.findViewById(R.id.my_member_show3);
		back.setOnClickListener(listener);
		seviceBtn.setOnClickListener(listener);
		dynamicBtn.setOnClickListener(listener);
		inviteBtn.setOnClickListener(listener);
		showDetails(position);
		return view;
	}

	/**
	 * Tab buttons pass only the plain codes 0, 1 and 2; the larger codes arrive through the
	 * arguments or refreshData.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.my_member_back:
					// The bundle sent here may carry a sub-tab code that the dynamic or invite tab
					// wrote into it.
					ibtnCallListener.transferMsg(backCase, data);
					break;
				case R.id.my_member_tab_issue:
					showDetails(0);
					break;
				case R.id.my_member_tab_dynamic:
					showDetails(1);
					break;
				case R.id.my_member_tab_invite:
					showDetails(2);
					break;
				default:
					break;
				}
			}
	};
	private View show1,show2,show3;
	/**
	 * The selected tab's strip gets divider_show and the other two get divider; 33, for example,
	 * falls into the middle case and lights only show2. Other codes leave the strips unchanged.
	 */
	public void setShow(int position){
		switch (position) {
		case 0:
			show1.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			show3.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 32:
		case 33:
		case 1:
			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show3.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 37:
		case 38:
		case 2:
			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			show3.setBackgroundColor(getResources().getColor(R.color.divider_show));
			break;
		default:
			break;
		}
	}
	private String uid ;
	private Bundle data ;
	private int position,backCase;
	/**
	 * Each tab is looked up by tag rather than taken from its field, so a tab the child manager
	 * already holds is reused instead of being added twice. An existing dynamic or invite tab
	 * first gets the current bundle through refresh; the issue tab is only revealed.
	 */
	public void showDetails(int position){
		setShow(position);
		switch (position) {
		case 0:
			myIssue =(MyMemberIssue)childFM.findFragmentByTag("MyMemberIssue");
			if (myIssue == null) {
				myIssue =  MyMemberIssue.newInstance(fm,2);
				addFragment(myIssue, "MyMemberIssue");
				showFragment(myIssue);
			}else {
				if (myIssue.isHidden()) {
					showFragment(myIssue);
				}
			}
			break;
		case 32:
		case 33:
		case 1:
			myDanamic =(MyMemberDynamic)childFM.findFragmentByTag("MyMemberDynamic");
			if (myDanamic == null) {
				myDanamic =  MyMemberDynamic.newInstance(data);
				addFragment(myDanamic, "MyMemberDynamic");
				showFragment(myDanamic);
			}else {
				// a tab restored by the child manager has no view yet, and its own creation shows it
				if (myDanamic.getView() != null) {
					myDanamic.refresh(data);
				}
				if (myDanamic.isHidden()) {
					showFragment(myDanamic);
				}
			}
			break;
		case 37:
		case 38:
		case 2:
			myInvite =(MyMemberInvite)childFM.findFragmentByTag("MyMemberInvite");
			if (myInvite == null) {
				myInvite =  MyMemberInvite.newInstance(data);
				addFragment(myInvite, "MyMemberInvite");
				showFragment(myInvite);
			}else {
				if (myInvite.getView() != null) {
					myInvite.refresh(data);
				}
				if (myInvite.isHidden()) {
					showFragment(myInvite);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The add is queued, not run at once; the later showFragment transaction is queued after it,
	 * so the tab is added before it is shown.
	 */
	public void addFragment(Fragment fragment,String tag){
		FragmentTransaction ft = childFM.beginTransaction();
		ft.add(R.id.my_member_frame, fragment,tag);
		ft.commit();
	}
	public void removeFragment(Fragment fragment){
		FragmentTransaction ft = childFM.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}
	/**
	 * The requested tab is normally one of the fields and so is also hidden here, but show is
	 * recorded last and wins. commitAllowingStateLoss lets a switch go through even after the
	 * host's state has been saved.
	 */
	public void showFragment(Fragment fragment){
		FragmentTransaction ft = childFM.beginTransaction();
		if (myIssue != null) {
			ft.hide(myIssue);
		}
		if (myDanamic != null) {
			ft.hide(myDanamic);
		}
		if (myInvite != null) {
			ft.hide(myInvite);
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	} 

}

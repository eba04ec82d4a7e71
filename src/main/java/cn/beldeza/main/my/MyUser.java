/*
 * Hosts a four-tab screen whose tabs each place one child fragment in my_user_frame through the
 * child fragment manager. onCreate reads "backfrom" and "initPosition" from the arguments, and
 * onCreateView builds the views, opens the starting tab and may launch a guide activity. A tab
 * change goes through setShowFragment: setShow updates the buttons and divider colours, the child
 * is found by tag or created and added, and showFragment hides the other children. The back button
 * sends backCase and the current Bundle to the activity through IBtnCallListener, and refreshData
 * lets the activity run the same tab switch with a new Bundle.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.beldeza.main.GuideChongzhi;
import cn.beldeza.main.PublicUtils;
import cn.jallerio.data.SharePreferenceUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyUser extends Fragment {

	/**
	 * Handed on to every child; the no-argument constructor leaves it null, and onCreateView then
	 * falls back to the activity's support manager.
	 */
	private FragmentManager fm;
	/**
	 * Owns the tab children; every add, hide and show below goes through it, and children are
	 * found again by their class-name tags.
	 */
	private FragmentManager fmChild;
	// 子界面数据
	private MyUserRecord record_F;
	private MyUserOut out_F;
	private MyUserIn in_F;
	private MyUserCash2Points c2p_F;
	// 界面数据
	private Bundle data;
	/**
	 * Both defaults are replaced in onCreate from the arguments, where a missing key reads as 0,
	 * so a missing initPosition opens the record tab.
	 */
	private int backCase = 3;
	private int initPosition = 1;

	/**
	 * Set in onAttach by casting the activity; if the cast fails, the exception is only printed
	 * and the field stays null.
	 */
	private IBtnCallListener ibtnCallListener;

	// 组件
	private ImageView back;
	private ImageView search;

	private RadioGroup tab;
	private RadioButton tab1, tab2, tab3, tab4;
	private View show1, show2, show3, show4;

	private View view;
	private Context mContext;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back image has a case here; the search image shares this listener but its
			// clicks fall through and do nothing.
			switch (v.getId()) {
			case R.id.my_user_back:
				PublicUtils.hideSoft(mContext, view);
				// Sends the host the backfrom value and the current Bundle, which refreshData may
				// have replaced since onCreate.
				ibtnCallListener.transferMsg(backCase, data);
				break;
			}
		}
	};

	public MyUser() {
	}

	public MyUser(FragmentManager fm) {
		this.fm = fm;
	}

	public static MyUser newInstance(FragmentManager fm, Bundle args) {
		MyUser f = new MyUser(fm);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fmChild = getChildFragmentManager();
		data = getArguments();
		// getArguments() is read without a null check, so instances must come from newInstance
		// with a Bundle holding these keys.
		backCase = getArguments().getInt("backfrom");
		initPosition = getArguments().getInt("initPosition");
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_user, container, false);
		if (fm == null)
			fm = getActivity().getSupportFragmentManager();
		initView();
		// setShowFragment also writes initPosition, so a view rebuilt later reopens the last
		// chosen tab rather than the one from the arguments.
		setShowFragment(initPosition);
		showGuide();
		return view;
	}

	private void initView() {
		back = (ImageView) view.findViewById(R.id.my_user_back);
		search = (ImageView) view.findViewById(R.id.my_user_search);

		tab = (RadioGroup) view.findViewById(R.id.my_user_tab_radioGroup);
		tab1 = (RadioButton) view.findViewById(R.id.my_user_tab_record);
		tab2 = (RadioButton) view.findViewById(R.id.my_user_tab_out);
		tab3 = (RadioButton) view.findViewById(R.id.my_user_tab_cash2points);
		tab4 = (RadioButton) view.findViewById(R.id.my_user_tab_in);
		show1 = view.findViewById(R.id.my_user_show1);
		show2 = view.findViewById(R.id.my_user_show2);
		show3 = view.findViewById(R.id.my_user_show3);
		show4 = view.findViewById(R.id.my_user_show4);

		back.setOnClickListener(listener);
		search.setOnClickListener(listener);

		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 关闭软键盘
				PublicUtils.hideSoft(mContext, view);

				// Maps button ids to tab indexes: record 0, out 1, cash2points 2, in 3; tab3 is
				// the cash-to-points button and tab4 the in button.
				switch (checkedId) {
				case R.id.my_user_tab_record:
					setShowFragment(0);
					break;
				case R.id.my_user_tab_out:
					setShowFragment(1);
					break;
				case R.id.my_user_tab_cash2points:
					setShowFragment(2);
					break;
				case R.id.my_user_tab_in:
					setShowFragment(3);
					break;
				}
			}
		});
	}

	/**
	 * Changes visuals only. It checks one button, unchecks the rest, and gives that tab's strip
	 * divider_show and the others divider; an index outside 0 to 3 changes nothing.
	 */
	public void setShow(int position) {
		switch (position) {
		case 0:
			tab4.setChecked(false);
			tab1.setChecked(true);
			tab2.setChecked(false);
			tab3.setChecked(false);

			show1.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			show3.setBackgroundColor(getResources().getColor(R.color.divider));
			show4.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 1:
			tab4.setChecked(false);
			tab1.setChecked(false);
			tab2.setChecked(true);
			tab3.setChecked(false);

			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show3.setBackgroundColor(getResources().getColor(R.color.divider));
			show4.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 2:
			tab4.setChecked(false);
			tab1.setChecked(false);
			tab2.setChecked(false);
			tab3.setChecked(true);

			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			show3.setBackgroundColor(getResources().getColor(R.color.divider_show));
			show4.setBackgroundColor(getResources().getColor(R.color.divider));
			break;
		case 3:
			tab4.setChecked(true);
			tab1.setChecked(false);
			tab2.setChecked(false);
			tab3.setChecked(false);

			show1.setBackgroundColor(getResources().getColor(R.color.divider));
			show2.setBackgroundColor(getResources().getColor(R.color.divider));
			show3.setBackgroundColor(getResources().getColor(R.color.divider));
			show4.setBackgroundColor(getResources().getColor(R.color.divider_show));
			break;
		}

	}

	/**
	 * On a first visit the child is created with the outer fm and index 2, then added and shown;
	 * on a later visit it is shown again only if it is hidden.
	 */
	public void setShowFragment(int position) {
		initPosition = position;
		setShow(position);
		switch (position) {
		case 0:
			record_F = (MyUserRecord) fmChild
					.findFragmentByTag("MyUserRecord");
			if (record_F == null) {
				record_F = MyUserRecord.newInstance(fm, 2);
				addFragment(record_F, "MyUserRecord");
				showFragment(record_F);
			} else if (record_F.isHidden()) {
				showFragment(record_F);
			}
			break;
		case 1:
			out_F = (MyUserOut) fmChild.findFragmentByTag("MyUserOut");
			if (out_F == null) {
				out_F = MyUserOut.newInstance(fm, 2);
				addFragment(out_F, "MyUserOut");
				showFragment(out_F);
			} else {
				// Unlike the record tab, the out, cash2points and in children reload their data on
				// every visit, even when already visible.
				out_F.refreshData();
				if (out_F.isHidden()) {
					showFragment(out_F);
				}
			}
			break;
		case 2:
			c2p_F = (MyUserCash2Points) fmChild
					.findFragmentByTag("MyUserCash2Points");
			if (c2p_F == null) {
				c2p_F = MyUserCash2Points.newInstance(fm, 2);
				addFragment(c2p_F, "MyUserCash2Points");
				showFragment(c2p_F);
			} else {
				c2p_F.refreshData();
				if (c2p_F.isHidden()) {
					showFragment(c2p_F);
				}
			}
			break;
		case 3:
			in_F = (MyUserIn) fmChild.findFragmentByTag("MyUserIn");
			if (in_F == null) {
				in_F = MyUserIn.newInstance(fm, 2);
				addFragment(in_F, "MyUserIn");
				showFragment(in_F);
			} else {
				in_F.refreshData();
				if (in_F.isHidden()) {
					showFragment(in_F);
				}
			}
			break;

		}
	}

	/**
	 * A missing First_chongzhi value reads as 1 and counts as first use; nothing here writes it,
	 * so the guide opens on every view creation until other code changes the value.
	 */
	public void showGuide(){
		/* 页面指引 */
		int isFirst = SharePreferenceUtil.getInt(mContext,
				"First_chongzhi", 1);
		if (isFirst == 1) {
			Intent toGuide = new Intent(mContext, GuideChongzhi.class);
			mContext.startActivity(toGuide);
		}
	}
	/**
	 * The Bundle must not be null; its values replace those from the arguments, and the requested
	 * tab opens at once.
	 */
	public void refreshData(Bundle data) {
		this.data = data;
		backCase = data.getInt("backfrom");
		initPosition = data.getInt("initPosition");
		setShowFragment(initPosition);
	}

	public void addFragment(Fragment fragment, String tag) {
		FragmentTransaction ft = fmChild.beginTransaction();
		ft.add(R.id.my_user_frame, fragment, tag);
		// Each add goes on fmChild's back stack under its tag, so popping that stack undoes the
		// add.
		ft.addToBackStack(tag);
		ft.commit();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction ft = fmChild.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * Hides every cached child, target included, then shows the target in the same transaction.
	 * Operations apply in order, so the target ends visible, and children never visited are null
	 * and skipped.
	 */
	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = fmChild.beginTransaction();
		if (record_F != null) {
			ft.hide(record_F);
		}
		if (out_F != null) {
			ft.hide(out_F);
		}
		if (c2p_F != null) {
			ft.hide(c2p_F);
		}
		if (in_F != null) {
			ft.hide(in_F);
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

}

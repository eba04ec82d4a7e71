package cn.beldeza.main.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MyMemberIssue extends Fragment {

	public static MyMemberIssue newInstance(FragmentManager fm, int index) {
		return new MyMemberIssue();
	}
}

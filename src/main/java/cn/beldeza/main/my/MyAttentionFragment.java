package cn.beldeza.main.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MyAttentionFragment extends Fragment {

	public static MyAttentionFragment newInstance(FragmentManager fm, int index) {
		return new MyAttentionFragment();
	}
}

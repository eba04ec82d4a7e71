package cn.beldeza.main.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MyUserOut extends Fragment {

	public static MyUserOut newInstance(FragmentManager fm, int index) {
		return new MyUserOut();
	}

	public void refreshData() {
	}
}

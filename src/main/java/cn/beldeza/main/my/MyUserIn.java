package cn.beldeza.main.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MyUserIn extends Fragment {

	public static MyUserIn newInstance(FragmentManager fm, int index) {
		return new MyUserIn();
	}

	public void refreshData() {
	}
}

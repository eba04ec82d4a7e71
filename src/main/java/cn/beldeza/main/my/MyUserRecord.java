package cn.beldeza.main.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MyUserRecord extends Fragment {

	public static MyUserRecord newInstance(FragmentManager fm, int index) {
		return new MyUserRecord();
	}
}

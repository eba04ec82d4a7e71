package cn.beldeza.main.my;

import android.support.v4.app.Fragment;

public class MySendGift extends Fragment {

	public static MySendGift newInstance(int index) {
		return new MySendGift();
	}
}

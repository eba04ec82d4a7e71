package cn.beldeza.main.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyLogFragment extends Fragment {

	public static MyLogFragment newInstance(Bundle data) {
		MyLogFragment f = new MyLogFragment();
		f.setArguments(data);
		return f;
	}

	public void refreshData() {
	}
}

package cn.beldeza.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyDynamicGrid extends Fragment {

	public static MyDynamicGrid newInstance(Bundle data) {
		return new MyDynamicGrid();
	}

	public void update(Bundle data) {
	}
}

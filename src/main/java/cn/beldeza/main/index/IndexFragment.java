package cn.beldeza.main.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class IndexFragment extends Fragment {

	public static IndexFragment newInstance(Bundle data) {
		IndexFragment f = new IndexFragment();
		f.setArguments(data);
		return f;
	}

	public void refreshData(Bundle data) {
	}

	public void setAddress(String address) {
	}
}

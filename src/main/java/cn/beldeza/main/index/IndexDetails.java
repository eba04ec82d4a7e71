package cn.beldeza.main.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class IndexDetails extends Fragment {

	public static IndexDetails newInstance(Bundle data) {
		IndexDetails f = new IndexDetails();
		f.setArguments(data);
		return f;
	}

	public void refreshData(Bundle data) {
	}
}

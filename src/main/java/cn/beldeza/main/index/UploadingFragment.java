package cn.beldeza.main.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class UploadingFragment extends Fragment {

	public static UploadingFragment newInstance(Bundle data) {
		return new UploadingFragment();
	}

	public void refreshData(Bundle data) {
	}
}

package cn.beldeza.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyInfo extends Fragment {

	public static MyInfo newInstance(Bundle data) {
		MyInfo f = new MyInfo();
		f.setArguments(data);
		return f;
	}

	public void refreshMyInfo() {
	}
}

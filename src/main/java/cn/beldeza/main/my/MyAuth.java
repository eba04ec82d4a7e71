package cn.beldeza.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyAuth extends Fragment {

	public static MyAuth newInstance(Bundle data) {
		MyAuth f = new MyAuth();
		f.setArguments(data);
		return f;
	}

	public void refreshPhoneUI() {
	}
}

package cn.beldeza.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyMail extends Fragment {

	public static MyMail newInstance(Bundle data) {
		MyMail f = new MyMail();
		f.setArguments(data);
		return f;
	}

	public void refreshData(Bundle data) {
	}
}

package cn.beldeza.net;

import android.app.ProgressDialog;
import android.content.Context;

public class ShowDialog {

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}

package cn.beldeza.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.melvirex.data.NetWorkUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * RequestRunnable whose url and message code come in data ("url", "what"); the reply carries data
 * back with request_result added.
 */
public class UrlReqRunnable implements Runnable {

	private Context mContext;
	private Handler mHandler;
	private List<NameValuePair> params;
	private Bundle data;

	public UrlReqRunnable(Context context, Handler handler,
			List<NameValuePair> params, Bundle data) {
		this.mContext = context;
		this.mHandler = handler;
		this.params = params;
		this.data = data;
	}

	@Override
	public void run() {
		if (!NetWorkUtil.netWorkConnection(mContext)) {
			mHandler.sendEmptyMessage(-100);
			return;
		}
		RequestRunnable.send(mHandler, data.getInt("what"), data,
				data.getString("url"), params);
	}
}

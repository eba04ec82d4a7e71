/*
 * Runs one form POST off the UI thread and reports the outcome to a handler. run checks the
 * network first. send then posts through post and delivers one message under what, for a 200
 * answer and for a failed request alike.
 */
package cn.beldeza.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvirex.data.NetWorkUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * POSTs params form-encoded to url and sends what: arg1 1 with the body under request_result when
 * the server answered 200, arg1 0 otherwise; uid and id ride along in the data. -100 means no
 * network.
 */
public class RequestRunnable implements Runnable {

	private Context mContext;
	private Handler mHandler;
	private int what;
	private String url;
	private List<NameValuePair> params;
	private String uid;
	private String id;

	public RequestRunnable(Context context, Handler handler, int what,
			String url, List<NameValuePair> params) {
		// Without uid and id, the data bundle holds nulls under those keys.
		this(context, handler, what, url, params, null, null);
	}

	public RequestRunnable(Context context, Handler handler, int what,
			String url, List<NameValuePair> params, String uid, String id) {
		this.mContext = context;
		this.mHandler = handler;
		this.what = what;
		this.url = url;
		this.params = params;
		this.uid = uid;
		this.id = id;
	}

	@Override
	public void run() {
		if (!NetWorkUtil.netWorkConnection(mContext)) {
			// Sends an empty message with no data and arg1 0, so handlers must check for -100
			// before reading request_result.
			mHandler.sendEmptyMessage(-100);
			return;
		}
		Bundle data = new Bundle();
		data.putString("uid", uid);
		data.putString("id", id);
		send(mHandler, what, data, url, params);
	}

	static void send(Handler handler, int what, Bundle data, String url,
			List<NameValuePair> params) {
		// The message is obtained before the blocking post. On failure arg1 stays 0 and
		// request_result is absent, so getString on it gives null.
		Message msg = handler.obtainMessage(what);
		String result = post(url, params);
		if (result != null) {
			msg.arg1 = 1;
			data.putString("request_result", result);
		}
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private static String post(String url, List<NameValuePair> params) {
		// A new client is made for each call and shut down in finally, so no connection outlives
		// the request.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// Any status other than 200, or an IOException, gives null.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}

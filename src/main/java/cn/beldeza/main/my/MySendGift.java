/*
 * Lists the current user's gifts in a one-column grid, sent or received depending on the type
 * argument. load asks for one page of GiftList, and mHandler turns each record into a GrifBean
 * through bean. While pages remain, the handler requests the next one, so all pages arrive in a
 * chain. gifts is the one list shared with the adapter and is refreshed after every change. An
 * answer under what 89 replaces a single entry and shows its details.
 */
package cn.beldeza.main.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.index.GrifBean;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;

import com.easemob.chatuidemo.adapter.MyGiftItemAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物列表：1 送出的礼物，0 收到的礼物
 */
public class MySendGift extends Fragment {

	private Context mContext;
	/**
	 * Stays null when the activity does not implement IBtnCallListener; the cast failure is only
	 * printed.
	 */
	private IBtnCallListener ibtnCallListener;
	private int type;
	private LinkedList<GrifBean> gifts = new LinkedList<GrifBean>();
	private MyGiftItemAdapter adapter;

	public static MySendGift newInstance(int type) {
		MySendGift f = new MySendGift();
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// type is read before load runs, because both the request and bean depend on it.
		type = getArguments().getInt("type");
		GridView grid = (GridView) inflater.inflate(R.layout.fragment_my_grid, container, false);
		grid.setNumColumns(1);
		// MyGift shows type 1 on tab 0 and type 0 on tab 1
		adapter = new MyGiftItemAdapter(mContext, mHandler, gifts, 1 - type, new ImageResizer(mContext, 120), ibtnCallListener);
		grid.setAdapter(adapter);
		load(1);
		return grid;
	}

	private void load(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "GiftList"));
		params.add(new BasicNameValuePair("Uid", SharePreferenceUtil.getString(mContext, "InsertID", "")));
		params.add(new BasicNameValuePair("Type", type + ""));
		params.add(new BasicNameValuePair("Page", page + ""));
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params)).start();
	}

	private GrifBean bean(JSONObject o) throws JSONException {
		String img = o.getString("OtherImg");
		// An empty OtherImg gives a null image url rather than a bare host. The name line is
		// prefixed "to" for sent gifts and "from" for received ones.
		return new GrifBean(o.getString("ID"), o.getString("GiftId"), o.getString("GiftName"),
				img.length() > 0 ? "http://www.datingapp.example/" + img : null, o.getString("Money"), o.getString("Intro"),
				o.getString("OtherUid"), (type == 1 ? "送给：" : "来自：") + o.getString("OtherName"),
				o.getString("Intro") + "（" + o.getString("Money") + "金币）", o.getString("SendTime"), o.getString("Status"));
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				Toast.makeText(mContext, "请打开网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// arg1 is 1 only when the server answered 200, so failed requests are dropped without
			// a message.
			if (msg.arg1 != 1) {
				return;
			}
			try {
				JSONObject json = new JSONObject(msg.getData().getString("request_result"));
				if (json.getInt("Result") != 100) {
					Toast.makeText(mContext, json.getString("MessageString"), Toast.LENGTH_SHORT).show();
					return;
				}
				switch (msg.what) {
				case 1:
					JSONObject data = json.getJSONObject("Data");
					// Page 1 clears the list, so a fresh load replaces the old gifts instead of
					// appending to them.
					if (data.getInt("page") == 1) {
						gifts.clear();
					}
					JSONArray record = data.getJSONArray("record");
					for (int i = 0; i < record.length(); i++) {
						gifts.add(bean(record.getJSONObject(i)));
					}
					adapter.refresh(gifts);
					// With pagecount 3, the answers for pages 1 and 2 each request the next page,
					// and page 3 ends the chain.
					if (data.getInt("page") < data.getInt("pagecount")) {
						load(data.getInt("page") + 1);
					}
					break;
				// what 89 is sent by whatever holds mHandler, which is public and handed to the
				// adapter.
				case 89:
					GrifBean gift = bean(json.getJSONObject("Data"));
					// Every entry with the same ID is replaced, and the list keeps its order and
					// size.
					for (int i = 0; i < gifts.size(); i++) {
						if (gifts.get(i).getId().equals(gift.getId())) {
							gifts.set(i, gift);
						}
					}
					adapter.refresh(gifts);
					new AlertDialog.Builder(mContext).setTitle(gift.getName())
							.setMessage(gift.getToName() + "\n" + gift.getToInfo() + "\n" + gift.getTime() + "\n" + gift.getStatus())
							.setPositiveButton("确定", null).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}

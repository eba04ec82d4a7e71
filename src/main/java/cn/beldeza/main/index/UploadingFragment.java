/*
 * Shows the user's photos in a grid. It requests every page of the photo list, saves each photo to
 * TablePhoto, and keeps one Bundle per photo. That Bundle both drives the grid and is handed on
 * when a cell is tapped. onResume and refreshData both restart from page 1. Replies reach mHandler
 * on the main thread, which clears the list on page 1, appends each page and requests the next
 * page while more remain, so a full load is a chain of requests.
 */
package cn.beldeza.main.index;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.TablePhoto;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的照片列表：每张照片存为 TablePhoto 中 type 3 的一行，list_id 为照片的 ID
 */
public class UploadingFragment extends Fragment {

	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private String uid;
	private TablePhoto table;
	private ImageResizer mImageWorker;
	/**
	 * One Bundle per photo, in server order across pages. It is changed only in the handler on the
	 * main thread, followed by notifyDataSetChanged.
	 */
	private List<Bundle> photos = new ArrayList<Bundle>();
	private BaseAdapter adapter;

	public static UploadingFragment newInstance(Bundle data) {
		UploadingFragment f = new UploadingFragment();
		f.setArguments(data);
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
		// Unlike the other screens, which read the id from preferences, this one takes the user id
		// from the arguments. The adapter and the requests both use it.
		uid = getArguments().getString("uid");
		TablePhoto.initializeInstance(mContext);
		table = TablePhoto.getInstance();
		table.openDatabase();
		mImageWorker = new ImageResizer(mContext, 200);
		GridView grid = (GridView) inflater.inflate(R.layout.fragment_my_grid, container, false);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Bundle getItem(int position) {
				return photos.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the item id, so ids shift when the list is reloaded.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as it is. Only a new cell gets its size and scale type
				// set.
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(mContext);
					img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							(int) (120 * getResources().getDisplayMetrics().density)));
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Looks the image up by URL, user and type "3", the same key the handler saves it
				// under.
				mImageWorker.loadImage(table, getItem(position).getString("imgPath"), uid, "3", img);
				return img;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes a copy, so changes made by the receiver do not touch the Bundle the grid
				// reads.
				ibtnCallListener.transferMsg(21, new Bundle(photos.get(position)));
			}
		});
		return grid;
	}

	/**
	 * Also reloads after UploadPhotoActivity or TakepicActivity returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so the first display also loads here, and every return to
		// this screen reloads from page 1.
		load(1);
	}

	/**
	 * The Bundle argument is not read. This only restarts the load.
	 */
	public void refreshData(Bundle data) {
		load(1);
	}

	private void load(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "PhotoList"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Page", page + ""));
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params)).start();
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				Toast.makeText(mContext, "请打开网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only replies whose arg1 is 1 are handled. Everything else is dropped.
			if (msg.arg1 != 1) {
				return;
			}
			try {
				JSONObject json = new JSONObject(msg.getData().getString("request_result"));
				// 100 is the only Result treated as success. Any other code shows the server's
				// MessageString and stops the chain.
				if (json.getInt("Result") != 100) {
					Toast.makeText(mContext, json.getString("MessageString"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject data = json.getJSONObject("Data");
				int page = data.getInt("page");
				// Clearing only on page 1 lets later pages append. A reload therefore replaces the
				// list when its first reply arrives.
				if (page == 1) {
					photos.clear();
				}
				JSONArray record = data.getJSONArray("record");
				for (int i = 0; i < record.length(); i++) {
					JSONObject o = record.getJSONObject(i);
					// The server sends a relative path. The prefixed URL is the key used both to
					// save the photo and to load its image.
					String url = "http://www.datingapp.example/" + o.getString("Url");
					ContentValues values = new ContentValues();
					values.put(TablePhoto.TABLE_photo_list_id, o.getInt("ID"));
					values.put(TablePhoto.TABLE_photo_uid, uid);
					values.put(TablePhoto.TABLE_photo_url, url);
					values.put(TablePhoto.TABLE_photo_IsOpen, o.getInt("IsOpen"));
					values.put(TablePhoto.TABLE_photo_uploadTime, o.getString("UploadTime"));
					values.put(TablePhoto.TABLE_photo_page, page);
					table.saveImg(url, "3", uid, values);
					Bundle photo = new Bundle();
					photo.putString("imgPath", url);
					photo.putString("time", o.getString("UploadTime"));
					photo.putString("photoId", o.getString("ID"));
					// IsOpen 1 marks the photo public. Any other value marks it not public.
					photo.putBoolean("isPublic", o.getInt("IsOpen") == 1);
					photo.putInt("backfrom", 3);
					photos.add(photo);
				}
				adapter.notifyDataSetChanged();
				// Example with pagecount 3: the page 1 reply requests page 2, the page 2 reply
				// requests page 3, and page 3 stops the chain.
				if (page < data.getInt("pagecount")) {
					load(page + 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}

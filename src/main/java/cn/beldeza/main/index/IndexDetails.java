/*
 * The page first draws from the local user table, then asks the server for the same uid. The reply
 * is parsed into the table and the page is redrawn from there, so the screen only ever reads the
 * database, never the network answer. A like goes through GridPushAdapter.hits and comes back as
 * message 91, handled by the same hitsResult that IndexFragment uses. The host reuses one instance
 * and calls refreshData with each new bundle, so uid and data always belong to the user being
 * asked for.
 */
package cn.beldeza.main.index;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.DBCityManager;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.TypeIntUtils;
import cn.jallerio.data.UserListDateParser;

import com.melvirex.data.GridPushAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户详情：用户表中 uid 的资料，点赞、举报、看大图，返回 backfrom 的页面。
 */
public class IndexDetails extends Fragment {

	private Context mContext;
	private IBtnCallListener ibtnCallListener;
	private FragmentManager fm;
	/**
	 * The bundle from the latest refreshData. The back button hands it on unchanged, with backfrom
	 * as the target code.
	 */
	private Bundle data;
	/**
	 * url is the UserImg of the row shown, or empty when the row is missing. The image tap checks
	 * it before opening the large view.
	 */
	private String uid, url;
	private TablerUserList userList;
	private TablePhoto photoTable;
	private ImageResizer mImageWorker;
	private ImageView img, hitsImg;
	private TextView name, info, city, jobs, monolog, hits;

	public static IndexDetails newInstance(Bundle data) {
		IndexDetails f = new IndexDetails();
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
		fm = getActivity().getSupportFragmentManager();
		// Each table singleton is initialised and opened before any query. show and the like
		// handler use the user and photo tables, and IndexFragment.city needs the city database.
		TablerUserList.initializeInstance(mContext);
		userList = TablerUserList.getInstance();
		userList.openDatabase();
		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
		DBCityManager.initializeInstance(mContext);
		DBCityManager.getInstance().openDatabase();
		mImageWorker = new ImageResizer(mContext, 400);
		View view = inflater.inflate(R.layout.fragment_index_details, container, false);
		img = (ImageView) view.findViewById(R.id.index_details_img);
		hitsImg = (ImageView) view.findViewById(R.id.index_details_hits_img);
		name = (TextView) view.findViewById(R.id.index_details_name);
		info = (TextView) view.findViewById(R.id.index_details_info);
		city = (TextView) view.findViewById(R.id.index_details_city);
		jobs = (TextView) view.findViewById(R.id.index_details_jobs);
		monolog = (TextView) view.findViewById(R.id.index_details_monolog);
		hits = (TextView) view.findViewById(R.id.index_details_hits);
		view.findViewById(R.id.index_details_back).setOnClickListener(listener);
		view.findViewById(R.id.index_details_report).setOnClickListener(listener);
		img.setOnClickListener(listener);
		hitsImg.setOnClickListener(listener);
		// This runs once the views exist. A refreshData call made earlier, while name is still
		// null, only stores data and uid.
		refreshData(getArguments());
		return view;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_details_back:
				// Returns to the code stored in backfrom, or to 1 when it is absent, and passes
				// the same bundle along.
				ibtnCallListener.transferMsg(data.getInt("backfrom", 1), data);
				break;
			case R.id.index_details_report:
				// The report page and the large image are added over this page on the back stack,
				// so Back returns here without going through transferMsg.
				fm.beginTransaction().add(R.id.main_frame, IndexDetailsReportFragment.newInstance(fm, uid))
						.addToBackStack("IndexDetailsReportFragment").commit();
				break;
			case R.id.index_details_img:
				// Skips an empty url and one ending in a slash, so only a url with a file part
				// opens the large image.
				if (url.length() > 0 && !url.endsWith("/"))
					fm.beginTransaction().add(R.id.main_frame, PhotoFragment.newInstance(fm, url))
							.addToBackStack("PhotoFragment").commit();
				break;
			case R.id.index_details_hits_img:
				// The like answer comes back to mHandler as message 91.
				GridPushAdapter.hits(mContext, uid, mHandler, userList, 0);
				break;
			}
		}
	};

	/**
	 * 先显示用户表中已有的资料，再向服务器取该用户的记录。
	 */
	public void refreshData(Bundle data) {
		this.data = data;
		// uid and data are kept even before the view is built.
		uid = data.getString("uid");
		if (name == null)
			return;
		show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "UserInfo"));
		params.add(new BasicNameValuePair("Uid", uid));
		// The uid goes with the request and comes back in the reply bundle under uid, for the
		// check in case 1.
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params, uid,
				null)).start();
	}

	private void show() {
		Cursor c = userList.qureyUid(uid);
		// Resetting url first means a missing row leaves no image url from an earlier user.
		url = "";
		if (c.moveToFirst()) {
			name.setText(IndexFragment.get(c, "Username"));
			// For example, Sex 1 and UserAge 25 give the name of sex 1 from TypeIntUtils.sex, then
			// a space, 25 and 岁.
			info.setText(IndexFragment.name(TypeIntUtils.sex, IndexFragment.get(c, "Sex")) + " "
					+ c.getInt(c.getColumnIndex("UserAge")) + "岁");
			city.setText("城市：" + IndexFragment.city(c));
			jobs.setText("职业：" + IndexFragment.name(TypeIntUtils.jobs, IndexFragment.get(c, "Jobs")));
			monolog.setText("个性签名：" + IndexFragment.get(c, "MonoLog"));
			hits.setText(c.getInt(c.getColumnIndex("Hits")) + "");
			// isHits 2 marks a user already liked, as hitsResult writes it, and shows the other
			// button image.
			hitsImg.setImageResource(c.getInt(c.getColumnIndex("isHits")) == 2 ? R.drawable.xxdz_btn1
					: R.drawable.xxdz);
			url = IndexFragment.get(c, "UserImg");
			mImageWorker.loadImage(photoTable, url, uid, "1", img);
		}
		// The cursor is closed whether or not a row was found.
		c.close();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 已换成别的用户时不要旧回复
				if (!uid.equals(msg.getData().getString("uid")))
					break;
				try {
					// A parse failure is only logged. show still runs and redraws whatever the
					// table holds.
					new UserListDateParser().parse(mContext, "details", msg.getData().getString("request_result"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				show();
				break;
			case 91:
				// On success or an earlier like, hitsResult writes the new count and isHits into
				// the table. show then redraws from the table, whatever the Result was.
				IndexFragment.hitsResult(mContext, userList, msg.getData());
				show();
				break;
			}
		}
	};
}

/*
 * Binds GridItem entries to grid cards and overlays the like state kept in the local user table.
 * Tapping the photo or name writes the uid into the shared Bundle and hands it to the callback
 * listener. Tapping the like icon calls hits, which checks the user table and starts a background
 * request whose reply goes to the Handler with the row position. refreshItem bumps a row's count.
 * The constructor opens both table singletons that getView and hits query.
 */
package com.melvirex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.GridItem;
import cn.beldeza.net.UrlReqRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GridPushAdapter extends MyBaseAdapter {

	private LayoutInflater inflater = null;
	private ImageResizer mImageWorker;
	private Handler mHandler = null;
	private Bundle data = null;
	private IBtnCallListener ibtnCallListener = null;
	private TablerUserList userList;
	private TablePhoto photoTable;// 图片库
	/**
	 * Shared by every newly inflated row and replaced each time a row is inflated.
	 */
	LinearLayout.LayoutParams layoutParams;
	/**
	 * An UNSPECIFIED spec lets the inflated row measure to its natural size, with no limit from a
	 * parent.
	 */
	int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	public GridPushAdapter(Context context, ImageResizer imageWorker,
			Handler mHandler, Bundle data, IBtnCallListener ibtnCallListener) {

		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mImageWorker = imageWorker;
		this.mHandler = mHandler;
		this.data = data;
		this.ibtnCallListener = ibtnCallListener;

		TablerUserList.initializeInstance(this.mContext);
		userList = TablerUserList.getInstance();
		userList.openDatabase();

		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();

	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	@Override
	public void setList(List<Object> mlist, boolean flag) {
		// Appends rather than replaces, so flag false lets a caller add several batches and redraw
		// once. Image loading is re-enabled before the redraw.
		alObjects.addAll(mlist);
		if (flag) {
			mImageWorker.setExitTasksEarly(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * 清空数据集并重刷
	 * 
	 * @param data
	 */
	public void clear(Bundle data) {

		// Later photo and name taps write their uid into this new Bundle.
		this.data = data;
		mImageWorker.setExitTasksEarly(false);
		alObjects.clear();
		notifyDataSetChanged();
	}

	/**
	 * 更新数据包
	 * 
	 * @param data
	 */
	public void refreshData(Bundle data) {
		this.data = data;
	}

	static class ViewHolder {

		TextView addStr;
		TextView jobs;
		TextView distance;
		TextView name;
		TextView hits;
		ImageView hitsImg;
		ImageView img;
		RatingBar tating;

	}

	@Override
	public View getView(final int index, View convertview, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertview == null) {
			convertview = this.inflater.inflate(R.layout.gridview_info_item,
					null);
			holder = new ViewHolder();

			convertview.measure(width, height);

			// Photo height is 2.5 times the row's natural width, so a row measuring 120 px wide
			// gets a 300 px tall photo.
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (convertview.getMeasuredWidth() * 2.5));

			holder.img = (ImageView) convertview.findViewById(R.id.info_img);
			holder.img.setLayoutParams(layoutParams);
			holder.addStr = (TextView) convertview
					.findViewById(R.id.info_address);
			holder.jobs = (TextView) convertview.findViewById(R.id.info_jobs);
			holder.name = (TextView) convertview.findViewById(R.id.info_name);
			holder.hits = (TextView) convertview.findViewById(R.id.info_hits);
			holder.hitsImg = (ImageView) convertview
					.findViewById(R.id.info_hits_img);
			holder.distance = (TextView) convertview
					.findViewById(R.id.info_distance);
			holder.tating = (RatingBar) convertview
					.findViewById(R.id.info_ratingBar);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		GridItem indexEntity = (GridItem) alObjects.get(index);
		if (indexEntity != null) {
			// Adding an empty string turns a null value into the text null, which the replaceAll
			// calls strip, so missing fields show blank.
			final String name = indexEntity.getName() + "";
			final String uid = indexEntity.getUid() + "";
			String addStrItem = indexEntity.getAddress() + "";
			String jobsStrItem = indexEntity.getJobs() + "";
			addStrItem = addStrItem.replaceAll("null", "");
			jobsStrItem = jobsStrItem.replaceAll("null", "");
			holder.name.setText((name + "").replaceAll("null", ""));
			holder.addStr.setText(addStrItem);
			holder.jobs.setText(jobsStrItem);
			// setHits below overwrites this with the user table's count when the table has a row,
			// so this order must stay.
			holder.hits.setText(indexEntity.getHits() + "");
			holder.tating.setProgress(indexEntity.getRating());// 此处显示用户的等级
			// getDistance must not return null. Because views are recycled, the distance view must
			// be made visible again after an earlier row hid it.
			if (!indexEntity.getDistance().startsWith("null")) {
				holder.distance.setText(indexEntity.getDistance());
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setVisibility(View.GONE);
			}

			holder.img.setTag(indexEntity.getUrl() + "");
			// An OutOfMemoryError while loading loses only this row's photo.
			try {
				mImageWorker.loadImage(photoTable, indexEntity.getUrl() + "",
						indexEntity.getUid(), "1", holder.img);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			setHits(holder, indexEntity);// 判断是否已点赞
			final int position = index;
			// Listeners are set on every bind, not only at inflation, so a recycled view never
			// keeps the previous row's uid or position.
			holder.hitsImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("点赞" + position, name + ":" + uid);
					ImageView iv = (ImageView) v;

					// hits returns true after sending a request that has not been answered yet,
					// and also when a like is already recorded. It returns false only when the
					// user table has no row for this uid.
					if (hits(mContext, uid + "", mHandler, userList, position)) {
						iv.setImageResource(R.drawable.xxdz_btn1);
					} else {
						iv.setImageResource(R.drawable.xxdz);
					}
				}
			});

			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("user", name + ":" + uid);
					// Reads the adapter's Bundle field when the tap happens, so it uses whatever
					// Bundle the last clear or refreshData supplied.
					data.putString("uid", uid + "");
					ibtnCallListener.transferMsg(18, data);// 查看用户信息
				}
			});
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					data.putString("uid", uid + "");
					ibtnCallListener.transferMsg(18, data);// 查看用户信息
				}

			});
		}
		return convertview;
	}

	/***
	 * 根据用户表初始化点赞图标
	 * 
	 */
	private void setHits(ViewHolder holder, GridItem gridItem) {
		// isHits equal to 2 shows the liked icon, and any other value or a missing row shows the
		// plain one. The cursor is closed on every path.
		Cursor cursor = userList.qureyUid(gridItem.getUid());
		if (cursor.moveToFirst()) {
			// The count as the user table has it, also after a like on the user's details page.
			holder.hits.setText(cursor.getInt(cursor.getColumnIndex("Hits")) + "");
			if (cursor.getInt(cursor.getColumnIndex("isHits")) == 2) {
				holder.hitsImg.setImageResource(R.drawable.xxdz_btn1);
			} else {
				holder.hitsImg.setImageResource(R.drawable.xxdz);
			}
		} else {
			holder.hitsImg.setImageResource(R.drawable.xxdz);
		}

		cursor.close();
	}

	/**
	 * 点赞点击事件处理
	 * 
	 * @param mContext
	 * @param uid
	 * @param mHandler
	 * @param userList
	 * @param index
	 */
	public static boolean hits(Context mContext, String uid, Handler mHandler,
			TablerUserList userList, int index) {
		boolean status = true;
		// sqlEscapeString quotes the uid, so a quote inside it cannot change the query.
		String where = "Uid = " + DatabaseUtils.sqlEscapeString(uid);
		Cursor cursor = userList.qurey(where);
		if (cursor.moveToFirst()) {// 此处已存在数据中
			int isHits = cursor.getInt(cursor
					.getColumnIndex("isHits")); // 判断是否已经点赞
			if (isHits != 2) {// 尚未点赞
				List<NameValuePair> nameVal = new ArrayList<NameValuePair>();
				nameVal.add(new BasicNameValuePair("Ac",
						"UserHits"));// 平台定义的接口行为
				nameVal.add(new BasicNameValuePair("Uid", uid));
				// If the preference is unset, an empty LoginUid is sent.
				nameVal.add(new BasicNameValuePair("LoginUid", SharePreferenceUtil.getString(mContext, "InsertID", "")));
				String url = "http://api.example/app/api.php";
				Bundle data = new Bundle();
				data.putInt("what", 91); // 点赞
				data.putString("url", url);
				data.putString("toUid", uid);// 将点赞人的uid存入数据类
				// Position and toUid travel to the request runnable with the Handler, so the reply
				// can be matched to its row.
				data.putInt("position", index); // 为了刷新点赞的效果
				// The request runs on its own thread so the click returns at once, and nothing
				// here waits for its result.
				new Thread(new UrlReqRunnable(mContext, mHandler, nameVal, data))
						.start();// 通过多线程进行网络提交，及Handle进行消息回传
				cursor.close();
			} else {// 此处已经被点过赞了
				cursor.close();
			}
		} else {// 数据不存在
			Log.i("**********4", "不存在" + uid);
			status = false;
			cursor.close();
		}
		return status;

	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is the id, so ids are reused after clear.
		return index;
	}

	/**
	 * 在原有基础上点赞数加1
	 * 
	 * @param position
	 */
	public void refreshItem(int position) {
		// the list may have been cleared for new conditions since the like was tapped
		if (position >= alObjects.size())
			return;
		GridItem indexItem = (GridItem) alObjects.get(position);
		try {
			// A hits value that is not a whole number, such as an empty string, throws and leaves
			// the item unchanged. Otherwise "7" becomes "8" and the grid redraws.
			int num = Integer.parseInt(indexItem.getHits());
			++num;
			indexItem.setHits(num + "");
			Log.i(indexItem.getName(), num + "");
			mImageWorker.setExitTasksEarly(false);
			notifyDataSetChanged();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}
}

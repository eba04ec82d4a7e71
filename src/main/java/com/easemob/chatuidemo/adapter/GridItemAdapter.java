/*
 * Binds a list of GridItem user cards to grid cells. Each cell shows the address, job, a name cut
 * to four characters, the hit count, the distance and the rating, and loads the image through the
 * ImageResizer. The like icon's state comes from the isHits column of the local user table.
 * Tapping the image or the name puts the uid into the shared Bundle and sends code 18 to the
 * IBtnCallListener. Tapping the like icon calls hits, which may start a network request that
 * reports through the Handler with code 91.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.GridItem;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * GridView的数据适配器
 */
public class GridItemAdapter extends BaseAdapter {

	/**
	 * Replaced each time a new cell is inflated; existing image views keep the instance they were
	 * given.
	 */
	LinearLayout.LayoutParams layoutParams;
	private List<GridItem> gridMyItem;
	private Context mContext;

	/**
	 * 网格的列数
	 */
	private int mNumColumns = 0;

	/**
	 * Bitmap的工作加和显示类
	 */
	private ImageResizer mImageWorker;
	private Handler mHandler;

	/**
	 * Shared by every click handler, which write the uid into it before sending; clear swaps in a
	 * new Bundle.
	 */
	private Bundle data;

	TablerUserList userList;
	private TablePhoto photoTable;

	int width;
	int height;

	private IBtnCallListener ibtnCallListener;

	public GridItemAdapter(Context context, List<GridItem> gridItemList,
			ImageResizer imageWorker, Handler handler, Bundle data,
			IBtnCallListener ibtnCallListener) {
		super();
		// A zero size with UNSPECIFIED mode lets measure report the cell's natural size without
		// parent limits.
		width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		mContext = context;
		gridMyItem = gridItemList;
		mImageWorker = imageWorker;
		mHandler = handler;
		this.data = data;
		this.ibtnCallListener = ibtnCallListener;

		TablerUserList.initializeInstance(context);
		userList = TablerUserList.getInstance();
		userList.openDatabase();

		TablePhoto.initializeInstance(context);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
	}

	/**
	 * Takes the new list unless it is null, and lets image loading run again before the redraw.
	 */
	public void refreshData(List<GridItem> gridItemList) {
		if (gridItemList != null) {
			gridMyItem = gridItemList;
			mImageWorker.setExitTasksEarly(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * The list is emptied in place, and it is the same object the caller passed in, since the
	 * constructor stores the reference and makes no copy.
	 */
	public void clear(Bundle data) {
		this.data = data;
		gridMyItem.clear();
		mImageWorker.setExitTasksEarly(false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gridMyItem == null ? 0 : gridMyItem.size();
	}

	@Override
	public GridItem getItem(int position) {
		// Gives null for any position at or past the end, which is why getView and the click
		// handlers check for null.
		return getCount() > position && getCount() != 0 ? gridMyItem.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled view already carries its ViewHolder as its tag, so the lookups and measuring
		// run only for new cells.
		if(convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_info_item, null);
			holder = new ViewHolder();
			//获取item的测量宽度
			convertView.measure(width, height);
			// The image height is 2.5 times the measured width of the unconstrained cell; for
			// example, a measured width of 100 px gives a height of 250 px.
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(convertView.getMeasuredWidth()*2.5));
			
			holder.img = (ImageView) convertView.findViewById(R.id.info_img);
			holder.img.setLayoutParams(layoutParams);
			holder.addStr = (TextView) convertView.findViewById(R.id.info_address);
			holder.jobs = (TextView) convertView.findViewById(R.id.info_jobs);
			holder.name = (TextView) convertView.findViewById(R.id.info_name);
			holder.hits = (TextView) convertView.findViewById(R.id.info_hits);
			holder.hitsImg = (ImageView) convertView.findViewById(R.id.info_hits_img);
			holder.distance = (TextView) convertView.findViewById(R.id.info_distance);
			holder.tating = (RatingBar) convertView.findViewById(R.id.info_ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if (getItem(position) != null) {
			
			String addStrItem = getItem(position).getAddress()+"";
			String jobsStrItem = getItem(position).getJobs()+"";
			
			// Concatenation turns null fields into "null", and replaceAll then removes every
			// "null" substring, including one inside real text.
			addStrItem = addStrItem.replaceAll("null", "");
			jobsStrItem = jobsStrItem.replaceAll("null", "");
			
			holder.addStr.setText(addStrItem);
			holder.jobs.setText(jobsStrItem);
			
			String name = getItem(position).getName()+"";
			// For example, "Alexandra" is shown as "Alex".
			if(name.length()>4){
				name = name.substring(0, 4);
			}
			holder.name.setText(name);
			holder.hits.setText(getItem(position).getHits()+"");
			// getDistance must not return null here, or startsWith throws; values beginning with
			// "null" hide the distance view.
			if(!getItem(position).getDistance().startsWith("null")) {
				holder.distance.setText(getItem(position).getDistance());
				holder.distance.setVisibility(View.VISIBLE);
			}else {
				holder.distance.setVisibility(View.GONE);
			}
			holder.tating.setProgress(getItem(position).getRating());
			
			// 根据数据库中的记录设置点赞状态
			Cursor userCur = userList.qureyUid(getItem(position).getUid());
			// Only isHits == 2 shows the filled icon; a missing row or any other value shows the
			// empty icon.
			if (userCur.moveToFirst()) {
				int isHits = userCur.getInt(userCur
						.getColumnIndex("isHits"));
				if (isHits == 2) {
					holder.hitsImg.setImageResource(R.drawable.xxdz_btn1);
				} else {
					holder.hitsImg.setImageResource(R.drawable.xxdz);
				}
			}else{
				holder.hitsImg.setImageResource(R.drawable.xxdz);
			}
			userCur.close();
			
			
			// 网络图片的异步加载
			holder.img
			.setTag(getItem(position).getUrl()+"");
			// An OutOfMemoryError during loading is caught and printed, so one image does not stop
			// the whole list from drawing.
			try {
				mImageWorker.loadImage(photoTable,getItem(position).getUrl()+"",
						getItem(position).getUid(), "1",
						holder.img);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// The anonymous listeners need a final reference. They are set again on each bind, so
			// a recycled cell acts on its current position.
			final ViewHolder holder2 = holder;
			holder.hitsImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getItem(position) != null) {
						boolean ishists = hits(mContext,getItem(position).getUid()+"",
								mHandler, userList,getItem(position).getType());
						// hits returns true whenever the user row exists, so the filled icon is
						// shown before any network request has finished.
						if (ishists) {
							holder2.hitsImg
									.setImageResource(R.drawable.xxdz_btn1);
						} else {
							holder2.hitsImg.setImageResource(R.drawable.xxdz);
						}
					}
				}
			});

			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getItem(position) != null) {
						Log.i("user", getItem(position).getName()+":"
								+getItem(position).getUid());
						// This mutates the shared Bundle, so the uid from the last tap overwrites
						// the earlier one.
						data.putString("uid", getItem(position).getUid()+"");
						ibtnCallListener.transferMsg(18, data);
					}
				}
			});

			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getItem(position) != null) {
						data.putString("uid", getItem(position).getUid()+"");
						ibtnCallListener.transferMsg(18, data);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Only stored and returned here; nothing in this adapter reads it.
	 */
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	/**
	 * Returns true when a row for uid exists, either because it is already liked (isHits 2) or
	 * after a like request has been started, and false when there is no row. The uid is put
	 * unquoted into the selection, so it must be numeric.
	 */
	public static boolean hits(Context context,String uid, Handler handler,
			TablerUserList userList,int type) {
		String select = "Uid = " + uid;
		Cursor userCur = userList.qurey(select);
		Log.i("**********select", select+"");
		Log.i("**********1userCur", userCur.getCount()+"");
		if (userCur.moveToFirst()) {
			int isHits = userCur.getInt(userCur.getColumnIndex("isHits"));
			Log.i("**********1", isHits+"");
			if (isHits == 2) {
				userCur.close();
				return true;
			} else {
				// 进行网络点赞请求
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Ac", "UserHits"));
				params.add(new BasicNameValuePair("Uid", uid));
				// The logged-in user's id is read from the shared preference key InsertID, with an
				// empty string when it is unset.
				params.add(new BasicNameValuePair("LoginUid", SharePreferenceUtil.getString(context, "InsertID", "")));
				String url = "http://www.datingapp.example/app/api.php";
				// The request runs on a new thread and is handed code 91, the uid and the type;
				// this method does not wait for it.
				new Thread(new RequestRunnable(context, handler, 91, url, params,
						uid,type+"")).start();
				userCur.close();
				return true;
			}
		}
		Log.i("**********4", "不存在"+uid);

		userCur.close();
		return false;
	}

	/**
	 * Caches a cell's child views and is stored as the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	public static class ViewHolder {
		ImageView img;
		TextView addStr;
		TextView name;
		TextView jobs;
		TextView hits;
		TextView distance;
		RatingBar tating;
		ImageView hitsImg;
	}
}

/*
 * Displays service records from a List of ServiceListBean as rows built with a ViewHolder, copying
 * each bean's fields into text views and loading its picture through the ImageResizer and the
 * TablePhoto database. The constructor initialises and opens both the TablerUserList and
 * TablePhoto tables, which then stay open for the adapter's lifetime. refreshData replaces the
 * list and clear empties it in place, and both reset the image worker's exit flag before
 * redrawing. The static hits method checks a user's local isHits value and, when it is not 2,
 * sends a UserHits request on a background thread.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TablerUserList;

import com.easemob.applib.model.ServiceListBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServicesListItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference to the caller's list, so clear empties that same list object for the
	 * caller too.
	 */
	private List<ServiceListBean> gridMyItem;
	private ImageResizer mImageWorker;
	/**
	 * Only stored and returned by setNumColumns and getNumColumns; nothing else in this class
	 * reads it.
	 */
	private int mNumColumns = 0;
	private TablePhoto photoTable;
	private Handler mHandler;
	int width = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);
	int height = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);
	LinearLayout.LayoutParams p;
	TablerUserList userList;
	
	public ServicesListItemAdapter(Context mContext,List<ServiceListBean> gridItemList, ImageResizer mImageWorker,Handler mHandler) {
		this.mContext = mContext;
		this.gridMyItem = gridItemList;
		this.mImageWorker = mImageWorker;
		this.mHandler = mHandler;
		// Each table's initializeInstance must run before its getInstance, and both are opened
		// here once for the adapter's lifetime.
		TablerUserList.initializeInstance(mContext);
		userList = TablerUserList.getInstance();
		userList.openDatabase();
		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
		
	}

	/**
	 * A null list is ignored entirely, with no redraw, unlike refresh in the other adapters, which
	 * redraws anyway.
	 */
	public void refreshData(List<ServiceListBean> gridItemList) {
		if (gridItemList != null) {
			gridMyItem = gridItemList;
			mImageWorker.setExitTasksEarly(false);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		gridMyItem.clear();
		mImageWorker.setExitTasksEarly(false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gridMyItem == null ? 0 : gridMyItem.size();
	}

	@Override
	public ServiceListBean getItem(int position) {
		return gridMyItem.get(position);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.services_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.services_list_item_img);
			mViewHolder.idTag = (TextView) convertView.findViewById(R.id.services_list_item_id_tag);
			mViewHolder.id = (TextView) convertView.findViewById(R.id.services_list_item_id);
			mViewHolder.yaoyueTime = (TextView) convertView.findViewById(R.id.services_list_item_time);
			mViewHolder.phone = (TextView) convertView.findViewById(R.id.services_list_item_phone);
			mViewHolder.email = (TextView) convertView.findViewById(R.id.services_list_item_email);
			mViewHolder.userInfo = (TextView) convertView.findViewById(R.id.services_list_item_textView1);
			mViewHolder.serviceTypes = (TextView) convertView.findViewById(R.id.services_list_item_textView2);
			mViewHolder.stauts = (TextView) convertView.findViewById(R.id.services_list_item_textView3);
			mViewHolder.money = (TextView) convertView.findViewById(R.id.services_list_item__textView4);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.services_list_item_textView5);
			mViewHolder.hourCount = (TextView) convertView.findViewById(R.id.services_list_item_textView6);
			mViewHolder.duration = (TextView) convertView.findViewById(R.id.services_list_item_textView7);
			mViewHolder.pingjia = (TextView) convertView.findViewById(R.id.services_list_item_textView8);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		mViewHolder.id.setText(getItem(position).getId());
		mViewHolder.yaoyueTime.setText(getItem(position).getTime());
		mViewHolder.phone.setText(getItem(position).getPhone());
		mViewHolder.email.setText(getItem(position).getEmail());
		mViewHolder.userInfo.setText(getItem(position).getUserInfo());
		mViewHolder.serviceTypes.setText(getItem(position).getServiceCats());
		mViewHolder.stauts.setText(getItem(position).getStatus());
		// Appending an empty string turns each of these values into a String before it reaches
		// setText.
		mViewHolder.money.setText(getItem(position).getMoney()+"");
		mViewHolder.price.setText(getItem(position).getPrice()+"");
		mViewHolder.hourCount.setText(getItem(position).getHourCount()+"");
		mViewHolder.duration.setText(getItem(position).getDuration()+"");
		mViewHolder.pingjia.setText(getItem(position).getPingjia()+"");

		// The view is tagged with the URL it is loading, and the picture is requested with the
		// row's own uid and kind 1, whereas the gift adapter passes the current user's uid and
		// kind 3.
		mViewHolder.img.setTag(getItem(position).getUrl());
		mImageWorker.loadImage(photoTable, getItem(position).getUrl(),getItem(position).getToUid(), "1", mViewHolder.img);
		
		return convertView;
	}

	public static class ViewHolder {
		TextView duration;
		TextView email;
		TextView hourCount;
		TextView id;
		ImageView img;
		TextView money;
		TextView phone;
		TextView pingjia;
		TextView price;
		TextView serviceTypes;
		TextView stauts;
		TextView userInfo;
		TextView yaoyueTime;
		TextView idTag;
	}

	public void setNumColumns(int numColumns) {
		this.mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}
	
	
	/**
	 * 检查本地记录的 isHits 状态，未为 2 时向服务器发送 UserHits 请求
	 */
	public static boolean hits(Context mContext, String uid,Handler mHandler,TablerUserList userList) {
		// Only the first matching record is read, and the cursor is closed on both branches before
		// returning.
		Cursor userCur = userList.qureyUid(uid);
		if (userCur.moveToFirst()) {
			int hits = userCur.getInt(userCur.getColumnIndex("isHits"));
			userCur.close();
			Log.i("**********1", hits + "");
			// An isHits of 2 returns true at once with no request; any other value, e.g. 0, sends
			// UserHits for this uid and returns false without waiting for the reply, which arrives
			// through the Handler with code 91.
			if (hits == 2) {
				Log.i("**********2", "true");
				return true;
			}else {
				Log.i("**********3", "false");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Ac", "UserHits"));
				params.add(new BasicNameValuePair("Uid", uid));
				String url = "http://www.service.example/app/api.php";
				new Thread(new RequestRunnable(mContext, mHandler, 91, url, params, uid, null)).start();
				return false;
			}
		}else {
			// With no local record for the uid, the method returns false and sends nothing.
			userCur.close();
			Log.i("**********4", "false");
			return false;
		}
	}


}

/*
 * Feeds a list view with gift rows held in a LinkedList of GrifBean, building each row through a
 * cached ViewHolder and loading its picture through the shared ImageResizer and the TablePhoto
 * database. Each row's send and details buttons pack that row's data into a Bundle and hand it to
 * the IBtnCallListener with a numeric code. The details button also starts a background GiftView
 * request, whose reply comes back only through the Handler. The constructor reads the current
 * user's id and opens the photo table once, before any getView runs, and refresh swaps in a new
 * list and redraws.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.bramerel.util.ImageResizer;
import cn.beldeza.com.R;
import cn.beldeza.main.index.GrifBean;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import com.beldeza.myview.RoundImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyGiftItemAdapter extends BaseAdapter {
	
	/**
	 * Copied unchanged into every Bundle this adapter sends, under the key initPosition.
	 */
	private int initPostion;
	private IBtnCallListener ibtnCallListener;
	private TablePhoto photoTable;
	private ImageResizer mImageWorker;
	private String myUid;
	LinkedList<GrifBean> giftMyItem;
	private Context mContext;
	private Handler mHandler;
	private String imgUrl;

	public MyGiftItemAdapter(Context mContext,Handler  mHandler, LinkedList<GrifBean> giftMyItem, int initPostion,ImageResizer mImageWorker,IBtnCallListener ibtnCallListener) {
		this.giftMyItem = giftMyItem;
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mImageWorker = mImageWorker;
		this.initPostion = initPostion;
		this.ibtnCallListener = ibtnCallListener;
		// Read once here; when the InsertID preference is missing this is the empty string, and
		// that value is then used for GiftView requests and image loading.
		this.myUid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		// initializeInstance must run before getInstance; the table is opened here and stays open
		// for the loadImage calls made from getView.
		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
	}

	public void refresh(LinkedList<GrifBean> giftMyItem) {
		// Resets the worker's exit-early flag to false before the redraw below asks it for images
		// again.
		mImageWorker.setExitTasksEarly(false);
		// A null argument keeps the current list but still triggers a redraw.
		if (giftMyItem != null) {
			this.giftMyItem = giftMyItem;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return giftMyItem == null ? 0 : giftMyItem.size();
	}

	@Override
	public GrifBean getItem(int position) {
		// Returns null for any position at or past the end, e.g. position 3 when there are 3
		// items, which is why getView and both click handlers check for null.
		return getCount() <= position ? null : giftMyItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_gift_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.img = (RoundImageView) convertView.findViewById(R.id.my_gift_item_roundimg);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.my_gift_item_giftname);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.my_gift_item_time);
			mViewHolder.toName = (TextView) convertView.findViewById(R.id.my_gift_item_toname);
			mViewHolder.toInfo = (TextView) convertView.findViewById(R.id.my_gift_item_toinfo);
			mViewHolder.status = (TextView) convertView.findViewById(R.id.my_gift_item_status);
			mViewHolder.send = (TextView) convertView.findViewById(R.id.my_gift_item_send);
			mViewHolder.details = (TextView) convertView.findViewById(R.id.my_gift_item_details);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (getItem(position) != null) {
			mViewHolder.name.setText(getItem(position).getName());
			mViewHolder.toName.setText(getItem(position).getToName());
			mViewHolder.toInfo.setText(getItem(position).getToInfo());
			mViewHolder.time.setTag("time");
			mViewHolder.time.setText(getItem(position).getTime());
			mViewHolder.status.setTag("status");
			mViewHolder.status.setText(getItem(position).getStatus());
			mViewHolder.send.setTag("send");
			// The listener captures the position, not the bean, so the click reads whichever item
			// sits at that position at the moment of the tap.
			mViewHolder.send.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the list may have shrunk since this row was drawn
					if (getItem(position) == null) return;
					Bundle bundle = new Bundle();
					bundle.putString("uid", getItem(position).getToUid());
					bundle.putInt("backfrom", 5);
					bundle.putInt("initPosition", initPostion);
					ibtnCallListener.transferMsg(25, bundle);
				}
			});
			mViewHolder.details.setTag("details");
			mViewHolder.details.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looked up again at click time, because refresh may have replaced the list
					// since the row was drawn.
					GrifBean grifBean = getItem(position);
					if (grifBean == null) return;
					Log.i("GiftId---mysendgift", grifBean.getId()+"");
					// Starts the detail request on its own thread; the Bundle below goes to the
					// listener at once, without waiting for that reply.
					GiftView(mContext, mHandler, myUid, getItem(position).getId());
					Bundle bundle = new Bundle();
					bundle.putInt("backfrom", 5);
					bundle.putInt("initPosition", initPostion);
					bundle.putString("id", grifBean.getId());
					bundle.putString("gift_id", grifBean.getGift_id());
					bundle.putString("img", grifBean.getUrl());
					bundle.putString("name", grifBean.getName());
					bundle.putString("money", grifBean.getMoney());
					bundle.putString("info", grifBean.getIntro());
					bundle.putString("uid", grifBean.getToUid());
					ibtnCallListener.transferMsg(24, bundle);
				}
			});
			
			
			imgUrl = getItem(position).getUrl()+"";
			// Blanks the picture first so that a recycled row does not keep showing the previous
			// row's image while the new one loads.
			mViewHolder.img.setImageResource(R.color.white);
			if (imgUrl != null) {
				// Tags the view with the URL it is now being loaded for, just before the loader is
				// given that same view.
				mViewHolder.img.setTag(getItem(position).getUrl()+"");
				mImageWorker.loadImage(photoTable, getItem(position).getUrl(),
						myUid, "3", mViewHolder.img);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		RoundImageView img;
		TextView name;
		TextView status;
		TextView time;
		TextView send;
		TextView toName;
		TextView toInfo;
		TextView details;
	}

	/**
	 * 读取礼物详情接口:GiftView
	 * @param uid
	 * @param giftId
	 */
	public void  GiftView(Context mContext, Handler mHandler,String uid,String giftId) {
		// The reply is delivered to the given Handler through RequestRunnable with code 89, with
		// the gift id passed along as well; the method itself returns nothing.
		String url = "http://www.service.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "GiftView"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("PresentId", giftId));
		new Thread(new RequestRunnable(mContext, mHandler,
				89, url, params, giftId,
				null)).start();
	}

}

/*
 * Shows notices in a list view, marking each one as read or unread from its status and rendering
 * its content as HTML. Tapping details sends a view action for that notice through readLog, and
 * for message types 4 and 5 it also passes the IBtnCallListener a Bundle. Tapping delete sends a
 * delete action, but only for notices that are already read. Both requests first post -27 to the
 * Handler and then run a RequestRunnable on a new thread, so the screen learns of their results
 * only through that Handler.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.my.NoticeBean;
import cn.beldeza.net.RequestRunnable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoticeAdapter extends BaseAdapter {

	private IBtnCallListener ibtnCallListener;
	private Context mContext;
	private Handler mHandler;
	private LinkedList<NoticeBean> noticeList;
	/**
	 * Shared by all rows and overwritten on every getView and every delete click; it holds only
	 * the result of the most recent status check.
	 */
	private boolean isRead;

	public NoticeAdapter(Context mContext,Handler mHandler, LinkedList<NoticeBean> noticeList,IBtnCallListener ibtnCallListener) {
		this.noticeList = noticeList;
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.ibtnCallListener = ibtnCallListener;
	}

	/**
	 * A null argument keeps the current list but still redraws.
	 */
	public void refresh(LinkedList<NoticeBean> noticeList) {
		if (noticeList != null) {
			this.noticeList = noticeList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Logs the count on every call, and the list view calls this often.
		Log.i("消息提醒getCount", (noticeList == null ? 0 : noticeList.size())+"");
		return noticeList == null ? 0 : noticeList.size(); 
	}

	@Override
	public NoticeBean getItem(int position) {
		return getCount() < position ? null : noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.noticel_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.time = (TextView) convertView
					.findViewById(R.id.notice_time);
			mViewHolder.status = (TextView) convertView
					.findViewById(R.id.notice_status);
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.notice_content);
			mViewHolder.details = (TextView) convertView
					.findViewById(R.id.notice_details);
			mViewHolder.delete = (TextView) convertView.findViewById(R.id.notice_del);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (getItem(position) != null) {
			mViewHolder.time.setText(getItem(position).getTime());
			// A status of 1 means read; any other value, such as 0, gets the red unread label.
			isRead = 1 == getItem(position).getStatus();
			if (isRead) {
				// Both branches set the colour as well as the text, because a recycled row may
				// still carry the other state's colour.
				mViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.text_color));
				mViewHolder.status.setText("已读");
			}else {
				mViewHolder.status.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				mViewHolder.status.setText("未读");
			}
			// Html.fromHtml parses the content so that its markup shows as styled text rather than
			// raw tags.
			mViewHolder.content.setText(Html.fromHtml(getItem(position).getContent()));
			mViewHolder.details.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("backfrom", 4);
					// Every message type marks the notice as viewed; only types 4 and 5 also pass
					// the listener a code equal to the type, along with initPosition 1.
					switch (getItem(position).getMsgType()) {
					case 4:
						readLog(getItem(position).getToUid(), getItem(position).getId());
						bundle.putInt("initPosition", 1);
						ibtnCallListener.transferMsg(4, bundle);
						break;
					case 5:
						readLog(getItem(position).getToUid(), getItem(position).getId());
						bundle.putInt("initPosition", 1);
						ibtnCallListener.transferMsg(5, bundle);
						break;
						
					default:
						readLog(getItem(position).getToUid(), getItem(position).getId());
						break;
					}
				}
			});
			mViewHolder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status is re-read at click time rather than taken from the shared field,
					// which another row may have overwritten since.
					isRead = 1 == getItem(position).getStatus();
					Log.i("是否已读", isRead+"");
					// An unread notice only shows a toast, and no request is sent.
					if (isRead) {
						delete(getItem(position).getToUid(), getItem(position).getId());
					}else {
						Toast.makeText(mContext, "未读消息不可删除", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView time;
		TextView status;
		TextView content;
		TextView details;
		TextView delete;
	}

	/**
	 * 已读消息:NoticeAc
	 */
	public void readLog(String uid,String id) {
		mHandler.sendEmptyMessage(-27);
		String url = "http://www.service.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "NoticeAc"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("MsgId", id));
		params.add(new BasicNameValuePair("MsgAction", "view"));
		// readLog passes uid and id to RequestRunnable with code 28, while delete below uses code
		// 27 and passes neither extra.
		new Thread(new RequestRunnable(mContext, mHandler,28, url, params, uid, id)).start();
	}
	
	/**
	 * 删除消息:NoticeAc
	 */
	public void delete(String uid, String id) {
		mHandler.sendEmptyMessage(-27);
		String url = "http://www.service.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "NoticeAc"));
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("MsgId", id));
		params.add(new BasicNameValuePair("MsgAction", "del"));
		new Thread(new RequestRunnable(mContext, mHandler,27, url, params)).start();
	}
}

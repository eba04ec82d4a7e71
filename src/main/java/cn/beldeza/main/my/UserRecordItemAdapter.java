/*
 * Binds a list of UserRecordItem records to rows showing bank, time and a signed amount. Each
 * row's three TextViews are cached in a ViewHolder stored as the row's tag, so recycled rows skip
 * the findViewById lookups.
 */
package cn.beldeza.main.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldeza.com.R;

import java.util.LinkedList;

public class UserRecordItemAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<UserRecordItem> listRecord;

	public UserRecordItemAdapter(Context context,
			LinkedList<UserRecordItem> listRecord) {
		this.listRecord = listRecord;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return listRecord == null ? 0 : listRecord.size();
	}

	public void refresh(LinkedList<UserRecordItem> listRecordTemp) {
		// Keeps the passed list itself rather than a copy, then notifies the list to redraw.
		this.listRecord = listRecordTemp;
		notifyDataSetChanged();
	}

	@Override
	public UserRecordItem getItem(int position) {
		return listRecord.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_record_item, null);
			mHolder.bank = (TextView) convertView
					.findViewById(R.id.user_record_item_bank);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.user_record_item_time);
			mHolder.money = (TextView) convertView
					.findViewById(R.id.user_record_item_money);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.bank.setText(getItem(position).getBank());
		// Each space in the time becomes a line break, so a value like "A B" shows A above B.
		String mTime = getItem(position).getTime().replace(" ", "\r\n");
		mHolder.time.setText(mTime);
		// Income shows a plus sign in the app_bar colour; anything else shows a minus sign in red.
		if (getItem(position).isIncome()) {
			mHolder.money.setText("+" + getItem(position).getMoney());
			mHolder.money.setTextColor(context.getResources().getColor(R.color.app_bar));
		} else {
			mHolder.money.setText("-" + getItem(position).getMoney());
			mHolder.money.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView bank;
		TextView time;
		TextView money;
	}

}

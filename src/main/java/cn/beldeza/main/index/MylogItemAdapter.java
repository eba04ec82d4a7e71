/*
 * Fills a ListView with MylogItem rows, inflating fragment_mylog_item once per row view and
 * reusing it through a tagged ViewHolder. The isUser flag, fixed at construction, picks the row
 * style: user mode shows the content text and hides the image, otherwise the image shows and the
 * name block can take focus. A name click in non-user mode writes the item id into the shared
 * Bundle under "logId" and sends it to the listener as message 31. refresh swaps in a new list and
 * redraws.
 */
package cn.beldeza.main.index;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;

import java.util.List;

public class MylogItemAdapter extends BaseAdapter {
	private List<MylogItem> list;
	private Context context;
	private boolean isUser;
	/**
	 * Shared with the caller and written on every row click, so it holds the id of the row tapped
	 * last.
	 */
	private Bundle data;
	private IBtnCallListener ibtnCallListener;
	public MylogItemAdapter(Context context,List<MylogItem> list,boolean isUser,Bundle data,IBtnCallListener ibtnCallListener) {
		this.list=list;
		this.context=context;
		this.isUser=isUser;
		this.data=data;
		this.ibtnCallListener=ibtnCallListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter works before any data is set.
		return list == null ? 0 : list.size();
	}
	/**
	 * Replaces the list reference, then notifyDataSetChanged makes the list re-query getCount and
	 * rebind the rows.
	 */
	public void refresh(List<MylogItem> list){
		this.list=list;
		notifyDataSetChanged();
	}

	@Override
	public MylogItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		// A new row view gets its holder as its tag; a recycled row reuses the holder and skips
		// findViewById.
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.fragment_mylog_item, null);
			holder.name = (TextView) v.findViewById(R.id.mylog_item_name);
			holder.nameLL = (LinearLayout) v.findViewById(R.id.mylog_item_name_ll);
			holder.content = (TextView) v.findViewById(R.id.mylog_item_content);
			holder.img = (ImageView) v.findViewById(R.id.mylog_item_img);
			holder.time = (TextView) v.findViewById(R.id.mylog_item_time);
			holder.type = (TextView) v.findViewById(R.id.mylog_item_type);
 			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Values starting with "null" show as empty, so a recycled row keeps no text of the item
		// it showed before.
		if (!getItem(position).getName().startsWith("null")) {
			holder.name.setText(getItem(position).getName());
		} else {
			holder.name.setText("");
		}
		if(isUser){
			// The content gets a label prefix, then a line break and a tab before the text.
			holder.content.setText("内容：\r\n\t"+getItem(position).getContent());
			holder.content.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.nameLL.setFocusable(false);
		}else{
			holder.nameLL.setFocusable(true);
			holder.content.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
 		}
 		if (!getItem(position).getTime().startsWith("null")) {
			holder.time.setText(""+getItem(position).getTime());
		} else {
			holder.time.setText("");
		}
 		if (!getItem(position).getType().startsWith("null")) {
			holder.type.setText("分类："+getItem(position).getType());
		} else {
			holder.type.setText("");
		}
 		
 		// A final copy, so the listener sends the id of the item this row shows now; each bind
 		// replaces the row's previous listener.
 		final int id=getItem(position).getId();
 		holder.nameLL.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
  				// In user mode the listener is still set, but a click does nothing.
  				if(!isUser){
  					data.putInt("logId", id);
 					ibtnCallListener.transferMsg(31, data);
 				}
 			}
		});
		return v;
	}
	 
	public static class ViewHolder {
		TextView name;
		LinearLayout nameLL;
		ImageView img;
		TextView time;
		TextView type;
		TextView content;
	}
}

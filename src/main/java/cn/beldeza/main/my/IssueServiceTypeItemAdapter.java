/*
 * Shows each ServiesCat as a CheckBox labelled with its name. getView reads the item's checked
 * flag to draw a row, and the row's listener writes new taps back into that same item. Selections
 * therefore live in the list given to the constructor or to refresh, and callers read them from
 * there. A null list counts as having no rows.
 */
package cn.beldeza.main.my;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.beldeza.com.R;

import java.util.List;

public class IssueServiceTypeItemAdapter extends BaseAdapter {

	private List<ServiesCat> list;
	private Context context;
	private ServiesCat item;
	public IssueServiceTypeItemAdapter(Context context, List<ServiesCat> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/** 
	 * 更新
	 * @param list
	 */
	public void refresh(List<ServiesCat> list) {
		// An empty list is ignored, so the old items stay shown and no change is signalled.
		if(list.size() > 0){
			this.list=list;
			notifyDataSetChanged();
		}	
	}

	@Override
	public ServiesCat getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow list order and not the items.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		ViewHolder holder;
		if(v==null){
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.issue_service_type_item, null);
			holder.isCheck = (CheckBox) v.findViewById(R.id.issue_service_type_item_checkbox);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}

		holder.isCheck.setText(getItem(position).getName());
		Log.i("-----", getItem(position).getName());
		Log.i("----", getItem(position).getCatId()+"");
		
		// Recycled rows get their checked state back from the item, not from the old view; the old
		// row's listener goes first, so that it doesn't write this state into the old item.
		holder.isCheck.setOnCheckedChangeListener(null);
		holder.isCheck.setChecked(getItem(position).isChecked());
		
		holder.isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				// catId and name are written back unchanged; only the checked flag changes. The
				// field item keeps the last row that was tapped.
				item = getItem(position);
				item.setCatId(getItem(position).getCatId());
				item.setName(getItem(position).getName());
				item.setChecked(isChecked);
			}
		});
		
		
		return v;
	}

	public static class ViewHolder {
		CheckBox isCheck;
	}
}

/*
 * Stores one page of follow records from a JSON response in the attention table and returns the
 * page count and the page number. The `parse(Context, String, String)` method reads
 * `Data.pagecount`, `Data.page` and `Data.record`, then inserts each record with the given type
 * and page. It then scans the stored rows for that page and type, and deletes those whose ID is
 * not among the received records. `TableAttention` must be initialized before `getInstance`, which
 * the method does itself. The two other interface methods return null.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionParser implements DateParser {

	@Override
	public int[] parse(Context context, String type, String json)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		jsonObject = jsonObject.getJSONObject("Data");
		JSONArray jsonArray = jsonObject.getJSONArray("record");
		int[] resultpage = new int[2];
		int pageCount = jsonObject.getInt("pagecount");
		int page = jsonObject.getInt("page");
		resultpage[0] = pageCount;
		resultpage[1] = page;
		TableAttention.initializeInstance(context);
		TableAttention tableAttention = TableAttention.getInstance();
		SQLiteDatabase db = tableAttention.openDatabase();
		JSONObject item;
		Log.i("ServiesCat--->jsonArray.length()",
				jsonArray.length() + "");
		// Collects the IDs received on this page; the cleanup pass below compares stored rows
		// against this list.
		List<Integer> photoId = new ArrayList<Integer>();
		for (int i = 0; i < jsonArray.length(); i++) {
			item = (JSONObject) jsonArray.get(i);
			ContentValues val = new ContentValues();
			photoId.add(item.getInt("ID"));
			val.put("ID", item.getInt("ID"));
			val.put("type", type);
			val.put("page", page);
			val.put("Uid", item
					.getString("Uid"));
			val.put("FollowUid", item
					.getString("FollowUid"));
			val.put("AddTime", item
					.getString("AddTime"));
			tableAttention.insert(item.getInt("ID"), type, val);
		}
		// Remove rows of this page and type that are no longer in the returned records
		Cursor cur = db.query(TableAttention.TABLE_attention_name, null, "page = ? and type = ?",
				new String[] { String.valueOf(page), String.valueOf(type) }, null, null, null);
		if (cur.moveToFirst()) {
			do {
				int i = cur.getInt(cur.getColumnIndex("ID"));
				// A row is marked for deletion only once its ID has failed to match every received
				// ID. For example, with received IDs [5, 7], a stored ID 9 reaches no = 2 >= 2 and
				// is deleted, while ID 7 matches on the second pass and breaks first. If the
				// response had no records, the list is empty, this loop never runs and nothing is
				// deleted.
				int no = 0;
				boolean isNo = false;
				for(int have : photoId){
					if(i == have){
						break;
					}
					no++;
					if(no >= photoId.size()){
						isNo = true;
					}
				}
				if(isNo){
					tableAttention.deleteId(i);
				}
			} while (cur.moveToNext());
		}
		cur.close();
		// Index 0 holds the page count and index 1 holds the page number, both taken from the
		// response.
		return resultpage;
	}

	@Override
	public String serialize(Cursor books) throws Exception {
		return null;
	}

	@Override
	public int[] parse(Context context, String jsonStr) throws Exception {
		return null;
	}

}

/*
 * Stores one page of letters from a JSON response in the email table and returns the page count
 * and the page number. The three-argument `parse` reads `Data.pagecount`, `Data.page`,
 * `Data.total` and `Data.record`, opens the table through the `TableEmail` singleton, and inserts
 * each record with the given type and page. It closes the database once the records are written.
 * The other interface methods return null.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailParser implements DateParser {

	@Override
	public int[] parse(Context context, String type, String json)
			throws Exception {
		JSONObject jsonObj = new JSONObject(json);
		jsonObj = jsonObj.getJSONObject("Data");
		int[] resultpage = new int[2];
		int pageCount = jsonObj.getInt("pagecount");
		int page = jsonObj.getInt("page");
		int total = jsonObj.getInt("total");
		resultpage[0] = pageCount;
		resultpage[1] = page;
		JSONArray jsonArray = jsonObj.getJSONArray("record");
		TableEmail.initializeInstance(context);
		TableEmail tableEmail = TableEmail.getInstance();
		tableEmail.openDatabase();
		// Only an empty result clears that type's stored letters. On non-empty pages, letters
		// missing from the response are left in place.
		if(total == 0){
			tableEmail.delete("type", type);
		}
		JSONObject item;
		Log.i("信件EmailParser--->jsonArray.length()",
				jsonArray.length() + "");
		for (int i = 0; i < jsonArray.length(); i++) {
			item = (JSONObject) jsonArray.get(i);
			ContentValues val = new ContentValues();
			val.put("type", type);
			val.put("ID", item.getInt("ID"));
			val.put("page", page);
			val.put("Hid", item.getInt("Hid"));
			val.put("ToUid", item
					.getString("ToUid"));
			val.put("Uid", item.getString("Uid"));
			val.put("Content", item
					.getString("Content"));
			val.put("ReadTime", item
					.getString("ReadTime"));
			val.put("SendTime", item
					.getString("SendTime"));
			val.put("IsTop", item.getInt("IsTop"));
			val.put("ReadFlag", item
					.getInt("ReadFlag"));
			val.put("ReplyStatus", item
					.getInt("ReplyStatus"));
			// Passes the server ID together with the values, so `TableEmail` receives the key for
			// each letter along with its row data.
			tableEmail.insert(item.getInt("ID"), val);
		}
		// Balances the `openDatabase` call above. An exception thrown during parsing skips this
		// line.
		tableEmail.closeDatabase();
		// Index 0 holds the page count and index 1 the current page, taken from the response.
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

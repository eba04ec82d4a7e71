/*
 * Reads the "Data" array from a JSON reply and stores each element's CatId and CateName as a row
 * of TableTypeInt under the given type. The returned pair is always {0, 0}; serialize and the
 * two-argument parse return null.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeIntParser implements DateParser {
	@Override
	public int[] parse(Context context, String type, String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);

		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		// Both result slots stay 0; the loop below never changes them.
		int[] resultpage = new int[2];
		resultpage[0] = 0;

		resultpage[1] = 0;
		JSONObject itemJson = null;
		// Ensures the TableTypeInt singleton exists and its connection is open before rows are
		// written.
		TableTypeInt.initializeInstance(context);
		TableTypeInt typeIntTable = TableTypeInt.getInstance();
		typeIntTable.openDatabase();
		Log.i("ServiesCat--->jsonArray.length()", jsonArray.length() + "");
		for (int i = 0; i < jsonArray.length(); i++) {
			// 放入数据库
			itemJson = (JSONObject) jsonArray.get(i);
			ContentValues value = new ContentValues();
			value.put("type", type);
			value.put("item_id", itemJson.getInt("CatId"));
			value.put("name", itemJson.getString("CateName"));

			// CatId is used both as the item_id column value and as the key argument of insert.
			typeIntTable.insert(itemJson.getInt("CatId"), type, value);

		}
		return resultpage;
	}

	@Override
	public String serialize(Cursor cursor) throws Exception {
		return null;
	}

	@Override
	public int[] parse(Context context, String json) throws Exception {
		return null;
	}
}

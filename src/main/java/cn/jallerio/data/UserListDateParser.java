/*
 * Parses a paged JSON user-list response and stores each user in the local user-list table and
 * each user's image address in the photo table. The three-argument parse reads Data.pagecount and
 * Data.page, then walks the Data.record array. For every record it saves a photo row and builds a
 * user row tagged with the caller's type and the current page. Both table singletons are
 * initialized and opened before the loop, because every iteration writes to them. The other parse
 * overload and serialize do no work and return null.
 */
package cn.jallerio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对用户列表数据进行json解析操作和写数据库操作
 */
public class UserListDateParser implements DateParser {

	/**
	 * Always returns null without reading the input, so callers must use the overload that takes a
	 * type.
	 */
	@Override
	public int[] parse(Context context, String contentStr) throws Exception {
		return null;
	}

	/**
	 * Always returns null; the cursor is ignored.
	 */
	@Override
	public String serialize(Cursor books) throws Exception {
		return null;
	}

	/**
	 * Returns {pagecount, page}; for example, Data {"pagecount":5,"page":2,...} gives [5, 2].
	 * contentStr must hold a Data object with pagecount, page and record, or a JSONException is
	 * thrown. Rows already written before a failing record stay in the tables.
	 */
	@Override
	public int[] parse(Context context,String type, String contentStr) throws Exception {
		JSONObject obj = new JSONObject(contentStr);
		// 获取返回来的data的全部信息
		obj = obj.getJSONObject("Data");
		
		// 获取总页数和当前页数
		int[] resultpage = new int[2];
		int pageCount = obj.getInt("pagecount");
		int page = obj.getInt("page");
		resultpage[0] = pageCount;
		resultpage[1] = page;

		// 获取以record为key的数组里的全部用户信息
		JSONArray jsonArray = obj.getJSONArray("record");
		
		// initializeInstance has to run before getInstance so that the singleton is bound to this
		// context.
		TablerUserList.initializeInstance(context);
		TablerUserList userList = TablerUserList.getInstance();
		userList.openDatabase();
		
		TablePhoto.initializeInstance(context);
		TablePhoto photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
		
		// 遍历全部的用户信息保存到userList数据库
		for (int i = 0; i < jsonArray.length(); i++) {
			// isNull is also true for a missing key, so a record without Uid is stored under id 0.
			int id = 0;
			String urlImg = null;
			JSONObject record = (JSONObject) jsonArray.get(i);
			if(!record.isNull("Uid"))
				id = record.getInt("Uid");
			if(!record.isNull("UserImg"))
				urlImg = "http://www.datingapp.example/" + record.getString("UserImg");
			ContentValues values = new ContentValues();
			
			ContentValues valuesPhoto = new ContentValues();
			valuesPhoto.put("uid", id);
			// Concatenating with "" stores the text "null" when there is no image, while the user
			// row below stores a real null.
			valuesPhoto.put("url", urlImg + "");
			photoTable.saveImg(urlImg, "1", id + "", valuesPhoto);
			values.put("isHits", "1");
			ContentValues values1 = new ContentValues();
			
			values1.put("Uid", id);
			values1.put("UserImg", urlImg);
			values1.put("type", type);
			values1.put("page", page);
			// Each optional field is copied only when it is present and not null, so absent fields
			// are left out of the row. The getInt fields must hold numbers or numeric strings, or
			// the whole parse throws.
			if (!record.isNull("UserAge"))
				values1.put("UserAge", record.getInt("UserAge"));
			if (!record.isNull("AppName"))
				values1.put("AppName", record.getString("AppName"));
			if (!record.isNull("City"))
				values1.put("City", record.getString("City"));
			if (!record.isNull("CityId"))
				values1.put("CityId", record.getString("CityId"));
			if (!record.isNull("Education"))
				values1.put("Education", record.getInt("Education"));
			if (!record.isNull("BankAccount"))
				values1.put("BankAccount", record.getString("BankAccount"));
			if (!record.isNull("AccountName"))
				values1.put("AccountName", record.getString("AccountName"));
			if (!record.isNull("BankName"))
				values1.put("BankName", record.getString("BankName"));
			if (!record.isNull("Height"))
				values1.put("Height", record.getString("Height"));
			if (!record.isNull("Hits"))
				values1.put("Hits", record.getInt("Hits"));
			if (!record.isNull("Income"))
				values1.put("Income", record.getString("Income"));
			if (!record.isNull("Jobs"))
				values1.put("Jobs", record.getInt("Jobs"));
			if (!record.isNull("Email"))
				values1.put("Email", record.getString("Email"));
			if (!record.isNull("LoginTime"))
				values1.put("LoginTime", record.getString("LoginTime"));
			if (!record.isNull("LoginTimes"))
				values1.put("LoginTimes", record.getString("LoginTimes"));
			if (!record.isNull("Mobile"))
				values1.put("Mobile", record.getString("Mobile"));
			if (!record.isNull("MarryStatus"))
				values1.put("MarryStatus", record.getString("MarryStatus"));
			if (!record.isNull("Marry_t"))
				values1.put("Marry_t", record.getString("Marry_t"));
			if (!record.isNull("Money"))
				values1.put("Money", record.getString("Money"));
			if (!record.isNull("ZsMoney"))
				values1.put("ZsMoney", record.getString("ZsMoney"));
			if (!record.isNull("Points"))
				values1.put("Points", record.getString("Points"));
			if (!record.isNull("Province"))
				values1.put("Province", record.getString("Province"));
			if (!record.isNull("ProvinceId"))
				values1.put("ProvinceId", record.getString("ProvinceId"));
			if (!record.isNull("RegTime"))
				values1.put("RegTime", record.getString("RegTime"));
			if (!record.isNull("Salary"))
				values1.put("Salary", record.getInt("Salary"));
			if (!record.isNull("Sex"))
				values1.put("Sex", record.getString("Sex"));
			if (!record.isNull("Username"))
				values1.put("Username", record.getString("Username"));
			if (!record.isNull("Weight"))
				values1.put("Weight", record.getString("Weight"));
			if (!record.isNull("CountFollow"))
				values1.put("CountFollow", record.getString("CountFollow"));
			if (!record.isNull("CountFollowMe"))
				values1.put("CountFollowMe", record.getString("CountFollowMe"));
			if (!record.isNull("UserStar"))
				values1.put("UserStar", record.getString("UserStar"));
			if (!record.isNull("VipLevel"))
				values1.put("VipLevel", record.getString("VipLevel"));
			if (!record.isNull("UserImgRz"))
				values1.put("UserImgRz", record.getString("UserImgRz"));
			if (!record.isNull("EmailRz"))
				values1.put("EmailRz", record.getString("EmailRz"));
			if (!record.isNull("MobileRz"))
				values1.put("MobileRz", record.getString("MobileRz"));
			if (!record.isNull("Zhishu"))
				values1.put("Zhishu", record.getString("Zhishu"));
			if (!record.isNull("Pingjia"))
				values1.put("Pingjia", record.getInt("Pingjia"));
			if (!record.isNull("CountServHour"))
				values1.put("CountServHour", record.getString("CountServHour"));
			if (!record.isNull("CountOrder"))
				values1.put("CountOrder", record.getString("CountOrder"));
			if (!record.isNull("MonoLog"))
				values1.put("MonoLog", record.getString("MonoLog"));
			if (!record.isNull("ServiesCats"))
				values1.put("ServiesCats", record.getString("ServiesCats"));
			if (!record.isNull("ServiesIds"))
				values1.put("ServiesIds", record.getString("ServiesIds"));
			if (!record.isNull("Astro"))
				values1.put("Astro", record.getString("Astro"));
			
			// ServiesId and IsZl are read as strings and default to 0 when they are absent, empty
			// or the literal "null". Any other non-numeric value makes Integer.parseInt throw and
			// aborts the parse.
			String sid = null;
			String iszl = null;
			if (!record.isNull("ServiesId"))
				sid = record.getString("ServiesId");
			if (!record.isNull("IsZl"))
				iszl = record.getString("IsZl");
			int sidInt = 0;
			int iszlInt = 0;
			if (!TextUtils.isEmpty(sid) && !"null".equals(sid))
				sidInt = Integer.parseInt(sid);
			if (!TextUtils.isEmpty(iszl) && !"null".equals(iszl))
				iszlInt = Integer.parseInt(iszl);
			
			values1.put("ServiesId", sidInt);
			values1.put("IsZl", iszlInt);
			
			// 判断用户是否已经为服务者
			if (sidInt > 0 && iszlInt > 0)
				values1.put("isService", 1);
			else
				values1.put("isService", 0);

			// The row is written keyed by both uid and the caller's type.
			userList.insert(id, type, values1);
		}
		// The page numbers come from the response header, not from counting records, so an empty
		// record array still returns them.
		return resultpage;
	}


}

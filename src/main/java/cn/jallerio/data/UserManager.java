/*
 * Looks up a user's display name in the local user-list table, which the constructor opens for all
 * later calls.
 */
package cn.jallerio.data;

import android.content.Context;
import android.database.Cursor;

public class UserManager {
	@SuppressWarnings("unused")
	private Context mContext;
	private TablerUserList userTable;

	public UserManager(Context context) {
		mContext = context;
		TablerUserList.initializeInstance(context);
		userTable = TablerUserList.getInstance();
		userTable.openDatabase();

	}

	/**
	 * Gives the Username of the first matching row, or "hx" plus the uid when no row matches; the
	 * cursor is closed in either case.
	 */
	public String getContactsNickName(String uid) {
		String serchName = "hx" + uid;
		Cursor allCur = userTable.qureyUid(uid);
		if (allCur.moveToFirst()) {
			serchName = allCur.getString(allCur.getColumnIndex("Username"));
		}
		allCur.close();
		return serchName;
	}
}

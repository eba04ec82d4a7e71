/*
 * The contract for classes that turn a server JSON response into local rows and return page
 * information, or that turn a cursor back into a string.
 */
package cn.jallerio.data;

import android.content.Context;
import android.database.Cursor;

/**
 * 解析后台返回的结果集
 */
public interface DateParser {
	
	public int[] parse(Context context, String jsonStr) throws Exception;
	
	public int[] parse(Context context, String cats, String jsonStr) throws Exception;
	
	public String serialize(Cursor books) throws Exception;
	
}

package cn.beldeza.takepictrue;

import android.content.ContentValues;

import cn.jallerio.data.TablePhoto;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a picture as TakepicActivity does and uploads it as a public album photo; returns RESULT_OK.
 */
public class UploadPhotoActivity extends TakepicActivity {

	@Override
	protected void addParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("Ac", "PhotoUpload"));
		params.add(new BasicNameValuePair("IsOpen", "1"));
	}

	/** An album row: type 3 as MyPhotoItemFragment loads photos, list_id the photo's ID. */
	@Override
	protected void save(JSONObject data) throws JSONException {
		String url = IMG_HOST + data.getString("Url");
		ContentValues values = new ContentValues();
		values.put(TablePhoto.TABLE_photo_uid, uid);
		values.put(TablePhoto.TABLE_photo_url, url);
		values.put(TablePhoto.TABLE_photo_list_id, data.getInt("ID"));
		values.put(TablePhoto.TABLE_photo_IsOpen, 1);
		photoTable.saveImg(url, "3", uid, values);
	}
}

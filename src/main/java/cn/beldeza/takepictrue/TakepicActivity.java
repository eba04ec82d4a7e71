package cn.beldeza.takepictrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import com.beldeza.login.GuideViewDoor;
import com.beldeza.login.HXLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a picture from the gallery or the camera, scales it and uploads it as the user's head picture.
 * "from" 22 (after a registration) then signs the new user in; any other returns to the caller.
 * UploadPhotoActivity does the same for album photos.
 */
public class TakepicActivity extends Activity implements View.OnClickListener {

	static final String IMG_HOST = "http://www.datingapp.example/";
	private static final int MAX_SIZE = 640;

	private Context mContext;
	protected String uid;
	protected TablePhoto photoTable;
	private ProgressDialog showDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_pic);
		mContext = this;
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
		findViewById(R.id.take_pic_back).setOnClickListener(this);
		findViewById(R.id.take_pic_album).setOnClickListener(this);
		findViewById(R.id.take_pic_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_pic_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;
		case R.id.take_pic_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
			break;
		default:
			done(RESULT_CANCELED);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		done(RESULT_CANCELED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		// the camera without EXTRA_OUTPUT answers a small bitmap under "data"
		Bitmap bitmap = data.getData() != null ? scale(data.getData()) : (Bitmap) data.getParcelableExtra("data");
		if (bitmap == null) {
			Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		addParams(params);
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("ImgData", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)));
		showDialog = ProgressDialog.show(mContext, null, "上传中...");
		new Thread(new RequestRunnable(mContext, mHandler, 1, "http://api.example/app/api.php", params)).start();
	}

	private Bitmap scale(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return decode(uri, options);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void addParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("Ac", "UserImgUpload"));
	}

	/** Keeps the uploaded picture as TablePhoto keeps head pictures: type 1, one row per uid. */
	protected void save(JSONObject data) throws JSONException {
		ContentValues values = new ContentValues();
		values.put(TablePhoto.TABLE_photo_uid, uid);
		photoTable.saveImg(IMG_HOST + data.getString("UserImg"), "1", uid, values);
	}

	private void done(int result) {
		if (getIntent().getIntExtra("from", 3) == GuideViewDoor.Login_reg_resultCode)
			startActivity(new Intent(mContext, HXLoginActivity.class));
		else
			setResult(result);
		finish();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (showDialog != null)
				showDialog.dismiss();
			if (msg.what == -100) {
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(msg.getData().getString("request_result", "{}"));
				if (json.optInt("Result") == 100) {
					save(json.getJSONObject("Data"));
					done(RESULT_OK);
				} else {
					Toast.makeText(mContext, json.optString("MessageString", "上传失败"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}

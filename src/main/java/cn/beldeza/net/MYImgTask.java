/*
 * Fetches image bytes on a background thread, stores them as the chosen constructor asks, and
 * decodes them for the ImageView on the UI thread. The first constructor sets table, so
 * doInBackground saves the bytes through save. The second sets isSave and a progress bar, which
 * onPostExecute hides once done, whether or not an image came. The static load and save can also
 * be called on their own.
 */
package cn.beldeza.net;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jallerio.data.CustomExce;
import cn.jallerio.data.FinalData;
import cn.jallerio.data.TablePhoto;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and shows it. The first form keeps the bytes in
 * TablePhoto, the second (isSave) under FinalData's img/ as the url's last segment + ".png".
 */
public class MYImgTask extends AsyncTask<Void, Void, Bitmap> {

	private TablePhoto table;
	private String url;
	private String uid;
	private String type;
	private ImageView img;
	private boolean isSave;
	private ProgressBar progress;

	public MYImgTask(Context context, TablePhoto table, String url, String uid,
			String type, ImageView img) {
		this.table = table;
		this.url = url;
		this.uid = uid;
		this.type = type;
		this.img = img;
	}

	public MYImgTask(Context context, String url, boolean isSave, ImageView img,
			String uid, String type, ProgressBar progress) {
		this.url = url;
		this.isSave = isSave;
		this.img = img;
		this.progress = progress;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] data = load(url);
		// No bytes means no storage and a null bitmap, which leaves the ImageView as it was.
		if (data == null)
			return null;
		if (table != null)
			save(table, url, uid, type, data);
		if (isSave) {
			// The name is taken from the text after the last slash, so a url ending in a/b/pic.jpg
			// gives pic.jpg.png.
			String name = url.substring(url.lastIndexOf("/") + 1) + ".png";
			try {
				FileOutputStream out = new FileOutputStream(FinalData.getPath(FinalData.DIR_IMG, name));
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (CustomExce e) {
				// A failed write is only printed; the bytes are still decoded and shown.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null for bytes that are not a decodable image, and onPostExecute treats that
		// like a failed download.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			img.setVisibility(View.VISIBLE);
		}
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	/**
	 * The body of a 200 answer to a GET of url, or null.
	 */
	public static byte[] load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() == 200)
					return URLRequest.read(conn.getInputStream());
			} finally {
				// Disconnects in finally, after read has consumed the stream, and also on a
				// non-200 answer.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores the bytes of url as its row's img; lastImgUrl records which url they are.
	 */
	public static void save(TablePhoto table, String url, String uid, String type, byte[] data) {
		ContentValues values = new ContentValues();
		values.put(TablePhoto.TABLE_photo_uid, uid);
		values.put(TablePhoto.TABLE_photo_url, url);
		values.put(TablePhoto.TABLE_photo_img, data);
		values.put(TablePhoto.TABLE_photo_lastImgUrl, url);
		table.saveImg(url, type, uid, values);
	}
}

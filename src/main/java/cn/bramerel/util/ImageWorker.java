package cn.bramerel.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.beldeza.net.MYImgTask;
import cn.jallerio.data.TablePhoto;

/**
 * Loads list images: from memory, else from the TablePhoto row of that url, else from the network
 * (then stored in TablePhoto), off the main thread. A view gets the image only while its tag is
 * still that url.
 */
public abstract class ImageWorker {

	public interface ImageWorkerAdapter {
		String getItem(String url);

		String getImgName(String imgName);
	}

	protected Context mContext;
	private volatile boolean mExitTasksEarly = false;
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(final TablePhoto table, final String url, final String uid,
			final String type, final ImageView imageView) {
		// a reused view shows no earlier image while this one loads, nor when it has none
		imageView.setTag(url);
		imageView.setImageDrawable(null);
		if (TextUtils.isEmpty(url))
			return;
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				byte[] data = find(table, url, uid, type);
				if (data == null && !mExitTasksEarly) {
					data = MYImgTask.load(url);
					if (data != null)
						MYImgTask.save(table, url, uid, type, data);
				}
				return data == null || mExitTasksEarly ? null : processBitmap(data);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null)
					return;
				mMemoryCache.put(url, bitmap);
				if (url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The stored bytes of url among uid's rows (its avatar row for type "1"), or null.
	 */
	private static byte[] find(TablePhoto table, String url, String uid, String type) {
		Cursor cur = "1".equals(type) ? table.qureyUidImg(uid) : table.qureyUid(uid);
		byte[] data = null;
		while (data == null && cur.moveToNext()) {
			if (url.equals(cur.getString(cur.getColumnIndex(TablePhoto.TABLE_photo_lastImgUrl))))
				data = cur.getBlob(cur.getColumnIndex(TablePhoto.TABLE_photo_img));
		}
		cur.close();
		return data;
	}

	protected abstract Bitmap processBitmap(byte[] data);
}

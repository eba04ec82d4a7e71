package cn.bramerel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * ImageWorker that decodes each image subsampled to about imageWidth x imageHeight.
 */
public class ImageResizer extends ImageWorker {

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	@Override
	protected Bitmap processBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		while (mImageWidth > 0 && mImageHeight > 0
				&& options.outWidth / (options.inSampleSize * 2) >= mImageWidth
				&& options.outHeight / (options.inSampleSize * 2) >= mImageHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}

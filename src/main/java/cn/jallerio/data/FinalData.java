package cn.jallerio.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: app/ for downloaded updates, img/ for cached photos.
 */
public class FinalData {
	private static final String ROOT = "beldeza";
	public static final String DIR_IMG = "img";
	private static final long MAX_IMG_SIZE = 20 * 1024 * 1024;

	public static File getPath() throws CustomExce {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new CustomExce("没有SD卡");
		}
		File root = new File(Environment.getExternalStorageDirectory(), ROOT);
		root.mkdirs();
		return root;
	}

	public static File getPath(String dir, String name) throws CustomExce {
		File folder = new File(getPath(), dir);
		folder.mkdirs();
		return new File(folder, name);
	}

	/**
	 * Empties the img/ cache once it has grown past MAX_IMG_SIZE.
	 */
	public static void clear(Context context) {
		File[] files;
		try {
			files = new File(getPath(), DIR_IMG).listFiles();
		} catch (CustomExce e) {
			return;
		}
		if (files == null)
			return;
		long size = 0;
		for (File f : files)
			size += f.length();
		if (size > MAX_IMG_SIZE) {
			for (File f : files)
				f.delete();
		}
	}
}

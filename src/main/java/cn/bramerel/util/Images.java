/*
 * Holds two adapters for the image worker, one for full image URLs and one for thumbnail URLs.
 * Both return the URL and image name they receive unchanged, so the two behave identically.
 */
package cn.bramerel.util;

public class Images {
	/**
	 * Image worker that handles URLs
	 */
		public static final ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {

			@Override
			public String getItem(String url) {
				return url;
			}
			@Override
			public String getImgName(String imgName) {
				return imgName;
			}
		};
		/**
		 * Image worker that handles thumbnail URLs
		 */
		public static final ImageWorker.ImageWorkerAdapter imageThumbWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
	
			@Override
			public String getItem(String url) {
				return url;
			}
			@Override
			public String getImgName(String imgName) {
				return imgName;
			}
		};
}

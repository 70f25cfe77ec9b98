/*
 * Hands out one shared ImageDownLoader, made on the first call from that call's context and
 * default bitmap, whose network check always permits downloads.
 */
package com.lorrefen.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

/** 
 * 图片下载器
 *  
 */
public class ImageDownloaderFactory {

	private static MyImageDownloader mLoader = null;

	/** 获得图片下载器
	 * @param defaultBitmap 默认图片
	 */
	public static ImageDownLoader getImageDownLoader(Context context, Bitmap defaultBitmap) {
		// Later calls get the first instance and their arguments are ignored.
		if (mLoader == null) {
			mLoader = new MyImageDownloader(context, defaultBitmap);
		}
		return mLoader;
	}

	static class MyImageDownloader extends ImageDownLoader {
		private MyImageDownloader(Context context, Bitmap defaultBitmap) {
			super(context, defaultBitmap);
		}


		@Override
		protected boolean check2g_3gNetwork(Context context) {
			// Always true, so executeDownloadBitmap attempts every non-null request.
			return true;
		}
	}

}

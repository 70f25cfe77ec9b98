/*
 * Abstract ImageFetcher that fetches images over HTTP, decodes them and stores each decoded bitmap
 * in the image cache under the key Utils.getBitmapKey(url). The superclass's downloadBitmap hook,
 * downloadImgForLocal and isSuccessDownLoadImgToLocal all go through executeDownloadBitmap and
 * read one entry of the map it returns. Subclasses supply check2g_3gNetwork, which must return
 * true for any download to be attempted. Cached copies can be read back from memory with
 * getBitmapByCache, or from the disk cache with getBitmapByLocal through ImgUtil.
 */
package com.lorrefen.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrefen.util.cache.ImageFetcher;
import com.lorrefen.util.cache.Utils;
import com.lorrefen.util.net.MyHttpClient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 图片下载器
 *  
 */
public abstract class ImageDownLoader extends ImageFetcher {

	/**
	 * Keys of the result map built by executeDownloadBitmap.
	 */
	public static final String BITMAP = "bitmap";
	public static final String SIZE = "size";
	public static final String SUCCESS = "success";

	protected static final String _IMAGETYPE_FAVORITY_PHOTOSET = "?imagetype=netease_favority_photoset";

	/** Banner截取图 */
	protected static final String _IMAGETYPE_BANNER = "?imagetype=netease_b";

	/** 截头像截取图 */
	protected static final String _IMAGETYPE_HEAD = "?imagetype=netease_h";

	private boolean isCut = false;
	private boolean isAccordingOrg = false;

	protected ImageDownLoader(Context context) {
		super(context);
	}

	public ImageDownLoader(Context context, int imageSize) {
		super(context, imageSize);
	}

	public ImageDownLoader(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	public ImageDownLoader(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	public ImageDownLoader(Context context, Bitmap defaultBm, int width, int height) {
		super(context, defaultBm);
		setImageSize(width, height);
	}

	public void setCut(boolean isCut) {
		this.isCut = isCut;
	}

	public void setAccordingOrg(boolean isAccordingOrg) {
		this.isAccordingOrg = isAccordingOrg;
	}

	public void downloadImgForView(String imgUrl, ImageView imageView) {
		loadImage(imgUrl, imageView);
	}

	/**
	 * 下载图片到本地，返回图片大小
	 */
	public long downloadImgForLocal(String imgUrl) {
		// Empty or null URLs return 0 at once, without building a request.
		if (TextUtils.isEmpty(imgUrl)) {
			return 0L;
		}
		HttpGet httpGet = getHttpGet(imgUrl);
		// SIZE always holds a boxed long, so the cast holds; it is 0 when getHttpGet gave null or
		// the download failed.
		return (Long) executeDownloadBitmap(mContext, imgUrl, httpGet).get(SIZE);
	}

	public boolean isSuccessDownLoadImgToLocal(String imgUrl) {
		if (TextUtils.isEmpty(imgUrl)) {
			return false;
		}
		HttpGet httpGet = getHttpGet(imgUrl);
		// SUCCESS is always a boxed boolean, false whenever no bitmap was decoded.
		return (Boolean) executeDownloadBitmap(mContext, imgUrl, httpGet).get(SUCCESS);
	}

	public Bitmap getBitmapByCache(String imgUrl) {
		return getBitmapFromCache(imgUrl);
	}

	public Bitmap getBitmapByLocal(String imgUrl) {
		// Reads only the disk cache through ImgUtil and never touches the network.
		return ImgUtil.getImgFileByUrl(mContext, imgUrl);
	}

	protected void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			// Both cache levels share one key derived from the URL, so later lookups by the same
			// URL find it.
			getImageCache().putBitmapToMemoryCache(Utils.getBitmapKey(url), bitmap);
			getImageCache().put(Utils.getBitmapKey(url), bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		// Consults only the memory cache; a bitmap held only on disk yields null here.
		return getImageCache().getBitmapFromMemCache(Utils.getBitmapKey(url));
	}

	@Override
	protected HttpGet getHttpGet(String urlString) {
		HttpGet get = null;
		if (!TextUtils.isEmpty(urlString)) {
			try {
				// HttpGet(String) throws IllegalArgumentException for a URL it cannot parse; that
				// is swallowed and null is returned.
				get = new HttpGet(urlString);
			} catch (Exception e) {
			}
		}
		return get;
	}

	/**
	 * 下载图片并放入缓存，结果包含 bitmap、size、success
	 */
	public HashMap<String, Object> executeDownloadBitmap(Context context, String urlString, HttpGet httpGet) {
		Bitmap bmp = null;
		HttpEntity entity = null;
		InputStream is = null;
		long size = 0L;
		boolean success = false;
		// A null request or a false network check skips all I/O, giving bitmap null, size 0 and
		// success false.
		if (httpGet != null && check2g_3gNetwork(context)) {
			try {
				HttpParams httpParams = new BasicHttpParams();
				// Connect and socket-read timeouts are both 30000 ms.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				DefaultHttpClient httpClient = MyHttpClient.getHttpClient(httpParams);
				HttpResponse response = httpClient.execute(httpGet);
				entity = response.getEntity();
				size = entity.getContentLength();
				is = entity.getContent();
				if (is != null) {
					// FlushedInputStream makes skip() advance fully, since a plain network stream
					// may skip fewer bytes than the decoder asks for.
					bmp = BitmapFactory.decodeStream(new FlushedInputStream(is));
					if (bmp != null) {
						addBitmapToCache(urlString, bmp);
						// success turns true only after a bitmap was decoded and handed to the
						// cache.
						success = true;
					}
					is.close();
					entity.consumeContent();
				}
			} catch (OutOfMemoryError e) {

			} catch (Exception e) {

			} finally {
				// Closing again here covers the error paths, where the close calls inside the try
				// never ran.
				try {
					if (is != null) {
						is.close();
					}
					if (entity != null) {
						entity.consumeContent();
					}
				} catch (IOException e) {
				}
			}
		}
		HashMap<String, Object> rstMap = new HashMap<String, Object>();
		// Unknown (-1) or zero lengths are reported as 0, so the size is never negative, and so is
		// a body that gave no image.
		if (size <= 0L || !success) {
			size = 0L;
		}
		// For example a decoded response with content length 2048 reports 2048.
		rstMap.put(SIZE, size);
		rstMap.put(BITMAP, bmp);
		rstMap.put(SUCCESS, success);
		return rstMap;
	}

	@Override
	protected Bitmap downloadBitmap(Context context, String urlString, HttpGet httpGet) {
		// Discards size and success; the bitmap may be null.
		return (Bitmap) executeDownloadBitmap(context, urlString, httpGet).get(BITMAP);
	}

	/**
	 * Returning false blocks every download made through executeDownloadBitmap.
	 */
	protected abstract boolean check2g_3gNetwork(Context context);

	/**
	 * skip 时保证跳过请求的字节数，直到流结束
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					}
					bytesSkipped = 1L;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}

/*
 * Static image helpers in three groups: building resize URLs of the form url.WxH.auto.jpg with a
 * quality suffix off Wi-Fi, cropping, scaling and rounding bitmaps, and looking up downloaded
 * images in a disk cache keyed by Utils.getBitmapKey(url). Each disk lookup makes its cache
 * through MyDiskLruCacheFactory with default BitmapCacheParams. ratioCutPic and resizeBitmap may
 * recycle the bitmap they are given, so callers must use only the returned one.
 */
package com.lorrefen.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.lorrefen.util.cache.BitmapLruCache;
import com.lorrefen.util.cache.MyDiskLruCacheFactory;
import com.lorrefen.util.cache.Utils;
import com.lorrefen.util.net.NetUtils;
import com.lorrefen.util.sys.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 图片处理工具
 * 
 */
public class ImgUtil {
	public static final String imageResize_Host = "http://";

	/** 移动网络下图片质量后缀 */
	public static String quality = ".50";

	/**
	 * 取3g图片普通用url
	 * 
	 * @param orgUrl
	 * @param widthPix
	 * @param heightPix
	 * @return
	 */
	public static String get3gResizeImgUrl(String orgUrl, int widthPix,
			int heightPix) {
		String rst = "";
		// Null and empty input both return "".
		if (TextUtils.isEmpty(orgUrl)) {
			return rst;
		}

		if (widthPix > 0 && heightPix > 0) {
			if (orgUrl.startsWith(imageResize_Host)) {
				rst = imageResize_Host
						+ orgUrl.replace(imageResize_Host, "");
				rst += "." + widthPix + "x" + heightPix + ".auto.jpg";
			} else {
				rst = imageResize_Host + orgUrl;
				rst += "." + widthPix + "x" + heightPix + ".auto.jpg";
			}
		} else {
			// A zero or negative width or height leaves the URL unchanged.
			rst = orgUrl;
		}
		return rst;
	}

	/**
	 * 获取屏幕大小的截图Url
	 * @param orgUrl
	 * @param c
	 * @return
	 */
	public static String getImgUrlForScreen(String orgUrl, Context c) {
		HashMap<String, Integer> map = SystemUtils
				.getWidth_Height(c);
		// Uses the "w" and "h" entries of the map from SystemUtils.getWidth_Height.
		int screenw = map.get("w");
		int screenh = map.get("h");
		return get3gResizeImgUrl(orgUrl, screenw, screenh);
	}

	/** 
	 * 判断是否是需要的处理过的图片url
	 * @param url
	 * @return
	 */
	public static boolean isResizeUrl(String url) {
		if (url == null || "".equalsIgnoreCase(url))
			return false;

		// Needs both the host prefix and the ".auto.jpg" suffix, the shape get3gResizeImgUrl
		// produces.
		if (url.startsWith(imageResize_Host) && url.endsWith(".auto.jpg"))
			return true;
		else
			return false;
	}

	/** 
	 * 移动网络加载质量压缩50%的图片
	 * @param url
	 * @param context
	 * @return
	 */
	public static String getImgUrlByNetType(String url, Context context,int width, int height) {
		String tempurl = url;
		if (isResizeUrl(url)) {
			if(!NetUtils.isWifi(context)){
				tempurl = url.substring(0, url.length() - 9) + quality
						+ ".auto.jpg";
			}
		} else {
			// A plain URL is first turned into a resize URL; if the size was not positive it stays
			// plain, and no quality suffix is added.
			tempurl = get3gResizeImgUrl(url, width, height);
			if(isResizeUrl(tempurl) && !NetUtils.isWifi(context)){
				tempurl = tempurl.substring(0, tempurl.length() - 9) + quality
						+ ".auto.jpg";
			}
		}
		return tempurl;
	}
	
	  /** 剪裁图片
	   * @param bitmap
	   * @param desWidth
	   * @param desHeight
	   * @return
	   */
	  public static Bitmap ratioCutPic(Bitmap bitmap, int desWidth, int desHeight) {
		// A zero target size returns null and the input is not recycled.
		if (bitmap == null || desWidth == 0 || desHeight == 0) {
		    return null;
		}

		boolean hasNewBit = false;
		Bitmap newBit = null;

		try {
		    int widthOrg = bitmap.getWidth();
		    int heightOrg = bitmap.getHeight();
		    // Ratios of source to target size; the larger ratio marks the side with surplus to
		    // crop away.
		    float wRatio = (float) widthOrg / desWidth;
		    float hRatio = (float) heightOrg / desHeight;

		    // Any equal ratio keeps the input as is, without scaling to the target size.
		    if (wRatio == 1.0f && hRatio == 1.0f) {
			newBit = bitmap;
			hasNewBit = false;
		    } else if (wRatio == hRatio) {
			newBit = bitmap;
			hasNewBit = false;
		    } else {
			if (wRatio > hRatio) {
			    // Example: 400x200 to 100x100 gives ratios 4 and 2, cutWidth round((400 - 200) /
			    // 2) = 100, so the centred 200x200 area is kept.
			    int cutWidth = Math.round((widthOrg - hRatio
				    * desWidth) / 2);
			    newBit = Bitmap.createBitmap(bitmap, cutWidth, 0,
				    widthOrg - cutWidth * 2, heightOrg);// 截取图片
			    hasNewBit = true;
			} else {
			    int cutHeight = Math.round((heightOrg - wRatio
				    * desHeight) / 2);
			    newBit = Bitmap.createBitmap(bitmap, 0, cutHeight,
				    widthOrg, heightOrg - cutHeight * 2);
			    hasNewBit = true;
			}
		    }


		} catch (Exception e) {
		    // On failure a crop already made is recycled and null is returned.
		    if (hasNewBit && newBit != null) {
			newBit.recycle();
			newBit = null;
		    }
		} finally {
			// The input is recycled whenever it is not the returned bitmap, on success and on
			// failure alike.
			if (bitmap != null && bitmap != newBit) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		return newBit;
	    }    
	  
	  
    //***-------------------------------------原图片处理方式-------------------------------------***
    /**
     * 加载原图  FIT方式处理
     * @param context
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int w, int h) {
	if (bitmap == null)
	    return null;
	int bmpw = bitmap.getWidth();
	int bmph = bitmap.getHeight();
	if (bmpw == 0 || bmph == 0) {
	    return null;
	}
	// Width and height scale separately, so the aspect ratio is not kept: 200x100 to 100x100 uses
	// factors 0.5 and 1.0.
	if (bmpw != w || bmph != h) {
	    Bitmap bmpTemp = null;
	    float scaleWidth = ((float) w) / bmpw;
	    float scaleHeight = ((float) h) / bmph;
	    try {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		bmpTemp = Bitmap.createBitmap(bitmap, 0, 0, bmpw, bmph,
			    matrix, true);
		// The input is recycled only once the scaled copy exists; on OutOfMemoryError it survives
		// and null is returned.
		if (bitmap != null && !bitmap.isRecycled()) {
		    bitmap.recycle();
		    bitmap = null;
		}
	    } catch (OutOfMemoryError out) {

	    }
	    return bmpTemp;
	} else {
	    // Same size returns the input object itself.
	    return bitmap;
	}
    }

	/**
	 * 按目标宽高居中裁剪，原图某一边不大于目标尺寸时该边保持原尺寸
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap resizePicAccordingOrg(Bitmap bitmap, int w, int h) {
		Bitmap bmpTemp = null;
		if (bitmap != null) {
			int bmpw = bitmap.getWidth();
			int bmph = bitmap.getHeight();

			int x = 0;
			int y = 0;
			// Example: 300x100 with w = h = 200 gives x = 50 and y = 0, so the result is 200x100;
			// the input is never recycled.
			if (w < bmpw) {
				x = (bmpw - w) / 2;
			}

			if(h < bmph){
				y = (bmph - h) / 2;
			}

			if (x != 0) {
				bmpw = w;
			}

			if(y != 0){
				bmph = h;
			}

			try {
				bmpTemp = Bitmap.createBitmap(bitmap, x, y, bmpw, bmph);
			} catch (OutOfMemoryError out) {

			} catch (Exception e) {

			}
		}
		return bmpTemp;
	}

	/** 取圆角图片
	 * @param bitmap
	 * @param roundpix  圆角半径
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,
			float roundpix) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the alpha channel needed for transparent corners.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
				.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundpix, roundpix, paint);
		// SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, so the
		// paint color just has to be opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 取得已经下载好的缓存图片路径
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getBitmapCacheDir(Context context, String key) {

		// Returns null when no cache can be made, "" when it has no file for the key, else the
		// file path; key must already be in getBitmapKey form.
		BitmapLruCache diskCache = MyDiskLruCacheFactory.createBitmapLruCache(
				context, new BitmapLruCache.BitmapCacheParams());
		if (diskCache == null) {
			return null;
		}
		File file = diskCache.getCacheFile(key); 

		return file == null ? "" : file.getPath();
	}

	/**
	 * 通过imgUrl取的缓存中的图片路径
	 * 
	 * @param context
	 * @param imgUrl
	 * @return
	 */
	public static String getBitmapCacheDirByImgUrl(Context context, String imgUrl) {
		BitmapLruCache diskCache = MyDiskLruCacheFactory.createBitmapLruCache(
				context, new BitmapLruCache.BitmapCacheParams());
		if (diskCache == null) {
			return null;
		}
		// Same as getBitmapCacheDir but derives the key from the URL.
		File file = diskCache.getCacheFile(Utils.getBitmapKey(imgUrl));

		return file == null ? "" : file.getPath();
	}

	/** 
	 *根据Url 判断本地是否存在图片
	 * @param context
	 * @param imgUrl
	 * @return
	 */
	public static boolean imgFileExitsByUrl(Context context, String imgUrl) {
		boolean bexit = false;
		BitmapLruCache diskCache = MyDiskLruCacheFactory.createBitmapLruCache(
				context, new BitmapLruCache.BitmapCacheParams());
		if (diskCache != null) {
			File file = diskCache.getCacheFile(Utils.getBitmapKey(imgUrl));
			// A cache file object alone is not enough; the file must also exist on disk.
			bexit = file != null && file.exists();
		}
		return bexit;
	}

	/** 
	 *存在文件 取得文件
	 * @param context
	 * @param imgUrl
	 * @return
	 */
	public static Bitmap getImgFileByUrl(Context context, String imgUrl) {
		Bitmap bitmap = null;
		BitmapLruCache diskCache = MyDiskLruCacheFactory.createBitmapLruCache(
				context, new BitmapLruCache.BitmapCacheParams());
		if (diskCache != null) {
			// Null when the cache is unavailable or holds nothing for the URL's key.
			bitmap = diskCache.getBitmapFromDiskCache(Utils.getBitmapKey(imgUrl));
		}
		return bitmap;
	}

	/**
	 * 显示网络图片时候，2/3g只下载图片未显示 判断 是在Wi-Fi网络下,已经能继续操作
	 * @param downpic 是2/3g的显示模式
	 * @param context
	 * @return
	 */
	public static boolean isShowImgfor2g_3g(boolean downpic, Context context) {
		boolean rst = false;
		boolean isWifi = NetUtils.isWifi(context);
		// Wi-Fi gives true; off Wi-Fi the result is true only when downpic is false.
		if (isWifi) {
			rst = true;
		} else if (!downpic) {
			rst = true;
		} else {
			rst = false;
		}
		return rst;
	}

	public static byte[] bmpToByteArray(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Bitmap getBitmapFromView(View view) {
		if(view == null){
			return null;
		}
		// The drawing cache stays enabled after return, and the bitmap comes from the view's own
		// cache.
		view.setDrawingCacheEnabled(true);
		view.setWillNotDraw(false);
		return view.getDrawingCache(true);
	}

	/** 取圆形图片
	 * @param source
	 * @return
	 */
	public static Bitmap getRoundBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}

		// ARGB_8888 so pixels outside the circle can stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		canvas.drawARGB(0, 0, 0, 0);

		// The radius is half the shorter side, so a non-square source is cut to a circle touching
		// its nearer edges.
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);
		// SRC_IN draws the source only inside the circle painted above.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		WeakReference<Bitmap> ref = new WeakReference<Bitmap>(bitmap);
		return ref.get();
	}

}

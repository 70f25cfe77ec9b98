/*
 * Subclasses ImageFetcher with a context-and-default-bitmap constructor and a download hook that
 * returns null for every request.
 */
package com.lorrefen.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorrefen.util.cache.ImageFetcher;

import org.apache.http.client.methods.HttpGet;

public class BaseImageFetcher extends ImageFetcher {

	public BaseImageFetcher(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	protected Bitmap downloadBitmap(Context context, String urlString,
			HttpGet httpGet) {
		return null;
	}

}

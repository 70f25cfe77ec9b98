/*
 * Abstract holder of list-loading state for data classes: a list of rows, a has-data flag, a
 * count, a network-error flag and an album id. It has only accessors, so callers set every value.
 * mHasData starts true, so a fresh instance reports data until cleared. mNetError starts false.
 */
package com.lorrefen.data;

import java.util.List;

public abstract class BaseData {
	private List<Object> mListData;

	private boolean mHasData = true;
	private int mDataCount;

    private boolean mNetError = false;

    private int mAlbumId;

	public List<Object> getListData() {
		return mListData;
	}

	public void setListData(List<Object> listData) {
		mListData = listData;
	}

	public boolean isHasData() {
		return mHasData;
	}

	public void setHasData(boolean hasData) {
		mHasData = hasData;
	}

	public int getDataCount() {
		return mDataCount;
	}

	public void setDataCount(int dataCount) {
		mDataCount = dataCount;
	}


	public boolean isNetError() {
		return mNetError;
	}

	public void setNetError(boolean netError) {
		this.mNetError = netError;
	}

	public int getAlbumId() {
		return mAlbumId;
	}

	public void setAlbumId(int id) {
		this.mAlbumId = id;
	}
}

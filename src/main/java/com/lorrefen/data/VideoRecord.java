/*
 * Plain record of one video's display values with public fields, all set at once by the
 * constructor; the followed flag is kept as a string such as "false", and mResId holds a drawable
 * resource id.
 */
package com.lorrefen.data;

/**
 * Data of a single video record
 */
public class VideoRecord extends BaseData{

	public String mVideoName;
	public String mMyPos;
	public String mTotal;
	public String mIsFollowed;
	public String mDate;
	public String mMovieUrl;
	public int mResId;
	
	public VideoRecord(String name, String pos, String total, String isFollowed,
			String date, String url, int resid){
		mVideoName = name;
		mMyPos = pos;
		mTotal = total;
		mIsFollowed = isFollowed;
		mDate = date;
		mMovieUrl = url;
		mResId = resid;
	}
}

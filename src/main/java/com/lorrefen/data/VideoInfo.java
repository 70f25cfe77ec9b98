/*
 * Serializable value object of public string fields describing a video or album, with both follow
 * flags false on construction. formatDuration turns a count of seconds into a short Chinese label.
 */
package com.lorrefen.data;

import android.text.TextUtils;

import java.io.Serializable;

public class VideoInfo implements Serializable{
	
	public VideoInfo() {
		mIsSuggestFollow = false;
		mIsNeedFollow = false;
	}
	
	/**
	 * Fills the ten listed fields; mIsNeedFollow keeps the Java default of false, and every other
	 * field stays null.
	 */
	public VideoInfo(String name, String description, String uri, 
			String duration, String albumId, String newest, 
			String times, String channel, String searchKey, String total) {
		mName = name;
		mDescription = description;
		mImageUrl = uri;
		mDuration = duration;
		mAlbumId = albumId;
		mNewestNum = newest;
		mUpateTime = times;
		mChannel = channel;
		mSearchKey = searchKey;
		mTotal = total;
		mIsSuggestFollow = false;
	}
	
	public String mName;
	public String mDescription;
	public String mImageUrl;
	public String mDuration;

	public String mAlbumId;
	public String mNewestNum;
	public String mUpateTime;
	public String mChannel;
	public String mSearchKey;
	public String mItmeTitle;
	public String mUpdateNum;
	public boolean mIsSuggestFollow;
	public boolean mIsNeedFollow;
	public String mTotal;
	public String mArea;
	public String mActor;
	public String mPlayType;
	public String mDirector;
	public String mCategory;
	public String mDocId;
	public String mItemUrl;
	public String mAlbumUrl;
	public String mItemNumber;
	public String mPubTime;
	public String mSiteName;
	public String mItemId;
	public String mItemLink;
	
	/**
	 * Works only on its argument, not on this object's fields. 3725 gives hour 1, min 2, sec 5 and
	 * returns "1小时2分钟", so seconds are dropped whenever hours or minutes are non-zero. 45 gives
	 * "45秒", 0 gives an empty string, and a null or empty input returns null. A non-numeric input
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public String formatDuration(String dura) {
		String duration = null;
		
		if (!TextUtils.isEmpty(dura)) {
			int sec = Integer.parseInt(dura);
			int hour = sec / (60*60);
			int min = (sec - hour*60*60) / 60;
			sec = sec - (hour*60*60 + min*60);
			
			if(hour != 0){
				if(min != 0){
					duration = String.valueOf(hour) + "小时" + String.valueOf(min) + "分钟";
				}else{
					duration = String.valueOf(hour) + "小时";
				}
				
			}else{
				if(min != 0){
					duration = String.valueOf(min) + "分钟";
				}else {
					if(sec != 0){
						duration = String.valueOf(sec) + "秒";
					}else{
						duration = "";
					}
				}
				
			}
		}
		
		return duration;
	}
	
}

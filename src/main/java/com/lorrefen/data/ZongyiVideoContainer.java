/*
 * Holds up to two VideoInfo items, a left and a right one, so ZongyiGroupData can hand out albums
 * in pairs.
 */
package com.lorrefen.data;

public class ZongyiVideoContainer extends BaseData {
	public static final String TAG = ZongyiVideoContainer.class.getSimpleName();
	public VideoInfo mLeftVideo;
	public VideoInfo mRightVideo;
	
	public ZongyiVideoContainer(VideoInfo left, VideoInfo right) {
		mLeftVideo = left;
		mRightVideo = right;
	}
	
	public ZongyiVideoContainer() {
	}
	
	/**
	 * A pos other than 0 or 1 is ignored.
	 */
	public void setData(VideoInfo video, int pos) {
		if(pos == 0) {
			mLeftVideo = video;
		} else if(pos == 1) {
			mRightVideo = video;
		}
	}
}

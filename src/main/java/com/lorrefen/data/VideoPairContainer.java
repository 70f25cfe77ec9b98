/*
 * Holds up to three VideoInfo slots, left, middle and right, that can be filled at construction,
 * by named setters or by column index; every slot is null until set.
 */
package com.lorrefen.data;

/**
 * Data of a video pair which take up three columns
 */
public class VideoPairContainer extends BaseData{

    public static final String TAG = VideoPairContainer.class.getSimpleName();
    private VideoInfo mLeftVideo = null;
    private VideoInfo mMidVideo = null;
    private VideoInfo mRightVideo = null;

    public VideoPairContainer()
    {
    }

    /**
     * Goes through the setters, so any argument may be null and leaves that slot empty.
     */
    public VideoPairContainer(VideoInfo left, VideoInfo mid, VideoInfo right)
    {
        setLeftVideo(left);
        setMidVideo(mid);
        setRightVideo(right);
    }
    
    /**
     * Column 0 fills the left slot, 1 the middle and 2 the right; any other value is ignored and
     * changes nothing.
     */
    public void setData(VideoInfo video, int col){
    	if(col == 0){
    		setLeftVideo(video);
    	}else if(col == 1){
    		setMidVideo(video);
    	}else if(col == 2){
    		setRightVideo(video);
    	}
    }

    public VideoInfo getLeftVideo() {
        return mLeftVideo;
    }

    public void setLeftVideo(VideoInfo leftVideo) {
        this.mLeftVideo = leftVideo;
    }

    public VideoInfo getMidVideo() {
        return mMidVideo;
    }

    public void setMidVideo(VideoInfo midVideo) {
        this.mMidVideo = midVideo;
    }

    public VideoInfo getRightVideo() {
        return mRightVideo;
    }

    public void setRightVideo(VideoInfo rightVideo) {
        this.mRightVideo = rightVideo;
    }
    
}

/*
 * Builds a list of two-slot containers from album rows stored in the channel table for one
 * category, so the albums can be shown in pairs. The constructor and reset both run init. init
 * maps the channel id to a category string, queries the content provider for rows whose category
 * column matches, and walks the cursor. Each row becomes a VideoInfo placed in the left or right
 * slot of a container. getData returns the list built by the latest init; reset assigns a new
 * list, so a list returned earlier is left as it was.
 */
package com.lorrefen.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.R;
import com.lorrefen.data.json.ChannelList;
import com.lorrefen.db.table.ChannelTable;

import java.util.ArrayList;
import java.util.List;

public class ZongyiGroupData extends BaseData {
	public static final String TAG = ZongyiGroupData.class.getSimpleName();
	
	/**
	 * Channel ids taken by the constructor; init turns each into the category string that
	 * ChannelParser stores with the album rows, and an id with no case, such as 2, keeps the tv
	 * category.
	 */
	public static final int CHANNEL_ID_MOVIE = 0;
	public static final int CHANNEL_ID_TV = 1;
	public static final int CHANNEL_ID_CARTOON = 3;
	public static final int CHANNEL_ID_ZONGYI = 4;
	
	private List<ZongyiVideoContainer> mDataList;
	private Context mContext;
	private int mChannelId;
	public ZongyiGroupData(Context context, int channelId) {
		mContext = context;
		mChannelId = channelId;
		init();
	}
	
	public void reset() {
		init();
	}

	public List<ZongyiVideoContainer> getData() {
		return mDataList;
	}
	private void init() {
		Log.d("CursorGroup","init()");
		mDataList = new ArrayList<ZongyiVideoContainer>();
		
		String where = "category=?";
		String category = ChannelList.CTG_TV;
		switch(mChannelId) {
		case CHANNEL_ID_MOVIE:
			category = ChannelList.CTG_MOVIE;
			break;
		case CHANNEL_ID_TV:
			category = ChannelList.CTG_TV;
			break;
		case CHANNEL_ID_CARTOON:
			category = ChannelList.CTG_CARTOON;
			break;
		case CHANNEL_ID_ZONGYI:
			category = ChannelList.CTG_ZONGYI;
			break;
		}				
		String conditions[] = {category};
		
		ZongyiVideoContainer container = null;
		// An empty projection is passed and the columns read below are looked up by name; a null
		// cursor or an empty result leaves the list empty.
		Cursor cursor = mContext.getContentResolver().query(ChannelTable.URL, new String[0], 
									where, conditions, null);
		if (cursor != null && cursor.moveToFirst()) {
			Log.d("CursorGroup", " cursor count: " + cursor.getCount());
			int index = 0;
			while (!cursor.isAfterLast()) {
				Log.d("CursorGroup","1");
				// Even indexes start a new container and fill the left slot; odd indexes fill the
				// right slot. With five rows, four go into two containers and the fifth goes into a
				// third one with only its left slot set.
				int remainder = index % 2; 
				if(remainder == 0) {
					container = new ZongyiVideoContainer();
				}
				String albumTitle = cursor.getString(cursor.getColumnIndex(ChannelList.ALBUM_TITLE));
				String newestNumber = cursor.getString(cursor.getColumnIndex(ChannelList.NEWEST_NUMBER));
				String imageUrl = cursor.getString(cursor.getColumnIndex(ChannelList.ALBUM_V_IMAGE));
				String albumId = cursor.getString(cursor.getColumnIndex(ChannelList.ALBUM_ID));
				String iChannel = cursor.getString(cursor.getColumnIndex(ChannelList.CHANNEL));
				String total = cursor.getString(cursor.getColumnIndex(ChannelList.ITEM_TOTAL_NUMBER));
				String imageUrlH = cursor.getString(cursor.getColumnIndex(ChannelList.ALBUM_H_IMAGE));
				// A row with no horizontal image falls back to the vertical one.
				if(TextUtils.isEmpty(imageUrlH)) {
					imageUrlH = imageUrl;
				}
				String description = "";
				// The row's channel column, not mChannelId, picks the description: 1 formats the
				// movie string with the fixed value 120, 2 to 4 format their own strings with
				// newestNumber, and any other value leaves the description empty.
				if("1".equals(iChannel)) {
					description = String.format(mContext.getResources().getString(R.string.main_page_movie_time), 120);
				} else if("2".equals(iChannel)) {
					description = String.format(mContext.getResources().getString(R.string.main_page_tv_newest_number), newestNumber);
				} else if("3".equals(iChannel)){
					description = String.format(mContext.getResources().getString(R.string.main_page_cartoon_newest_number), newestNumber);
				} else if("4".equals(iChannel)){
					description = String.format(mContext.getResources().getString(R.string.main_page_zongyi_newest_number), newestNumber);
				}
				VideoInfo videoInfo = new VideoInfo(albumTitle, description, imageUrlH, "",
						albumId, newestNumber, "120"/*duration*/, iChannel, null, total);
				container.setData(videoInfo, remainder);
				// A container reaches the list once both slots are set, or at the last row.
				if(remainder == 1 || cursor.isLast()) {// container is full or last. so add it to the list.
					mDataList.add(container);
				}
				index++;
				cursor.moveToNext();				
			}			
		}
		
		if (cursor != null) {
			cursor.close();
		}
	}
}

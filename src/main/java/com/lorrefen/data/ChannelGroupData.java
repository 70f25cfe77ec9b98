/*
 * Loads one channel's albums from the channel content provider and groups them three to a
 * container for a grid. The constructor and reset both run init, which replaces mDataList with a
 * list built from a fresh query. reset therefore drops the previous rows and reuses the Context
 * given at construction. For each row, init picks an image through fallbacks and builds a
 * description chosen by the row's channel column. It then places a VideoInfo in a
 * VideoPairContainer slot. getData returns the list from the latest init.
 */
package com.lorrefen.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.R;
import com.lorrefen.db.table.ChannelTable;
import com.lorrefen.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroupData extends BaseData {
    public static final String TAG = ChannelGroupData.class.getSimpleName();
    /**
     * Channel ids chosen by the caller and mapped to category strings in init. They differ from
     * the "1" to "4" channel column values read from rows.
     */
    public static final int CHANNEL_ID_MOVIE = 0;
    public static final int CHANNEL_ID_TV = 1;
    public static final int CHANNEL_ID_CARTOON = 3;
    public static final int CHANNEL_ID_ZONGYI = 4;

    private int mChannelId;
    private Context mContext;
    private List<VideoPairContainer> mDataList;

    public ChannelGroupData(Context context, int channelId) {
        mContext = context;
        mChannelId = channelId;
        init();
    }

    public void reset() {
        init();
    }

    public List<VideoPairContainer> getData() {
        return mDataList;
    }

    private void init() {
        Log.d("CursorGroup", "init()");
        mDataList = new ArrayList<VideoPairContainer>();

        // Items per container; a row's slot is index % minLine.
        int minLine = 3;
        // Any channel id without a case, such as 2, keeps this default and queries the "tv"
        // category.
        String categoryKey = "tv";
        switch(mChannelId) {
            case CHANNEL_ID_MOVIE: {
                categoryKey = "movie";
                break;
            }

            case CHANNEL_ID_TV: {
                categoryKey = "tv";
                break;
            }

            case CHANNEL_ID_ZONGYI: {
                categoryKey = "zongyi";
                break;
            }

            case CHANNEL_ID_CARTOON: {
                categoryKey = "cartoon";
                break;
            }
        }

        String selection = "category=?";
        String[] selectionArgs = new String[] { categoryKey };
        // A query on this calling thread, filtered by category. The columns read below are looked
        // up by name.
        Cursor cursor = mContext.getContentResolver().query(ChannelTable.URL,
                new String[] {}, selection,
                selectionArgs, null);

        // A null or empty cursor leaves mDataList empty.
        if (cursor != null && cursor.moveToFirst()) {
            int index = 0;
            VideoPairContainer videoPairContainer = null;
            Log.d("CursorGroup", " cursor count: " + cursor.getCount());
            while(!cursor.isAfterLast()) {
                Log.d("CursorGroup", "1");
                // Every third row starts a new container; rows 0, 1 and 2 share one, and row 3
                // starts the next.
                if (index%3 == 0) {
                    videoPairContainer = new VideoPairContainer();
                }
                final String title = cursor.getString(cursor.getColumnIndex("albumTitle"));
                final String newItemNumber = cursor.getString(cursor.getColumnIndex("newestNumber"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("albumVImage"));

                String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
                String channel = cursor.getString(cursor.getColumnIndex("channel"));

                String total = cursor.getString(cursor
                        .getColumnIndex("itemTotalNumber"));

                String albumHImage = cursor.getString(cursor
                        .getColumnIndex("albumHImage"));

                String albumPic = cursor.getString(cursor
                        .getColumnIndex("albumPic"));
                // Image fallback order: vertical image, then albumPic, then horizontal image. It
                // is trimmed only when one of them is non-empty.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = albumPic;
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = albumHImage;
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrl = imageUrl.trim();
                }

                String description = "";
                // Channel "4" shows a date parsed from newestNumber. Any other non-empty channel
                // shows the complete text when total equals newestNumber. Otherwise it shows
                // per-channel text, with channel "1" always formatting a fixed 120. An empty
                // channel leaves the description empty. total must be non-null in this branch,
                // since equals is called on it.
                if (!TextUtils.isEmpty(channel)
                        && !channel.equals("4")) {
                    if (total.equals(newItemNumber)) {
                        description = String.format(mContext.getResources()
                                        .getString(R.string.main_page_video_complete),
                                newItemNumber);
                    } else {
                        if ("1".equals(channel)) {
                            description = String.format(
                                    mContext.getResources().getString(R.string.main_page_movie_time),
                                    120);
                        } else if ("2".equals(channel)) {
                            description = String.format(
                                    mContext.getResources().getString(
                                            R.string.main_page_tv_newest_number),
                                    newItemNumber);
                        } else if("3".equals(channel)) {
                            description = String.format(
                                    mContext.getResources().getString(
                                            R.string.main_page_cartoon_newest_number),
                                    newItemNumber);
                        }
                    }
                } else if("4".equals(channel)) {
                    description = StringUtil.getDateFromString(newItemNumber);
                }

                VideoInfo videoInfo = new VideoInfo(title, description, imageUrl, "",
                        albumId, newItemNumber, "120",
                        channel, null, total);
                videoPairContainer.setData(videoInfo, index%minLine);

                // A container is added when its third slot fills or at the last row, so a final
                // partial container is kept. For example, 7 rows give containers for rows 0-2, 3-5
                // and 6.
                if ((index%minLine) == 2 || (cursor.getCount()-1) == cursor.getPosition()) {
                    mDataList.add(videoPairContainer);
                }

                ++index;
                cursor.moveToNext();
            }
        }
        // Closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
    }
}

/*
 * Builds sectioned video data for display. It has a follows section from the follows provider and
 * one section per suggestion key from the suggestion providers. Each section is a list of
 * three-slot VideoPairContainers, paired by index with a title in mTitleList. The Context
 * constructor runs init at once, and reset reruns it. getAllData then returns sections in
 * SORT_ARRAY order, matched by exact title, while getOneSection reads by position. The Cursor
 * constructor instead wraps a caller's cursor for the group arithmetic in getGroupCount,
 * getCursorFromPosition and getCursorNext, which init never uses.
 */
package com.lorrefen.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lorrefen.R;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.db.table.SuggestItemTable;
import com.lorrefen.db.table.SuggestTable;
import com.lorrefen.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CursorGroupData extends BaseData {
    public static final String TAG = CursorGroupData.class.getSimpleName();
    /**
     * Items per container; a row's slot is index % PER_LINE_COUNTS.
     */
    private static final int PER_LINE_COUNTS = 3;
    /**
     * Display order for getAllData. A section appears only when its title equals one of these
     * exactly. The first entry is rewritten with the follow count when follows exist.
     */
    private String[] SORT_ARRAY = new String[] { "我的追剧", "国产剧", "韩剧", "美剧", "电影", "动漫", "综艺", "港剧", "英剧", "日剧"};

    /**
     * Rows per group for the cursor arithmetic. It must be non-zero, since getGroupCount divides
     * by it.
     */
    private int mGroupSize = 1;
    private Cursor mCursor;
    private Context mContext;
    /**
     * Parallel to mTitleList: entry i of one is the section titled by entry i of the other.
     */
    private List<List<VideoPairContainer>> mDataList;
    /**
     * Comes from FollowCountsHelper, not from the follows cursor, so it can differ from the number
     * of rows read.
     */
    private int mFollowCounts = 0;
    ArrayList<String> mTitleList;
    /**
     * Suggestion keys without duplicates, in the order their sections follow the optional follows
     * section.
     */
    ArrayList<String> mKeyList;
    /**
     * Set by init only after at least one follow row is read.
     */
    boolean hasFollows = false;

    /**
     * Leaves mContext and mDataList unset. reset and the section methods need the Context
     * constructor, so this form serves only the cursor-group methods.
     */
    public CursorGroupData(Cursor cursor, int groupSize) {
        this.mTitleList = new ArrayList<String>();
        this.mKeyList = new ArrayList<String>();
        mCursor = cursor;
        mGroupSize = groupSize;
    }

    public CursorGroupData(Context context) {
        this.mTitleList = new ArrayList<String>();
        this.mKeyList = new ArrayList<String>();
        mContext = context;
        init();
    }

    public void reset() {
        init();
    }

    public void setGroupSize(int size) {
        mGroupSize = size;
    }

    /**
     * Ceiling division. For example, 7 rows with a group size of 3 give (7+2)/3 = 3 groups, and
     * no rows give 0.
     */
    public int getGroupCount() {
        int groupCount = 0;

        if (mCursor != null) {
            groupCount = (mCursor.getCount() + mGroupSize - 1) / mGroupSize;
        }

        groupCount = groupCount <= 0 ? 0 : groupCount;
        return groupCount;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    /**
     * Moves the shared cursor to the first row of a group, groupId * mGroupSize. For example,
     * group 2 of size 3 is row 6. It returns that same cursor, or null when the position is out of
     * range. Reads by the caller move the cursor that getCursorNext continues from.
     */
    public Cursor getCursorFromPosition(int groupId) {
        int position = groupId * mGroupSize;
        Cursor cursor = null;

        if (mCursor != null) {
            cursor = mCursor.moveToPosition(position) ? mCursor : null;
        }

        return cursor;
    }

    /**
     * Advances the same shared cursor one row. It returns null past the end or when no cursor was
     * given.
     */
    public Cursor getCursorNext() {
        Cursor cursor = null;

        if (mCursor != null) {
            cursor = mCursor.moveToNext() ? mCursor : null;
        }

        return cursor;
    }

    /**
     * For each SORT_ARRAY entry, it builds the expected title, rewriting entry 0 in the "( n )"
     * form init uses when follows exist, and looks it up by name. Entries with no matching section
     * are skipped. Sections whose titles are not in SORT_ARRAY never appear.
     */
    public List<Pair<String, List<VideoPairContainer>>> getAllData() {
        List<Pair<String, List<VideoPairContainer>>> ret = new ArrayList<Pair<String, List<VideoPairContainer>>>();
        ret.clear();

        for (int idx = 0; idx < SORT_ARRAY.length; idx++) {
            String name = SORT_ARRAY[idx];
            if (idx == 0 && hasFollows) {
                name = SORT_ARRAY[0] + "( " + String.valueOf(mFollowCounts) + " )";
            }
            Pair<String, List<VideoPairContainer>> result = getOneSectionByName(name);
            if (result != null) {
                ret.add(result);
            }
        }

        return ret;
    }
    /**
     * Rebuilds every section from scratch. It runs three kinds of provider queries on the calling
     * thread: follows, suggestion item names, then each key's items. The flag and lists are
     * cleared first, so a second run does not append to the first.
     */
    private void init() {
        Log.d("CursorGroup", "init()");
        mDataList = new ArrayList<List<VideoPairContainer>>();
        List<VideoPairContainer> followList = new ArrayList<VideoPairContainer>();

        hasFollows = false;
        mTitleList.clear();
        mKeyList.clear();
        // 追剧表数据
        Cursor cursor = mContext.getContentResolver().query(FollowsTable.URL,
                new String[] {}, null,
                new String[] {}, "updateTime asc");

        if (cursor != null) {
            int count = cursor.getCount();
            // The total shown in the section title, taken from the helper rather than from count.
            mFollowCounts = FollowCountsHelper.getTotalCounts(mContext);
            VideoPairContainer videoPairContainer = null;
            int index = 0;
            // For an empty cursor isAfterLast is true, so the loop does not run and hasFollows
            // stays false.
            cursor.moveToFirst();
            // Stops after PER_LINE_COUNTS rows, so this section holds at most one container of
            // three follows.
            while(!cursor.isAfterLast() && index != PER_LINE_COUNTS) {
                hasFollows = true;

                Log.d("CursorGroup", "1");
                if (index%PER_LINE_COUNTS == 0) {
                    videoPairContainer = new VideoPairContainer();
                }
                final String title = cursor.getString(cursor.getColumnIndex("albumTitle"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("albumVImage"));
                String albumHImage = cursor.getString(cursor
                        .getColumnIndex("albumHImage"));
                String albumPic = cursor.getString(cursor
                        .getColumnIndex("albumPic"));
                String director = cursor.getString(cursor.getColumnIndex("director"));
                String total = cursor.getString(cursor
                        .getColumnIndex("itemTotalNumber"));
                String newItemNumber = cursor.getString(cursor.getColumnIndex("newestNumber"));
                String star = cursor.getString(cursor.getColumnIndex("star"));
                String albumId = cursor.getString(cursor.getColumnIndex("albumId"));

                String updateNumber = cursor.getString(cursor.getColumnIndex("pushNumber"));
                String channel = cursor.getString(cursor.getColumnIndex("channel"));
                cursor.getString(cursor.getColumnIndex("siteId"));
                String itemDuration = cursor.getString(cursor.getColumnIndex("itemDuration"));

                String types = cursor.getString(cursor.getColumnIndex("types"));

                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));

                // Same image fallback as for suggestions, but this path does not trim the URL.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = albumPic;
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = albumHImage;
                }

                String description = "";
                if (!TextUtils.isEmpty(channel)
                        && !channel.equals("4")) {
                    // Same description rules as the suggestion rows below, except that channel "1"
                    // formats the row's itemDuration instead of a fixed 120.
                    if (total.equals(newItemNumber)) {
                        description = String.format(mContext.getResources()
                                        .getString(R.string.main_page_video_complete),
                                newItemNumber);
                    } else {
                        if ("1".equals(channel)) {
                            description = String.format(
                                    mContext.getResources().getString(R.string.main_page_movie_time),
                                    itemDuration);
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
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.mAlbumId = albumId;
                videoInfo.mChannel = channel;
                videoInfo.mName = title;
                videoInfo.mNewestNum = newItemNumber;
                videoInfo.mTotal = total;
                videoInfo.mImageUrl = imageUrl;
                videoInfo.mActor = star;
                videoInfo.mDirector = director;
                videoInfo.mDuration = videoInfo.formatDuration(itemDuration);
                videoInfo.mDescription = description;
                videoInfo.mUpdateNum = updateNumber;
                // For channel "3", the raw types value goes to mPlayType, and the category becomes
                // the cartoon string resource.
                if (channel != null && channel.equals("3")) {
                    videoInfo.mPlayType = types;
                    types = mContext.getString(R.string.pref_cartoon);//将动漫字段转化为动漫的分类
                }

                videoInfo.mCategory = types;
                videoInfo.mUpateTime = StringUtil.getYMDFromDate(updateTime);
                videoInfo.mIsSuggestFollow = true;
                videoPairContainer.setData(videoInfo, index%PER_LINE_COUNTS);

                // The single container is added exactly once. With three or more follows it is
                // added at slot 2. Otherwise it is added when index + 1 equals count. For example,
                // count 2 adds it at index 1, and count 5 adds it at index 2.
                if ((count >= PER_LINE_COUNTS) && ((index % PER_LINE_COUNTS) + 1 == PER_LINE_COUNTS)) {
                    followList.add(videoPairContainer);
                } else if ((index % PER_LINE_COUNTS) + 1 == count){
                    followList.add(videoPairContainer);
                }
                ++index;
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Added first so it sits at index 0 in both parallel lists. Its title uses the same form
        // that getAllData rebuilds for matching.
        if (hasFollows) {
            mDataList.add(followList);
            mTitleList.add(SORT_ARRAY[0] + "( " + String.valueOf(mFollowCounts) + " )");
        }
        // 推荐分类的键与名称
        Cursor cursorName = mContext.getContentResolver().query(SuggestItemTable.URL, new String[]{}, null, new String[]{}, null);
        if (cursorName != null) {
            // Deduplicated by key, in cursor order; a title is added with each new key, so the
            // titles stay aligned with the keys' lists even when two keys share an alias.
            while (cursorName.moveToNext()) {
                String key = cursorName.getString(cursorName.getColumnIndex("itemName"));
                String title = cursorName.getString(cursorName.getColumnIndex("aliasName"));
                Log.d("CursorGroup", "$$$$$$$$$$$$$$ITEM_NAME: " + key + " ALIAS_NAME: " + title);
                if (!mKeyList.contains(key)) {
                    mTitleList.add(title);
                    mKeyList.add(key);
                }
            }
        }

        // One section per key, in mKeyList order, keeps mDataList aligned with mTitleList. A key
        // whose query returns nothing still adds an empty list.
        for (String key : mKeyList) {
            Log.d("CursorGroup", "key: " + key);
            // 按键查询推荐内容
            List<VideoPairContainer> list = new ArrayList<VideoPairContainer>();
            String selection = "key=?";
            String[] selectionArgs = new String[] { key };

            // Reuses the variable of the closed follows cursor. Each key's cursor is closed before
            // the next query.
            cursor = mContext.getContentResolver().query(SuggestTable.URL,
                    new String[] {}, selection,
                    selectionArgs, null);


            if (cursor != null && cursor.moveToFirst()) {
                int index = 0;
                VideoPairContainer videoPairContainer = null;
                while(!cursor.isAfterLast()) {
                    Log.d("CursorGroup", "1");
                    if (index%PER_LINE_COUNTS == 0) {
                        videoPairContainer = new VideoPairContainer();
                    }
                    final String title = cursor.getString(cursor.getColumnIndex("albumTitle"));
                    final String newItemNumber = cursor.getString(cursor.getColumnIndex("newestNumber"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("albumVImage"));
                    String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
                    String channel = cursor.getString(cursor.getColumnIndex("channel"));
                    String tag = cursor.getString(cursor.getColumnIndex("tag"));
                    String total = cursor.getString(cursor
                            .getColumnIndex("itemTotalNumber"));
                    String albumHImage = cursor.getString(cursor
                            .getColumnIndex("albumHImage"));
                    String albumPic = cursor.getString(cursor
                            .getColumnIndex("albumPic"));
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = albumPic;
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = albumHImage;
                    }

                    String description = "";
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
                            channel, tag, total);
                    videoPairContainer.setData(videoInfo, index%PER_LINE_COUNTS);

                    // Only full containers are added, so a trailing one or two items do not reach
                    // the section. For example, 7 rows give 2 containers covering rows 0-5.
                    if ((index%PER_LINE_COUNTS) == PER_LINE_COUNTS - 1) {
                        list.add(videoPairContainer);
                    }

                    ++index;
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Added even when the cursor was null or empty, so the index stays paired with this
            // key's title.
            mDataList.add(list);
        }
        if (cursorName != null) {
            cursorName.close();
        }
    }

    /**
     * position indexes both parallel lists; ArrayList.get throws IndexOutOfBoundsException when it
     * is out of range.
     */
    public Pair<String, List<VideoPairContainer>> getOneSection(int position) {
        return new Pair<String, List<VideoPairContainer>>(mTitleList.get(position), mDataList.get(position));
    }

    /**
     * Linear search for the first exact title match. When two sections share a title, only the
     * first is returned. It returns null when no title matches, which getAllData uses to skip that
     * entry.
     */
    public Pair<String, List<VideoPairContainer>> getOneSectionByName(String name) {
        Pair<String, List<VideoPairContainer>> result = null;
        int index = -1;
        // 查找与name相同的标题
        for (int i = 0; i < mTitleList.size(); i++) {
            if(name.equals(mTitleList.get(i))) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            result = new Pair<String, List<VideoPairContainer>>(mTitleList.get(index), mDataList.get(index));
        }

        return result;
    }

}

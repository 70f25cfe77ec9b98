/*
 * Loads play records from the content provider at PlayRecordTable.URL and groups them by addTime
 * into up to three sections: today, yesterday and earlier. Each section is a list of maps keyed by
 * column name, and its title sits at the same index in mTitleList. The Context constructor runs
 * the three queries at once, and reset repeats them against the current clock. The Cursor
 * constructor instead pages through a cursor the caller supplies, in groups of mGroupSize rows,
 * and loads no sections, so getAllData then returns an empty list.
 */
package com.lorrefen.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.lorrefen.db.table.PlayRecordTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayRecordGroupData extends BaseData {

	public static final String TAG = PlayRecordGroupData.class.getSimpleName();
	/**
	 * Set only by the Cursor constructor; getCursorFromPosition and getCursorNext both move this
	 * one shared position, so a caller reading a group must not interleave other moves.
	 */
	private Cursor mCursor;
	/**
	 * Rows per group for getGroupCount and getCursorFromPosition; it divides in getGroupCount, so
	 * it must not be zero while a cursor is held.
	 */
	private int mGroupSize = 1;
	/**
	 * Sections in the same order as mTitleList, so index i of each list describes the same
	 * section; it stays null until init runs.
	 */
	private List<List<Map<String, Object>>> mDataList;
	/**
	 * One title per non-empty section, added in the order today, yesterday, earlier.
	 */
	ArrayList<String> mTitleList = new ArrayList<String>();
	ArrayList<String> mKeyList = new ArrayList<String>();
	boolean mHasFollows = false;
	private Context mContext;
	
	/**
	 * mContext stays null here, so reset (which queries through mContext) can only be used on
	 * instances built with the Context constructor.
	 */
	public PlayRecordGroupData(Cursor cursor, int groupSize) {
		this.mCursor = cursor;
		this.mGroupSize = groupSize;
	}
	
	/**
	 * Queries the provider three times on the calling thread before returning.
	 */
	public PlayRecordGroupData(Context context){
		mContext = context;
		init();
	}
	
	/**
	 * Recomputes the day boundaries from the current clock, so records move from today to
	 * yesterday once midnight has passed between calls.
	 */
	public void reset() {
		init();
	}
	
	public void setGroupSize(int groupSize) {
		this.mGroupSize = groupSize;
	}
	
	/**
	 * Ceiling division: 7 rows with a group size of 3 gives (7 + 2) / 3 = 3 groups, and an empty
	 * cursor gives (0 + 2) / 3 = 0.
	 */
	public int getGroupCount() {
		int size = 0;
		if (null != mCursor) {
			size = (mCursor.getCount() + mGroupSize - 1) / mGroupSize;
		}
		// Clamps a negative quotient to zero so callers never see a negative group count.
		if (size <= 0) size = 0;
		return size;
	}
	
	public int getGroupSize() {
		return mGroupSize;
	}
	
	/**
	 * Moves the shared cursor to the first row of the group: group 2 with a size of 3 starts at
	 * row 6. It returns null when no cursor is held or the row is past the end.
	 */
	public Cursor getCursorFromPosition(int groupPos) {
		int cursorPos = groupPos * mGroupSize;
		if (null != mCursor) {
			if (mCursor.moveToPosition(cursorPos)) {
				return mCursor;
			}
		}
		
		return null;
	}
	
	/**
	 * Steps one row from wherever the shared cursor now sits; it does not stop at a group
	 * boundary, so the caller must count mGroupSize rows itself.
	 */
	public Cursor getCursorNext(){
		if (null != mCursor) {
			if (mCursor.moveToNext()) {
				return mCursor;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds one Pair per title by index, which relies on mTitleList and mDataList having the same
	 * length.
	 */
	public List<Pair<String, List<Map<String, Object>>>> getAllData() {
		List<Pair<String,List<Map<String,Object>>>> data = 
	            new ArrayList<Pair<String, List<Map<String, Object>>>>();
	    final int size = mTitleList.size();
	    Log.i(TAG, "getAllData : " + size);
	    for (int i = 0; i < size; ++i) {
	        data.add(getOneSection(i));
	    }
	    return data;
	}
	
	/**
	 * Runs one query per time band, keeps a band only if it returned rows, and appends its list
	 * and title together so the indices stay aligned.
	 */
	private void init(){
		Log.d("CursorGroup", "init()");
		
		mDataList = new ArrayList<List<Map<String,Object>>>();
		List<Map<String, Object>> childData = new ArrayList<Map<String, Object>>(); 
		
		// The current instant is the upper bound for today, so a record whose addTime lies after
		// the moment of loading is excluded.
		long today = System.currentTimeMillis();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long todayStart = c.getTimeInMillis();
		// Adding -1 to DAY_OF_YEAR rolls back across month and year boundaries, so on January 1
		// this gives midnight of December 31 of the previous year.
		c.add(Calendar.DAY_OF_YEAR, -1);
		long yestedayStart = c.getTimeInMillis();
		boolean containDataFlag = false;
		
		//add today data
		childData = new ArrayList<Map<String, Object>>(); 
		// Both bounds are strict, here and in the two later queries, so a record whose addTime
		// equals todayStart or yestedayStart exactly falls into no section.
		String selection = "addTime<" + today +
				" and " + 
				"addTime>" + todayStart;
		String[] selectionArgs = {};
		// No sort order is passed, so rows keep whatever order the provider returns.
		Cursor cursor = mContext.getContentResolver().query(PlayRecordTable.URL, new String[]{}, selection, 
        		selectionArgs, null);
		// moveToFirst is false on an empty result, so the loop is skipped and containDataFlag
		// stays false for this band.
		if(cursor!=null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				containDataFlag = true;
				int index = cursor.getColumnIndex("itemId");
				String id = cursor.getString(index);
				index = cursor.getColumnIndex("itemNumber");
				String number = cursor.getString(index);
				index = cursor.getColumnIndex("itemTitle");
				String itemName = cursor.getString(index);
				index = cursor.getColumnIndex("itemLink");
				String link = cursor.getString(index);
				index = cursor.getColumnIndex("itemVImage");
				String itemImage = cursor.getString(index);
				index = cursor.getColumnIndex("itemTotalNumber");
				String totalNumber = cursor.getString(index);
				index = cursor.getColumnIndex("albumId");
				String albumId = cursor.getString(index);
				index = cursor.getColumnIndex("channel");
				String channel = cursor.getString(index);
				index = cursor.getColumnIndex("albumVImage");
				String imageUrl = cursor.getString(index);
				index = cursor.getColumnIndex("albumHImage");
				String hImageUrl = cursor.getString(index);
				index = cursor.getColumnIndex("albumPic");
				String pic = cursor.getString(index);
				index = cursor.getColumnIndex("director");
				String director = cursor.getString(index);
				index = cursor.getColumnIndex("star");
				String actors = cursor.getString(index);
				index = cursor.getColumnIndex("newestNumber");
				String newestNumber = cursor.getString(index);
				index = cursor.getColumnIndex("addTime");
				String addTime = cursor.getString(index);
				index = cursor.getColumnIndex("siteId");
				String siteId = cursor.getString(index);
				index = cursor.getColumnIndex("itemDuration");
				String itemDuration = cursor.getString(index);
				index = cursor.getColumnIndex("albumTitle");
				String albumTitle = cursor.getString(index);
				
				// All columns of the current row have already been read, so advancing here before
				// building the map is harmless; the loop ends once isAfterLast is true.
				cursor.moveToNext();
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("itemId", id);
				mapData.put("itemNumber", number);
				mapData.put("itemTitle", itemName);
				mapData.put("itemLink", link);
				mapData.put("itemVImage", itemImage);
				mapData.put("itemTotalNumber", totalNumber);
				mapData.put("albumId", albumId);
				mapData.put("albumTitle", albumTitle);
				mapData.put("channel", channel);
				mapData.put("albumVImage", imageUrl);
				mapData.put("albumHImage", hImageUrl);
				mapData.put("albumPic", pic);
				mapData.put("director", director);
				mapData.put("star", actors);
				mapData.put("newestNumber", newestNumber);
				mapData.put("addTime", addTime);
				mapData.put("siteId", siteId);
				mapData.put("itemDuration", itemDuration);
				
				childData.add(mapData);
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		
		// Titles are cleared before any section is added so that reset does not append duplicates;
		// mDataList was already replaced with a new list at the start.
		mTitleList.clear();
		mKeyList.clear();
		// The list and its title are added together or not at all, which keeps getOneSection's
		// index lookup valid.
		if (containDataFlag) {
			mDataList.add(childData);
			mTitleList.add("今天");
		}
		
		//add yesteday data
		containDataFlag = false;
		// A fresh list per band, so sections never share rows.
		childData = new ArrayList<Map<String, Object>>(); 
		selection = "addTime<" + todayStart +
				" and " + 
				"addTime>" + yestedayStart;
		
		selectionArgs = new String[]{};
		cursor = mContext.getContentResolver().query(PlayRecordTable.URL, new String[]{}, selection, 
        		selectionArgs, null);
		if(cursor!=null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				containDataFlag = true;
				int index = cursor.getColumnIndex("itemId");
				String id = cursor.getString(index);
				index = cursor.getColumnIndex("itemNumber");
				String number = cursor.getString(index);
				index = cursor.getColumnIndex("itemTitle");
				String itemName = cursor.getString(index);
				index = cursor.getColumnIndex("itemLink");
				String link = cursor.getString(index);
				index = cursor.getColumnIndex("itemVImage");
				String itemImage = cursor.getString(index);
				index = cursor.getColumnIndex("itemTotalNumber");
				String totalNumber = cursor.getString(index);
				index = cursor.getColumnIndex("albumId");
				String albumId = cursor.getString(index);
				index = cursor.getColumnIndex("channel");
				String channel = cursor.getString(index);
				index = cursor.getColumnIndex("albumVImage");
				String imageUrl = cursor.getString(index);
				index = cursor.getColumnIndex("albumHImage");
				String hImageUrl = cursor.getString(index);
				index = cursor.getColumnIndex("albumPic");
				String pic = cursor.getString(index);
				index = cursor.getColumnIndex("director");
				String director = cursor.getString(index);
				index = cursor.getColumnIndex("star");
				String actors = cursor.getString(index);
				index = cursor.getColumnIndex("newestNumber");
				String newestNumber = cursor.getString(index);
				index = cursor.getColumnIndex("addTime");
				String addTime = cursor.getString(index);
				index = cursor.getColumnIndex("siteId");
				String siteId = cursor.getString(index);
				index = cursor.getColumnIndex("albumTitle");
				String albumTitle = cursor.getString(index);
				index = cursor.getColumnIndex("itemDuration");
				String itemDuration = cursor.getString(index);
				
				cursor.moveToNext();
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("itemId", id);
				mapData.put("itemNumber", number);
				mapData.put("itemTitle", itemName);
				mapData.put("itemLink", link);
				mapData.put("itemVImage", itemImage);
				mapData.put("itemTotalNumber", totalNumber);
				mapData.put("albumId", albumId);
				mapData.put("albumTitle", albumTitle);
				mapData.put("channel", channel);
				mapData.put("albumVImage", imageUrl);
				mapData.put("albumHImage", hImageUrl);
				mapData.put("albumPic", pic);
				mapData.put("director", director);
				mapData.put("star", actors);
				mapData.put("newestNumber", newestNumber);
				mapData.put("addTime", addTime);
				mapData.put("siteId", siteId);
				mapData.put("itemDuration", itemDuration);
				
				childData.add(mapData);
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		if (containDataFlag) {
			mDataList.add(childData);
			mTitleList.add("昨天");
		}
		
		//add early date below
		containDataFlag = false;
		childData = new ArrayList<Map<String, Object>>(); 
		// The earlier band has no lower bound, so every record older than yesterday's midnight
		// lands here.
		selection = "addTime<" + yestedayStart;
		selectionArgs = new String[]{};
		cursor = mContext.getContentResolver().query(PlayRecordTable.URL, new String[]{}, selection, 
        		selectionArgs, null);
		if(cursor!=null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				containDataFlag = true;
				int index = cursor.getColumnIndex("itemId");
				String id = cursor.getString(index);
				index = cursor.getColumnIndex("itemNumber");
				String number = cursor.getString(index);
				index = cursor.getColumnIndex("itemTitle");
				String itemName = cursor.getString(index);
				index = cursor.getColumnIndex("itemLink");
				String link = cursor.getString(index);
				index = cursor.getColumnIndex("itemVImage");
				String itemImage = cursor.getString(index);
				index = cursor.getColumnIndex("itemTotalNumber");
				String totalNumber = cursor.getString(index);
				index = cursor.getColumnIndex("albumId");
				String albumId = cursor.getString(index);
				index = cursor.getColumnIndex("channel");
				String channel = cursor.getString(index);
				index = cursor.getColumnIndex("albumVImage");
				String imageUrl = cursor.getString(index);
				index = cursor.getColumnIndex("albumHImage");
				String hImageUrl = cursor.getString(index);
				index = cursor.getColumnIndex("albumPic");
				String pic = cursor.getString(index);
				index = cursor.getColumnIndex("director");
				String director = cursor.getString(index);
				index = cursor.getColumnIndex("star");
				String actors = cursor.getString(index);
				index = cursor.getColumnIndex("newestNumber");
				String newestNumber = cursor.getString(index);
				index = cursor.getColumnIndex("addTime");
				String addTime = cursor.getString(index);
				index = cursor.getColumnIndex("siteId");
				String siteId = cursor.getString(index);
				index = cursor.getColumnIndex("albumTitle");
				String albumTitle = cursor.getString(index);
				index = cursor.getColumnIndex("itemDuration");
				String itemDuration = cursor.getString(index);
				
				cursor.moveToNext();
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("itemId", id);
				mapData.put("itemNumber", number);
				mapData.put("itemTitle", itemName);
				mapData.put("itemLink", link);
				mapData.put("itemVImage", itemImage);
				mapData.put("itemTotalNumber", totalNumber);
				mapData.put("albumId", albumId);
				mapData.put("albumTitle", albumTitle);
				mapData.put("channel", channel);
				mapData.put("albumVImage", imageUrl);
				mapData.put("albumHImage", hImageUrl);
				mapData.put("albumPic", pic);
				mapData.put("director", director);
				mapData.put("star", actors);
				mapData.put("newestNumber", newestNumber);
				mapData.put("addTime", addTime);
				mapData.put("siteId", siteId);
				mapData.put("itemDuration", itemDuration);
				
				childData.add(mapData);
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		if (containDataFlag) {
			mDataList.add(childData);
			mTitleList.add("更早");
		}
	}

	/**
	 * An index outside the loaded sections throws IndexOutOfBoundsException; the Pair holds the
	 * stored list itself, so changes made through it change the section.
	 */
	public Pair<String, List<Map<String, Object>>> getOneSection(int sectionIndex) {
	    return new Pair<String, List<Map<String, Object>>>(
	            mTitleList.get(sectionIndex),
	            mDataList.get(sectionIndex));
	}
	
}

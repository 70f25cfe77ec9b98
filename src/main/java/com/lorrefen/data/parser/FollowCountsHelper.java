/*
 * Reads and writes two follow totals kept in FollowCountsTable, held in the totalCounts and
 * totalUpdates columns and read from the first row. The increase methods read the current value
 * through a getter, add the given amount, and write the sum back through the matching update
 * method. initFollowCountsTable inserts a row only when the table is empty.
 */
package com.lorrefen.data.parser;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.lorrefen.db.table.FollowCountsTable;

import java.util.ArrayList;

public class FollowCountsHelper {
	
	/**
	 * With a stored total of 5 and a count of 2, the row is set to 7; a negative count lowers the
	 * total.
	 */
	public static void increaseTotalCount(Context context, int count) {
		int nowCount = getTotalCounts(context);
		nowCount += count;
		
		updateTotalCounts(context, nowCount);
		
	}
	
	public static void increaseTotalUpdates(Context context, int count) {
		int nowCount = getTotalUpdates(context);
		nowCount += count;
		
		updateTotalUpdates(context, nowCount);
		
	}
	
	/**
	 * The update passes no selection, so this code does not limit it to any one row.
	 */
	public static void updateTotalCounts(Context context, int count) {
		ContentValues cv = new ContentValues();
		cv.put("totalCounts", count);
		context.getContentResolver().update(FollowCountsTable.URL, cv, null, null);
	}
	
	public static void updateTotalUpdates(Context context, int count) {
		ContentValues cv = new ContentValues();
		cv.put("totalUpdates", count);
		context.getContentResolver().update(FollowCountsTable.URL, cv, null, null);
	}
	
	/**
	 * Takes updates first and counts second, the opposite order to initFollowCountsTable, which
	 * takes totals then updates.
	 */
	public static void updateAll(Context context, int updates, int counts) {
		ContentValues cv = new ContentValues();
		cv.put("totalCounts", counts);
		cv.put("totalUpdates", updates);
		context.getContentResolver().update(FollowCountsTable.URL, cv, null, null);
	}
	
	/**
	 * Returns 0 when the provider gives no cursor or no rows; otherwise it reads totalCounts from
	 * the first row. The cursor is closed on both paths.
	 */
	public static int getTotalCounts(Context context) {
		int counts = 0;
		Cursor cursor = context.getContentResolver().query(FollowCountsTable.URL, new String[0], 
				null, new String[]{}, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			counts = cursor.getInt(cursor.getColumnIndex("totalCounts"));
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return counts;
	}
	
	public static int getTotalUpdates(Context context) {
		int updates = 0;
		Cursor cursor = context.getContentResolver().query(FollowCountsTable.URL, new String[0], 
				null, new String[]{}, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			updates = cursor.getInt(cursor.getColumnIndex("totalUpdates"));
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return updates;
	}
	
	public static void initFollowCountsTable(Context context, int totals, int updates) {
		Cursor cursor = context.getContentResolver().query(FollowCountsTable.URL, new String[0],
				null, new String[]{}, null);
		// An existing row is left untouched, so calling this again does not reset the totals; a
		// failed insert only prints its stack trace.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();			
			ContentProviderOperation mContProviderOper = ContentProviderOperation.newInsert(FollowCountsTable.URL)
					.withValue("totalCounts", totals)
					.withValue("totalUpdates", updates)
					.build();
			ops.add(mContProviderOper);

			try {
				context.getContentResolver().
						applyBatch("com.lorrefen", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}


}

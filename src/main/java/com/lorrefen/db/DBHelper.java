/*
 * Creates and versions the app's SQLite database file. onCreate builds all tables with CREATE
 * TABLE IF NOT EXISTS, and onUpgrade drops a fixed list of tables and then reruns onCreate, so an
 * upgrade discards the rows in those tables instead of migrating them. Every column is declared
 * NTEXT except _id and the integer counters.
 */
package com.lorrefen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iqiyi_follow_video.db";
    /**
     * Raising this number runs onUpgrade on existing databases, which empties every table in the
     * drop list.
     */
    private static final int DATABASE_VERSION = 9;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop the tables and recreate them when performing upgrade
        db.execSQL("DROP TABLE IF EXISTS follows_tbl");
        db.execSQL("DROP TABLE IF EXISTS detail_tbl");
        db.execSQL("DROP TABLE IF EXISTS record_tbl");
        db.execSQL("DROP TABLE IF EXISTS suggest_tbl");
        db.execSQL("DROP TABLE IF EXISTS tv_tbl");
        db.execSQL("DROP TABLE IF EXISTS search_follows_tbl");
        db.execSQL("DROP TABLE IF EXISTS shortcut_tbl");
        db.execSQL("DROP TABLE IF EXISTS item_tbl");
        db.execSQL("DROP TABLE IF EXISTS followcounts_tbl");
        db.execSQL("DROP TABLE IF EXISTS historySearch_tbl");
        // play_pos_tbl is not in the drop list, so its rows survive an upgrade, and IF NOT EXISTS
        // leaves its existing schema unchanged.
        onCreate(db);
    }

    private void createAllTables(SQLiteDatabase db) {

    	// SQLite gives TEXT affinity to any declared type that contains "TEXT", so NTEXT columns
    	// behave as TEXT.
    	db.execSQL("CREATE TABLE  IF NOT EXISTS follows_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT,docid NTEXT,albumTitle NTEXT,albumVImage NTEXT,"
    			+ "albumHImage NTEXT,albumPic NTEXT,director NTEXT,itemTotalNumber NTEXT,newestNumber NTEXT,star NTEXT,"
    			+ "pushNumber NTEXT,siteId NTEXT,itemDuration NTEXT,channel NTEXT,types NTEXT,uid NTEXT, updateTime NTEXT);");
        db.execSQL("CREATE TABLE  IF NOT EXISTS record_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT,albumTitle NTEXT,albumVImage NTEXT,albumHImage NTEXT,"
                + "albumPic NTEXT,channel NTEXT,director NTEXT,itemId NTEXT,itemLink NTEXT,itemNumber NTEXT,itemTitle NTEXT,"
                + "itemTotalNumber NTEXT,itemVImage NTEXT,newestNumber NTEXT,star NTEXT,addTime NTEXT,siteId NTEXT,"
                + "itemDuration NTEXT,uid NTEXT);");
        // SuggestionParser fills albumId, albumTitle, channel, the image columns, director, star,
        // the number columns, key and tag; category, uid, types and itemDuration are left null by
        // those inserts.
        db.execSQL("CREATE TABLE  IF NOT EXISTS suggest_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT,albumTitle NTEXT,category NTEXT,albumVImage NTEXT,"
                + "albumHImage NTEXT,albumPic NTEXT,channel NTEXT,director NTEXT,itemTotalNumber NTEXT,newestNumber NTEXT,star NTEXT,"
                + "key NTEXT,tag NTEXT,uid NTEXT,types NTEXT,itemDuration NTEXT"
                + ");");
        db.execSQL("CREATE TABLE  IF NOT EXISTS tv_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT,albumTitle NTEXT,albumVImage NTEXT,albumHImage NTEXT,"
                + "albumPic NTEXT,channel NTEXT,director NTEXT,itemTotalNumber NTEXT,"
                + "newestNumber NTEXT,star NTEXT,category NTEXT,uid NTEXT" + ");");
        // albumId is UNIQUE here, so a second insert with the same albumId fails with a constraint
        // error unless the caller picks a conflict strategy.
        db.execSQL("CREATE TABLE  IF NOT EXISTS detail_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT UNIQUE,channel NTEXT,albumTitle NTEXT,albumVImage NTEXT,"
                + "albumHImage NTEXT,albumPic NTEXT,description NTEXT,director NTEXT,itemTotalNumber NTEXT,newestNumber NTEXT,pubDate NTEXT,"
                + "doc_id NTEXT,itemNumber NTEXT,lastPlayedItem NTEXT,siteId NTEXT,followable NTEXT,duration NTEXT,pos NTEXT,star NTEXT,"
				+ "itemtypes NTEXT,area NTEXT" + ");");
        // Holds the itemName and aliasName pairs that SuggestionParser inserts, one per suggestion
        // key.
        db.execSQL("CREATE TABLE  IF NOT EXISTS item_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,itemName NTEXT,aliasName NTEXT" + ");");
        db.execSQL("CREATE TABLE  IF NOT EXISTS shortcut_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT,name NTEXT);");
        db.execSQL("CREATE TABLE  IF NOT EXISTS search_follows_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,docid NTEXT);");
        db.execSQL("CREATE TABLE  IF NOT EXISTS play_pos_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumId NTEXT,positon NTEXT);");
		// search_counts is INTEGER, so it sorts and compares numerically, unlike the NTEXT
		// columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS historySearch_tbl"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "query NTEXT,search_counts INTEGER" + ");");
		// Only this statement is guarded: a failure here is logged and onCreate still completes,
		// while a failure in any earlier statement propagates to SQLiteOpenHelper.
		try {
			db.execSQL("CREATE TABLE  IF NOT EXISTS followcounts_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "totalCounts INTEGER,totalUpdates INTEGER);");
		} catch(Exception e) {
			e.printStackTrace();
		}

    }

}

/*
 * Opens the downdb SQLite database at version 1 and defines two tables with identical columns, one
 * for song downloads still in progress and one for finished downloads. onCreate builds both
 * tables; onUpgrade drops both and calls onCreate again, so any version change discards every
 * stored download row.
 */
package com.app.hero.model.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载歌曲数据库的辅助类
 * 
 * 记录数据库表结构
 * 
 * */
public class DownDatabaseHelper extends SQLiteOpenHelper {
	// 定义数据库的版本
	public static final int DB_VERSION = 1;
	// 定义数据库的名称
	public static final String DB_NAME = "downdb";
	// 记录未下载完成的表
	public static final String DB_UNDOWN_TABLE = "undown_tb";
	// 记录已下载完成的表
	public static final String DB_DOWNED_TABLE = "downed_tb";

	public DownDatabaseHelper(Context context) {
		// The null argument selects the default cursor factory; raising DB_VERSION is what makes
		// the framework call onUpgrade.
		super(context, DB_NAME, null, DB_VERSION);
	}

	
	/** create table talbe_name( one_field type type_value, two_field type type_value...)*/
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建未下载完成的表
		String createSql = "CREATE TABLE IF NOT EXISTS " + DB_UNDOWN_TABLE
				+ " (id integer primary key, songId TEXT, songName TEXT, singer TEXT, album TEXT, songIndex TEXT, songSize integer, lrcSize integer, orgSongSize integer, krSize integer, guage integer, state integer,song TEXT,orgSong TEXT,icon TEXT,coverflow TEXT,lrc TEXT,backgroundImage TEXT)";
		db.execSQL(createSql);
		
		//创建已下载完的表
		String createSql1 = "CREATE TABLE IF NOT EXISTS " + DB_DOWNED_TABLE
				+ " (id integer primary key, songId TEXT, songName TEXT, singer TEXT, album TEXT, songIndex TEXT, songSize integer, lrcSize integer, orgSongSize integer, krSize integer, guage integer, state integer,song TEXT,orgSong TEXT,icon TEXT,coverflow TEXT,lrc TEXT,backgroundImage TEXT)";
		// IF NOT EXISTS keeps onCreate from failing on tables that already exist.
		db.execSQL(createSql1);

		// Prints a marker to standard output each time the tables are created.
		System.out.println("00000000000000000000000000000000000000 DownDatabaseHelper onCreate");
	}

	/**
	 * Upgrades are destructive: rows in both tables are not carried over to the rebuilt tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除未下载和已下载的表
		db.execSQL("DROP TABLE IF EXISTS " + DB_UNDOWN_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_DOWNED_TABLE);
		// 再次调用onCreate方法创建新的数据表
		onCreate(db);
	}
}

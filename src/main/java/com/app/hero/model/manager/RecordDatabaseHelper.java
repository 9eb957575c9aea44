/*
 * Opens the recorddb SQLite database at version 2 and creates six tables: one row per new
 * recording, a queue of recording names, and share records for four social services. Every
 * statement in onCreate uses CREATE TABLE IF NOT EXISTS, so onCreate can run again on an existing
 * database, which is how onUpgrade works.
 */
package com.app.hero.model.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 录音数据库的辅助类
 * 
 * 创建和更新数据库表结构
 * 
 * */
public class RecordDatabaseHelper extends SQLiteOpenHelper {
    // 定义数据库的版本
    public static final int DB_VERSION = 2;
    // 定义数据库的名称
    public static final String DB_NAME = "recorddb";
    // 定义录音文件队列的表
    public static final String TABLE_RECORD_QUEUE = "record_queue";
    // 定义新的录音文件
    public static final String TABLE_RECORD_NEW = "record_new";
    // 新浪微博分享文件列表
    public static final String TABLE_SINA_WEIBO = "weibo_sina";
    // 网易微博分享文件列表
    public static final String TABLE_163_WEIBO = "weibo_163";
    // 人人分享文件列表
    public static final String TABLE_RENREN = "renren";
    // 腾讯分享文件列表
    public static final String TABLE_TENCENT = "tencent_space";

    /**
     * Passes a null cursor factory, so the framework's default one is used.
     */
    public RecordDatabaseHelper(Context context) {
	super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// record_new carries the recording's song, score, length, timing, share content, state and
	// type, and several integer flags.
	String createSql = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_RECORD_NEW
		+ " (id integer primary key, songId TEXT, songName TEXT, album TEXT, songIndex TEXT, recordName TEXT, author TEXT, score integer, recordLength TEXT,date TEXT, time TEXT,shareContent TEXT,shareState TEXT,shareType integer,singId TEXT,tencentKey TEXT, singOverState integer,kuroOkAttention integer,lenovoAttention integer,areaName TEXT)";
	db.execSQL(createSql);
	String createSql1 = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORD_QUEUE
		+ " (id integer primary key,recordName TEXT)";
	db.execSQL(createSql1);
	String createSql2 = "CREATE TABLE IF NOT EXISTS " + TABLE_SINA_WEIBO
		+ " (id integer primary key, songId TEXT,recordName TEXT,userid TEXT,access_token TEXT,access_token_scorket TEXT,weiboId TEXT, weiboUrl TEXT, resendNum integer, commentNum integer,shareState integer,songUrl TEXT,mp3Url TEXT)";
	db.execSQL(createSql2);
	// usrName and password in this table are declared Blob, unlike the TEXT columns used
	// elsewhere.
	String createSql3 = "CREATE TABLE IF NOT EXISTS " + TABLE_163_WEIBO
		+ " (id integer primary key, songId TEXT, recordName TEXT,usrName Blob,password Blob,weiboId TEXT, weiboUrl TEXT, resendNum integer, commentNum integer,shareState integer,songUrl TEXT,singId integer)";
	db.execSQL(createSql3);
	String createSql4 = "CREATE TABLE IF NOT EXISTS " + TABLE_RENREN
		+ " (id integer primary key,recordName TEXT,songUrl TEXT)";
	db.execSQL(createSql4);
	String createSql5 = "CREATE TABLE IF NOT EXISTS " + TABLE_TENCENT
		+ " (id integer primary key, songId TEXT,recordName TEXT,access_token TEXT,open_id TEXT,shareState integer,songUrl TEXT,tencentKey TEXT)";
	db.execSQL(createSql5);
	System.out.println("00000000000000000000000000000000000000 RecordDatabaseHelper onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	System.out.println("00000000000000000000000000000000000000RecordDatabaseHelper onUpgrade ");
	// Rerunning onCreate adds only tables absent from the older database; a table that already
	// exists keeps its previous columns, because IF NOT EXISTS skips it, and no rows are dropped.
	onCreate(db);
    }
}

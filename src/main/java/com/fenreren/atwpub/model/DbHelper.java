/*
 * Manages the app's SQLite database, defining six tables for the request version, feedback, launch
 * log, apps, screenshots and a message, with column names exposed as constants for the DAOs.
 * Between uses the database file is kept packed in a zip archive. getReadableDatabase and
 * getWritableDatabase unpack it before opening, and close repacks it and removes the plain file,
 * so a database left open stays unpacked on disk. A version change drops all tables and rebuilds
 * them with only the seed rows.
 */
package com.fenreren.atwpub.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * DATABASE names the SQLite file; ATWDATABASE names the archive it is packed into, in the same
	 * directory.
	 */
	private static final String DATABASE = "pdb";
	private static final String ATWDATABASE = "a.atw";
	/**
	 * Raising this makes onUpgrade drop and recreate every table, discarding stored data.
	 */
	private static final int DB_VERSION = 3;
	
	public DbHelper(Context context) {
		super(context, DATABASE, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Table names are protected, which also gives package access, while column names are public;
	 * several constants share a value, such as LOG_APPID and APPID both being "appid", and ID is
	 * the app table's own id column rather than its _id key.
	 */
	protected static final String REQUEST = "request";
	public static final String ID = "id";
	public static final String APPSVERSION = "appsversion";

	protected static final String FEEDBACK = "feedback";
	public static final String CONTACT = "contact";
	public static final String CONTENT = "content";

	protected static final String LOG = "log";
	public static final String LOG_APPID = "appid";
	public static final String APPVERSION = "appversion";
	public static final String CHANNELID = "channelid";
	public static final String NETWORK = "network";
	public static final String LAUNCH = "launch";
	
	protected static final String APP = "app";
	public static final String _ID = "_id";
	public static final String APPID = "appid";
	public static final String APPNAME = "name";
	public static final String LOGO = "logo";
	public static final String THUMBNAIL = "thumbnail";
	public static final String VERSION = "version";
	public static final String VERSIONNAME = "versionname";
	public static final String AUTHOR = "author";
	public static final String DATE = "date";
	public static final String PACKAGE = "package";
	public static final String APKURL = "apkurl";
	public static final String SIZE = "size";
	public static final String RELEASE = "release";
	public static final String SDK = "sdk";
	public static final String INTRO = "intro";
	public static final String DESC = "desc";
	public static final String URL = "url";
	
	protected static final String SCREENSHOT = "screenshot";
	
	protected static final String MSG="msg";
	public static final String MESSAGE="message";

	private Context context;

	@Override
	public void onCreate(SQLiteDatabase db) {
		String requestsql = "create table request(_id integer primary key autoincrement,"
				+ "appsversion integer);";
		String feedbacksql = "create table feedback(_id integer primary key autoincrement,"
				+ "contact varchar(60),content text);";
		String logsql = "create table log(_id integer primary key autoincrement,"
				+ "appid integer,appversion integer,channelid integer,network varchar(60),launch varchar(60))";

		db.execSQL(requestsql);
		db.execSQL(feedbacksql);
		db.execSQL(logsql);
		
		String appssql="create table app(_id integer primary key autoincrement,"
				+ "id integer,name varchar(120),logo varchar(120),thumbnail varchar(120),"
				+ "version integer,versionname varchar(60),author varchar(60),"
				+ "date varchar(60),package varchar(120),apkurl varchar(120),"
				+ "size varchar(24),release varchar(24),"
				+ "sdk integer,intro varchar(120),desc text);";
		String screenshotsql="create table screenshot(_id integer primary key autoincrement,"
				+ "appid integer,url varchar(120));";
		String messagesql="create table msg(_id integer primary key autoincrement,message varchar(120))";
		
		db.execSQL(appssql);
		db.execSQL(screenshotsql);
		db.execSQL(messagesql);

		// Seeds the single request row with appsversion 0, which the apps loader treats as not yet
		// fetched, and one empty message row for the marquee.
		String initrequestsql = "insert into request(appsversion) values('0')";
		db.execSQL(initrequestsql);

		String initmsgsql = "insert into msg(message) values('')";
		db.execSQL(initmsgsql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String droprequestsql = "DROP TABLE IF EXISTS request";
		String dropfeedbacksql = "DROP TABLE IF EXISTS feedback";
		String droplogsql = "DROP TABLE IF EXISTS log";
		String dropappsql="DROP TABLE IF EXISTS app";
		String dropscreenshotsql="DROP TABLE IF EXISTS screenshot";
		String dropmsgsql="DROP TABLE IF EXISTS msg";

		db.execSQL(droprequestsql);
		db.execSQL(dropfeedbacksql);
		db.execSQL(droplogsql);
		db.execSQL(dropappsql);
		db.execSQL(dropscreenshotsql);
		db.execSQL(dropmsgsql);
		// Rebuilding through onCreate also restores the seed rows.
		onCreate(db);
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Unpacking must come before the superclass opens the file; otherwise, with the plain file
		// absent, the superclass would create a fresh empty database.
		unzipDatabase();
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		unzipDatabase();
		return super.getWritableDatabase();
	}
	
	@Override
	public synchronized void close() {
		// The connection is closed before zipping so the packed file holds the finished writes.
		super.close();
		zipDatabase();
	}
	
	// Unpacks the zipped database archive, if present, before the database is opened.
	private void unzipDatabase(){
		File file=context.getDatabasePath(ATWDATABASE);
		if (file.exists()) {
			try {
				Zip.upZipFile(file, context.getDatabasePath(ATWDATABASE).getParent());
				// The archive is deleted only after extraction succeeds; on IOException it stays
				// in place and the open goes ahead with whatever plain file exists.
				file.delete();
			} catch (IOException e) {
			}
		}
	}
	
	// Packs the database file into the archive and removes the plain file after closing.
	private void zipDatabase(){
		File dbdir=context.getDatabasePath(DATABASE).getParentFile();
		List<File> list=new ArrayList<File>();
		// Only a file named exactly like DATABASE is packed; companion files with other names,
		// such as a journal, are left untouched.
		File[] dbs=dbdir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.equals(DATABASE);
			}
		});
		for (File file : dbs) {
			list.add(file);
		}
		// The archive is written into the database directory, and the plain file is deleted only
		// if zipping completed without an IOException.
		File atwfile=new File(dbdir,ATWDATABASE);
		try {
			Zip.zipFiles(list, atwfile);
			for (File file : dbs) {
				file.delete();
			}
		} catch (IOException e) {
		} 
	}
}

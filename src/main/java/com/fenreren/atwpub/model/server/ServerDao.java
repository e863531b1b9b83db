/*
 * Caches app listings in a local SQLite database reached through the DbHelper base, using an app
 * table, a screenshot table keyed by appid, and a msg table holding one message text. addApps
 * stores each app together with its screenshots; fetchApps and fetchApp rebuild App objects and
 * prefix the stored relative paths with the store host, while fetchScreenshots returns urls
 * exactly as stored. emptyApps and emptyScreenshots clear only their own table, so clearing the
 * whole cache takes both calls.
 */
package com.fenreren.atwpub.model.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.atwpub.model.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ServerDao extends DbHelper{
	public ServerDao(Context context) {
		super(context);
	}

	/**
	 * Each app gets its own transaction: if an exception is thrown while one app is written,
	 * endTransaction runs without setTransactionSuccessful, so that app's row and screenshots roll
	 * back and the exception leaves the loop, while apps written earlier stay committed.
	 */
	public void addApps(List<App> list){
		SQLiteDatabase dba = getWritableDatabase();
		for(App app:list){
			dba.beginTransaction();
			try{
				ContentValues cv = new ContentValues();
				cv.put("id", app.getId());
				cv.put("name", app.getName());
				cv.put("logo", app.getLogo());
				cv.put("thumbnail", app.getThumbnail());
				cv.put("version", app.getVersion());
				cv.put("versionname", app.getVersionname());
				cv.put("author", app.getAuthor());
				cv.put("date", app.getDate());
				cv.put("package", app.getPackagename());
				cv.put("apkurl", app.getApkurl());
				cv.put("size", app.getSize());
				cv.put("release", app.getRelease());
				cv.put("sdk", app.getSdk());
				cv.put("intro", app.getIntro());
				cv.put("desc", app.getDesc());
				// insert reports a failed row by returning -1 rather than throwing; that value is
				// ignored here, so the screenshots are still inserted.
				dba.insert("app", null,cv);
				
				// A null screenshot list throws here, which rolls back this app's transaction.
				for(Screenshot screenshot:app.getScreenshots()){
					ContentValues cvs = new ContentValues();
					cvs.put("appid", app.getId());
					cvs.put("url", screenshot.getUrl());
					dba.insert("screenshot", null, cvs);
				}
				dba.setTransactionSuccessful();
			}finally{
			     dba.endTransaction();
			}
		}
	}
	/**
	 * Reads every app row with no ordering clause, then runs one extra screenshot query per app.
	 */
	public List<App> fetchApps(){
		List<App> list = new ArrayList<App>();
		SQLiteDatabase dba = getReadableDatabase();
		
		Cursor cursor = dba.query("app", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			App app = new App();
			app.setId(cursor.getInt(cursor.getColumnIndex("id")));
			app.setName(cursor.getString(cursor.getColumnIndex("name")));
			app.setLogo("http://www.pubstore.example"+cursor.getString(cursor.getColumnIndex("logo")));
			app.setThumbnail("http://www.pubstore.example"+cursor.getString(cursor.getColumnIndex("thumbnail")));
			app.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			app.setVersionname(cursor.getString(cursor.getColumnIndex("versionname")));
			app.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			app.setDate(cursor.getString(cursor.getColumnIndex("date")));
			app.setPackagename(cursor.getString(cursor.getColumnIndex("package")));
			// The apk url gets an https prefix, unlike the image urls, which use http.
			app.setApkurl("https://www.pubstore.example"+cursor.getString(cursor.getColumnIndex("apkurl")));
			app.setSize(cursor.getString(cursor.getColumnIndex("size")));
			app.setRelease(cursor.getString(cursor.getColumnIndex("release")));
			app.setSdk(cursor.getInt(cursor.getColumnIndex("sdk")));
			app.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
			app.setDesc(cursor.getString(cursor.getColumnIndex("desc")));

			List<Screenshot> screenshots = new ArrayList<Screenshot>();
			Cursor cursors = dba.query("screenshot", null, "appid=?", 
					new String[]{String.valueOf(app.getId())}, null, null, null);
			while(cursors.moveToNext()){
				Screenshot screenshot = new Screenshot();
				screenshot.setAppid(app.getId());
				screenshot.setUrl("http://www.pubstore.example"+cursors.getString(cursors.getColumnIndex("url")));
				screenshots.add(screenshot);
			}
			cursors.close();
			
			app.setScreenshots(screenshots);
			list.add(app);
		}
		cursor.close();
		return list;
	}
	/**
	 * Returns null when no row has this id; if several rows match, only the first is used.
	 */
	public App fetchApp(int appid){
		SQLiteDatabase dba = getReadableDatabase();
		Cursor cursor = dba.query("app", null, "id=? ", 
				new String[]{String.valueOf(appid)}, null, null, null);
		App app = null;
		if(cursor.moveToFirst()){
			app = new App();
			app.setId(cursor.getInt(cursor.getColumnIndex("id")));
			app.setName(cursor.getString(cursor.getColumnIndex("name")));
			app.setLogo("http://www.pubstore.example"+cursor.getString(cursor.getColumnIndex("logo")));
			app.setThumbnail("http://www.pubstore.example"+cursor.getString(cursor.getColumnIndex("thumbnail")));
			app.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			app.setVersionname(cursor.getString(cursor.getColumnIndex("versionname")));
			app.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			app.setDate(cursor.getString(cursor.getColumnIndex("date")));
			app.setPackagename(cursor.getString(cursor.getColumnIndex("package")));
			app.setApkurl("https://www.pubstore.example"+cursor.getString(cursor.getColumnIndex("apkurl")));
			app.setSize(cursor.getString(cursor.getColumnIndex("size")));
			app.setRelease(cursor.getString(cursor.getColumnIndex("release")));
			app.setSdk(cursor.getInt(cursor.getColumnIndex("sdk")));
			app.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
			app.setDesc(cursor.getString(cursor.getColumnIndex("desc")));

			List<Screenshot> screenshots = new ArrayList<Screenshot>();
			Cursor cursors = dba.query("screenshot", null, "appid=?", 
					new String[]{String.valueOf(app.getId())}, null, null, null);
			while(cursors.moveToNext()){
				Screenshot screenshot = new Screenshot();
				screenshot.setAppid(app.getId());
				screenshot.setUrl("http://www.pubstore.example"+cursors.getString(cursors.getColumnIndex("url")));
				screenshots.add(screenshot);
			}
			cursors.close();
			
			app.setScreenshots(screenshots);
		}
		cursor.close();
		return app;
	}
	/**
	 * Screenshot rows are left in place; without emptyScreenshots they would be attached again to
	 * any app later stored with the same id.
	 */
	public void emptyApps(){
		SQLiteDatabase dbb = getWritableDatabase();
        dbb.delete("app", null, null);
	}
	
	/**
	 * Unlike fetchApps and fetchApp, urls come back unprefixed, exactly as they were stored.
	 */
	public List<Screenshot> fetchScreenshots(int appid){
		List<Screenshot> screenshots = new ArrayList<Screenshot>();
		SQLiteDatabase dba = getReadableDatabase();
		Cursor cursor = dba.query("screenshot", null, "appid=? ", 
				new String[]{String.valueOf(appid)}, null, null, null);
		while(cursor.moveToNext()){
			Screenshot screenshot = new Screenshot();
			screenshot.setAppid(appid);
			screenshot.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			screenshots.add(screenshot);
		}
		cursor.close();
		return screenshots;
	}
	public void emptyScreenshots(){
		SQLiteDatabase dbb = getWritableDatabase();
        dbb.delete("screenshot", null, null);
	}
	
	/**
	 * Returns "" when the msg table has no rows; otherwise only the first row is read.
	 */
	public String fetchMessage(){
		SQLiteDatabase dba = getReadableDatabase();
		Cursor cursor = dba.query("msg", null, null, null, null, null, null);
		String message = "";
		if(cursor.moveToFirst()){
			message = cursor.getString(cursor.getColumnIndex("message"));
		}
		cursor.close();
		return message;
	}
	/**
	 * The update has no where clause, so it rewrites every row; when the table is empty nothing is
	 * stored and fetchMessage keeps returning "".
	 */
	public void updateMessage(String message){
		SQLiteDatabase dba = getWritableDatabase();
		dba.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			cv.put("message", message);
			dba.update("msg", cv, null, null);
			dba.setTransactionSuccessful();
		}finally{
			dba.endTransaction();
		}
	}
}

/*
 * Local store for the client data sent to the server. Startup logs, feedback and the stored apps
 * version live in database tables, while the resolution goes to SharedPreferences through
 * Resolution. Table and column names come from the superclass. fetchClientEntity gathers the three
 * table reads into one ClientEntity, and emptyLog and emptyFeedback clear their tables.
 */
package com.fenreren.atwpub.model.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenreren.atwpub.PubUtils;
import com.fenreren.atwpub.model.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端数据：分辨率、启动日志、反馈、请求
 */
public class ClientDao extends DbHelper {
	private Context context;

	public ClientDao(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 保存屏幕分辨率
	 * @param resolution 宽*高
	 */
	public void setResolution(String resolution) {
		Resolution.setResolution(context, resolution);
	}

	/**
	 * 添加一条启动日志：应用ID、版本、渠道、网络、时间
	 */
	public void addLog() {
		// The channel stays 0 when the ATW_CHANNEL meta-data is missing or the lookup throws
		// anything.
		int channel = 0;
		try {
			channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt("ATW_CHANNEL");
		} catch (Exception e) {
		}
		String network = "none";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network is recorded as "none"; any active type other than Wi-Fi is recorded as
		// "mobile".
		if (info != null)
			network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";

		ContentValues cv = new ContentValues();
		// Each row records the app id, the app's own versionCode, the channel, the network and the
		// launch time as text in yyyy-MM-dd HH:mm:ss form.
		cv.put(LOG_APPID, PubUtils.getAppId(context));
		cv.put(APPVERSION, PubUtils.getApkVersion(context, context.getPackageName()));
		cv.put(CHANNELID, channel);
		cv.put(NETWORK, network);
		cv.put(LAUNCH, PubUtils.getDateTime());
		getWritableDatabase().insert(LOG, null, cv);
	}

	/**
	 * 取出所有日志
	 * @return 没有日志时为null
	 */
	public List<Log> fetchLogs() {
		List<Log> logs = new ArrayList<Log>();
		Cursor cursor = getReadableDatabase().query(LOG, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Log log = new Log();
			log.setAppid(cursor.getInt(cursor.getColumnIndex(LOG_APPID)));
			log.setAppversion(cursor.getInt(cursor.getColumnIndex(APPVERSION)));
			log.setChannelid(cursor.getInt(cursor.getColumnIndex(CHANNELID)));
			log.setNetwork(cursor.getString(cursor.getColumnIndex(NETWORK)));
			log.setLaunch(cursor.getString(cursor.getColumnIndex(LAUNCH)));
			logs.add(log);
		}
		cursor.close();
		// An empty list becomes null, so the field is left out of the Gson output of ClientEntity.
		return logs.isEmpty() ? null : logs;
	}

	/**
	 * 取出所有反馈
	 * @return 没有反馈时为null
	 */
	public List<Feedback> fetchFeedbacks() {
		List<Feedback> feedbacks = new ArrayList<Feedback>();
		Cursor cursor = getReadableDatabase().query(FEEDBACK, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Feedback feedback = new Feedback();
			feedback.setContact(cursor.getString(cursor.getColumnIndex(CONTACT)));
			feedback.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			feedbacks.add(feedback);
		}
		cursor.close();
		// Follows the same null-for-empty rule as fetchLogs.
		return feedbacks.isEmpty() ? null : feedbacks;
	}

	public void addFeedback(Feedback feedback) {
		ContentValues cv = new ContentValues();
		cv.put(CONTACT, feedback.getContact());
		cv.put(CONTENT, feedback.getContent());
		getWritableDatabase().insert(FEEDBACK, null, cv);
	}

	public void emptyLog() {
		getWritableDatabase().delete(LOG, null, null);
	}

	public void emptyFeedback() {
		getWritableDatabase().delete(FEEDBACK, null, null);
	}

	/**
	 * 取出请求（本地应用列表版本号）
	 */
	public Request fetchRequest() {
		Request request = new Request();
		Cursor cursor = getReadableDatabase().query(REQUEST, null, null, null, null, null, null);
		// Only the first row is read; with no row, appsversion keeps its default of 0.
		if (cursor.moveToFirst())
			request.setAppsversion(cursor.getInt(cursor.getColumnIndex(APPSVERSION)));
		cursor.close();
		return request;
	}

	public void updateRequest(Request request) {
		ContentValues cv = new ContentValues();
		cv.put(APPSVERSION, request.getAppsversion());
		// There is no where clause, so every row is updated; with an empty table nothing is stored
		// and the next fetchRequest still gives 0.
		getWritableDatabase().update(REQUEST, cv, null, null);
	}

	/**
	 * 组成发往服务器的客户端实体
	 */
	public ClientEntity fetchClientEntity() {
		return new ClientEntity(fetchRequest(), fetchLogs(), fetchFeedbacks());
	}
}

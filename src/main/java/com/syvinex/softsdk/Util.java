/*
 * Static helpers for the softsdk code: manifest meta-data lookups, a blocking HTTP call with
 * URL-encoded query parameters, asset image loading, screen and unit helpers, and device and
 * network identifiers.
 */
package com.syvinex.softsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.syvinex.softsdk.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Util {

	/**
	 * 读取清单文件里的 meta-data 字符串.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Any value type is turned into text with String.valueOf, so an integer meta-data
			// value of 12 gives "12"; a missing key or missing meta-data gives null.
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 应用id(FG_APPID).
	 */
	public static String getAppid(Context context) {
		return getMetaData(context, "FG_APPID");
	}

	/**
	 * 升级id(FG_UPDATEID).
	 */
	public static String getUpdateId(Context context) {
		return getMetaData(context, "FG_UPDATEID");
	}

	/**
	 * 把参数编成 a=1&b=2.
	 */
	private static String encodeUrl(Bundle params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				// A separator goes before every pair except the first; pairs follow the Bundle's
				// key-set order, and a null value is encoded as the text "null".
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * 访问网址，参数接在网址后面；返回服务器的应答.
	 */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		String query = encodeUrl(params);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			// Opening the input stream sends the request; an error status makes getInputStream
			// throw IOException, and the connection is closed in every case.
			return AsyncHttpClient.read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 应用名称.
	 */
	public static String AppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 从assets读取图片，读不到时返回null.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		try {
			// A missing asset or read error is logged and gives null; decodeStream also gives null
			// for data it cannot decode.
			InputStream is = context.getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 从assets读取图片为Drawable.
	 */
	public static Drawable getDrawableFromAssetsFile(Context context, String fileName) {
		Bitmap bitmap = getImageFromAssetsFile(context, fileName);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// Bounds are set to the intrinsic size so the drawable can be drawn without further
		// sizing.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * 屏幕宽度(像素).
	 */
	public static int getDisplay(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dip 转为像素.
	 */
	public static int DipToPixels(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5 pixels.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 当前网络：0 Wi-Fi，1 手机网络，-1 无网络.
	 */
	public static int getNetworkMode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is active but not connected also counts as no network.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
	}

	/**
	 * 手机IMEI，取不到时为空串.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei != null ? imei : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 设备序列号.
	 */
	public static String getSerial(Context context) {
		// The context is not used; Build.SERIAL is read directly.
		return Build.SERIAL;
	}

	/**
	 * 网络类型：wifi，或手机网络的制式(如 LTE)，无网络时为空串.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Unlike getNetworkMode, this does not check isConnected; for types other than Wi-Fi it
		// returns the subtype name, such as LTE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
	}
}

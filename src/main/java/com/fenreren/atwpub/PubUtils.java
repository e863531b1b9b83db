/*
 * Static helpers that the publisher code calls for device and package facts and for building SOAP
 * transports. Package lookups go through PackageManager and turn a missing package into a default
 * (0, an empty string or false) instead of an exception. The two transport factories differ only
 * in whether the system default HTTP proxy is applied.
 */
package com.fenreren.atwpub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import org.ksoap2.transport.HttpTransportSE;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 发行商组件的工具方法
 */
public class PubUtils {

	/**
	 * 屏幕分辨率
	 * @return 宽*高
	 */
	public static String getResolution(Context context) {
		// Uses the current display metrics, so the result follows orientation; for example, a 480
		// by 800 portrait screen gives "480*800".
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 应用的版本号，未安装时为0
	 */
	public static int getApkVersion(Context context, String packageName) {
		try {
			// Returns the versionCode of the named package; NameNotFoundException is the only
			// failure mapped to 0.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 应用的版本名，未安装时为空串
	 */
	public static String getApkVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 发行商给本应用的ID（meta-data ATW_APPID）
	 */
	public static int getAppId(Context context) {
		try {
			// Bundle.getInt returns 0 when the ATW_APPID key is absent, so a missing key also
			// yields 0.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt("ATW_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean isApkInstalled(Context context, String packageName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Installed means PackageManager found the package; a NameNotFoundException leaves info
		// null.
		return info != null;
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime() {
		// A new formatter is made on each call with the default locale and time zone, so no
		// formatter instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 本机第一个非回环地址，没有网络时为null
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so the first
			// non-loopback address may be IPv6 or link-local; an exception and the no-address case
			// both give null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 直连的SOAP传输
	 */
	public static HttpTransportSE getHttpTransport(String url) {
		return new HttpTransportSE(url);
	}

	/**
	 * 经系统默认代理的SOAP传输，没有代理时直连
	 */
	@SuppressWarnings("deprecation")
	public static HttpTransportSE getHttpProxyTransport(String url) {
		String host = android.net.Proxy.getDefaultHost();
		// With no default proxy host set, this falls back to the same direct transport as
		// getHttpTransport.
		if (host == null)
			return new HttpTransportSE(url);
		// The proxy port comes from the same system settings as the host.
		Proxy proxy = new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
		return new HttpTransportSE(proxy, url);
	}
}

/*
 * Holds the SDK's fixed server addresses, request paths, cache directories and pool sizes, plus
 * one persisted setting, the push-polling interval. The interval lives in the private "push_delay"
 * preferences under the key "delay", stored in milliseconds. setPushDelay takes hours and converts
 * them. getPushDelay returns milliseconds and falls back to DELAY_MILLIS when nothing has been
 * saved.
 */
package com.syvinex.softsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
	public static final int PAGE_SIZE = 10;						//api每页获取数量
	/**
	 * 1000*60*60*5 = 18,000,000 ms, which fits in an int.
	 */
	public static final int DELAY_MILLIS = 1000 * 60 * 60 * 5;  //默认每隔5小时向服务器请求推送
	/**
	 * 1000*60*60*24*2 = 172,800,000 ms, still below the int maximum.
	 */
	public static final int DAY_TIME = 1000 * 60 * 60 * 24 * 2;     //荐用应用 过期时间
	public static final String APK_BASE_URL = "http://api.sdk-service.example:8688/";		//下载路径
	public static final String BASE_URL = "http://api.sdk-service.example:8688/";		//推荐应用服务器地址
	public static final String RECOMMEND_URL = "/recommendApp/getAppList.html";//推荐应用步骤
	
	/**
	 * The app id is concatenated directly after "app_id=", as AdView does.
	 */
	public static final String AD_BASE_URL = "http://api.sdk-service.example:8688/ads/getBanner.html?app_id=";	//广告条
	
	public static final String POST_URL = "/push/push_collect.php";	//上传自有推送统计
	public static final String PUSH_URL = "/push/getPush.html";	//自有推送步骤
	
	public static final String APP_UPDATE = "/apkUpdate/getUpadateApk.html";	//应用市场自升级检测
	
	public static final String SOURCE_BASE_URL = "http://files.sdk-service.example:9000"; //资源组服务器
	
	
	
	public static final String GET_RECOMMENDS = "/source/app_source_list.php";//从资源组读取配置
	public static final String MOBILE_COLLECT = "/collect/mobile_collect.php";//广告统计
	/**apk保存目录 */
	public static final String APK_CACHE = "/fgsdk/";
	/**完成下载APK保存目录*/
	public static final String APK_DONE = APK_CACHE + "done/";
	/**最大并发下载任务**/
	public static final int POOL_MAX_DOWNLOAD_NUM = 2 ;
	/**最大异步加载图片数量线程数*/
	public static final int POOL_MAX_LOADIMAGE_NUM = 8 ;
	/**图片缓存目录*/
	public static final String BITMAP_CACHE = "/fgsdk_bitmap/";
	
	
	
	//获取 请求推送的 间隔时间
	public static long getPushDelay(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("push_delay",Context.MODE_PRIVATE);
        // The int default is widened to long only when no value has been stored yet.
        return sharedPreferences.getLong("delay", DELAY_MILLIS);
	}
	
	//设置 请求推送的 间隔时间
	public static void setPushDelay(Context context,int delayTime){
		 SharedPreferences sharedPreferences = context.getSharedPreferences("push_delay",Context.MODE_PRIVATE);
		 // Zero is ignored, leaving the earlier value or the default in place; any other value,
		 // including a negative one, is stored.
		 if(delayTime != 0){
			 SharedPreferences.Editor editor = sharedPreferences.edit();
			 // Converts hours to milliseconds; the 60L makes the product long, so 5 hours becomes
			 // 18,000,000 ms and large inputs cannot overflow int.
			 editor.putLong("delay", delayTime * 60L * 60 * 1000);
			 editor.commit();
		 }
	}

}

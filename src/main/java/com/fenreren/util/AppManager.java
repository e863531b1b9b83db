/*
 * Builds the app lists for the uninstaller from PackageManager data. Both queries fetch every
 * application, including uninstalled ones that still keep data, sort them by display label, keep
 * either system or user apps, and wrap each in an AppInfo with label, icon, apk path, data
 * directory, package name, a storage type and a size string from formatFileSize. An app whose apk
 * file length reads as 0 is left out of either list.
 */
package com.fenreren.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenreren.bean.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManager {
	
    static final String BOOT_START_PERMISSION = "android.permission.RECEIVE_BOOT_COMPLETED";

    /** 上下文 **/
    private Context context;
    
    // ---------------------------------------
    // |			Constructor				 |
    // ---------------------------------------
    /**
     * Constructor
     * 
     * @param context
     */
    public AppManager(Context context) {
		this.context = context;
	}
    
    // ---------------------------------------
    // |			public methods			 |
    // ---------------------------------------
	/**
	 * 查询系统应用程序
	 * 
	 * @return list<AppInfo>
	 */
	public List<AppInfo> querySysAppInfo(){
		// 获取包管理器
		PackageManager pm = context.getPackageManager();
		
		// 按PackageManager.GET_UNINSTALLED_PACKAGES参数，查询所有已安装和卸载了但还存在data目录的应用信息
		List<ApplicationInfo> allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// 按名字排序应用信息
		Collections.sort(allAppList, new ApplicationInfo.DisplayNameComparator(pm));
				
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		for (ApplicationInfo app : allAppList) {
				// 系统app过滤
				int type = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 0 : 1;
				// Keeps only apps carrying the system flag, which updated system apps also carry.
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM)!=0){
					// 封装子对象
					AppInfo appInfo = new AppInfo();
					appInfo.setAppLabel(app.loadLabel(pm).toString());
					appInfo.setIcon(app.loadIcon(pm));
					appInfo.setSourceDir(app.publicSourceDir);
					appInfo.setDataDir(app.dataDir);
					File file = new File(app.publicSourceDir);
					long size = file.length();
					appInfo.setSize(formatFileSize(size));
					appInfo.setType(type);
					appInfo.setPkgName(app.packageName);
					// File.length gives 0 for a missing or unreadable apk, so such entries are
					// dropped.
					if(size!=0){
					appInfos.add(appInfo);
					}
				}
				}
		return appInfos;
	}
	
	//过滤掉自己 
	/**
     * 查询用户应用程序
     * 
     * @return list<AppInfo>
     */
	public List<AppInfo> queryAppInfo() {
		// 获取包管理器
		PackageManager pm = context.getPackageManager();
		// 按PackageManager.GET_UNINSTALLED_PACKAGES参数，查询所有已安装和卸载了但还存在data目录的应用信息
		List<ApplicationInfo> allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// 按名字排序应用信息
		Collections.sort(allAppList, new ApplicationInfo.DisplayNameComparator(pm));

		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		for (ApplicationInfo app : allAppList) {
			String selfPackage = "com.fenreren.rootuninstall";
			if (app.packageName.equals(selfPackage)) { 
			continue;  
			} else {  
			// 用户app过滤
			int type = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 0 : 1;
			// Keeps apps without the system flag plus updated system apps, so an updated system
			// app can appear in both lists.
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM)<=0 || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0){
				// 封装子对象
				AppInfo appInfo = new AppInfo();
				appInfo.setAppLabel(app.loadLabel(pm).toString());
				appInfo.setIcon(app.loadIcon(pm));
				appInfo.setSourceDir(app.publicSourceDir);
				appInfo.setDataDir(app.dataDir);
				File file = new File(app.publicSourceDir);
				long size = file.length();
				appInfo.setSize(formatFileSize(size));
				appInfo.setType(type);
				appInfo.setPkgName(app.packageName);
				if(size!=0){
				appInfos.add(appInfo);
				}
			}
			 	} 
		    }
				
			
		return appInfos;
    }
	
	/**
	 * Cuts rather than rounds to two decimals: 1536 bytes gives 1.5, padded to "1.5000", and
	 * cutting two places past the dot yields "1.50KB"; the appended zeros keep the cut in range
	 * for values like 2.0. Sizes under 1024 print as plain bytes, e.g. "512B".
	 */
	public String formatFileSize(long fileSize) {   
	    long megaByte = 1024 * 1024;  
	    long kiloByte = 1024; 
	    long gigaByte = 1024 * 1024 * 1024;
	    String fileSizeString = null;
	    if (fileSize >= gigaByte) {
	    	int subIndex = String.valueOf((float) fileSize / gigaByte).indexOf(".");   
        	fileSizeString = (((float) fileSize / gigaByte) + "000").substring(0, subIndex + 3) + "GB";}
	    else if (fileSize >=megaByte){
	    	int subIndex = String.valueOf((float) fileSize / megaByte).indexOf(".");   
            fileSizeString = (((float) fileSize / megaByte) + "000").substring(0, subIndex + 3) + "MB";}
	    else if (fileSize >= kiloByte){
		 	int subIndex = String.valueOf((float) fileSize / kiloByte).indexOf(".");   
            fileSizeString = (((float) fileSize / kiloByte) + "000").substring(0, subIndex + 3) + "KB";}
	    else if (fileSize < kiloByte)
	    	fileSizeString = Long.toString(fileSize) + "B";
	    return fileSizeString;   
	}
	
}

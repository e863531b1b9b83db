/*
 * The new version code and package URL as strings, set by Update.getUpdate.
 */
package com.talvodex.notify.entity;

/**
 * 升级信息：新版本号和安装包地址
 */
public class UpdateResult {

	String version_code;
	String apk_path;

	public String getVersion_code() {
		return version_code;
	}

	public String getApk_path() {
		return apk_path;
	}
}

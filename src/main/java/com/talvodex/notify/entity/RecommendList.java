/*
 * One recommended app with read-only fields set by RecommendApp.getRecommendApp; is_hot is 0 when
 * the response leaves it out.
 */
package com.talvodex.notify.entity;

/**
 * 推荐列表中的一个应用
 */
public class RecommendList {

	int is_hot;
	String name;
	String icon;
	String apk_package_name;
	String apk_path;

	public int getIs_hot() {
		return is_hot;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getApk_package_name() {
		return apk_package_name;
	}

	public String getApk_path() {
		return apk_path;
	}
}

/*
 * One parsed push. Type, title, description and URL are package-private, set directly by
 * Push.getPush and read-only outside the package; the APK details have setters. img_list starts as
 * an empty list so the parser can append to it.
 */
package com.talvodex.notify.entity;

import java.util.ArrayList;

/**
 * 一条推送：类型（1 应用，2 网页，3 推荐页）、标题、描述，以及网页地址或应用的信息
 */
public class PushResult {

	int type;
	String push_title;
	String push_desc;
	String push_url;
	private String apk_path;
	private ArrayList<String> img_list = new ArrayList<String>();
	private String name;
	/**
	 * Kept as the text from the JSON, not parsed as a number.
	 */
	private String size;
	private String version_name;
	private String icon;
	private String apk_package_name;

	public int getType() {
		return type;
	}

	public String getPush_title() {
		return push_title;
	}

	public String getPush_desc() {
		return push_desc;
	}

	public String getPush_url() {
		return push_url;
	}

	public String getApk_path() {
		return apk_path;
	}

	public void setApk_path(String apk_path) {
		this.apk_path = apk_path;
	}

	/**
	 * Returns the live list, so a caller adding to it changes this object.
	 */
	public ArrayList<String> getImg_list() {
		return img_list;
	}

	public void setImg_list(ArrayList<String> img_list) {
		this.img_list = img_list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getApk_package_name() {
		return apk_package_name;
	}

	public void setApk_package_name(String apk_package_name) {
		this.apk_package_name = apk_package_name;
	}
}

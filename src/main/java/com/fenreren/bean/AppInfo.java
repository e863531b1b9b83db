/*
 * Plain holder for one installed app's label, icon, paths, size text, type and package name,
 * returned by AppManager and read by Home's list and click handler.
 */
package com.fenreren.bean;

import android.graphics.drawable.Drawable;

/**
 * 一个应用的信息：名称、图标、路径、大小、类型和包名
 */
public class AppInfo {

	private String appLabel;
	/**
	 * A Drawable cannot be put into an Intent, so Home converts it to PNG bytes before opening the
	 * uninstall page.
	 */
	private Drawable icon;
	private String sourceDir;
	private String dataDir;
	/**
	 * Preformatted text, shown as is in the list.
	 */
	private String size;
	private int type;
	private String pkgName;

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}

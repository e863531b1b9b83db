/*
 * Serializable holder for one app as the server describes it, passed whole to AtwApp through the
 * "app" intent extra. Besides the column fields it carries its screenshot list, which may be null.
 * AtwApp reads name, versionname, size, author, intro, logo, packagename and screenshots.
 */
package com.fenreren.atwpub.model.server;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器上的应用：对应 app 表的各列，另带截图
 */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Image URL handed to AsyncImageLoader for the icon on the detail page.
	 */
	private String logo;
	private String thumbnail;
	/**
	 * Integer version, kept separate from the display string versionname.
	 */
	private int version;
	private String versionname;
	private String author;
	private String date;
	/**
	 * Checked against installed packages to decide between opening and downloading.
	 */
	private String packagename;
	private String apkurl;
	/**
	 * Kept as text and shown as given, with no unit conversion.
	 */
	private String size;
	private String release;
	private int sdk;
	private String intro;
	private String desc;
	/**
	 * Null when the server sends none; AtwApp then skips the screenshot row.
	 */
	private List<Screenshot> screenshots;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getRelease() {
		return release;
	}
	public void setRelease(String release) {
		this.release = release;
	}
	public int getSdk() {
		return sdk;
	}
	public void setSdk(int sdk) {
		this.sdk = sdk;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public List<Screenshot> getScreenshots() {
		return screenshots;
	}
	public void setScreenshots(List<Screenshot> screenshots) {
		this.screenshots = screenshots;
	}
}

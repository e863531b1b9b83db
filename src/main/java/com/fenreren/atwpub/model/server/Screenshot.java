/*
 * One screenshot record; AtwApp loads url into a separate ImageView for each entry of
 * App.getScreenshots.
 */
package com.fenreren.atwpub.model.server;

import java.io.Serializable;

/**
 * 应用截图：对应 screenshot 表
 */
public class Screenshot implements Serializable {
	private static final long serialVersionUID = 1L;

	private int appid;
	private String url;

	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Banner payload: a URL string plus a list of Result items that starts empty and has no setter, so
 * it is never null.
 */
package com.talvodex.notify.entity;

import java.util.ArrayList;

/**
 * 广告条数据：图片地址前缀和广告列表
 */
public class Data {

	private String url;
	private ArrayList<Result> results = new ArrayList<Result>();

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<Result> getResults() {
		return results;
	}
}

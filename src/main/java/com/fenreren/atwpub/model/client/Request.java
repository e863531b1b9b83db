/*
 * appsversion round-trips through ClientDao's request table; serializable has only a setter and
 * stays out of Gson output while it is null.
 */
package com.fenreren.atwpub.model.client;

import java.io.Serializable;

/**
 * 客户端请求：本地应用列表版本号与摘要串
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 1L;

	private int appsversion;
	private String serializable;

	public int getAppsversion() {
		return appsversion;
	}
	public void setAppsversion(int appsversion) {
		this.appsversion = appsversion;
	}
	public void setSerializable(String serializable) {
		this.serializable = serializable;
	}
}

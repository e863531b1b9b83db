/*
 * One startup log row built by ClientDao.fetchLogs. It has only setters because its values leave
 * the app through Gson, which reads the fields directly when ClientEntity is turned into JSON.
 */
package com.fenreren.atwpub.model.client;

import java.io.Serializable;

/**
 * 启动日志：对应 log 表的各列
 */
public class Log implements Serializable {
	private static final long serialVersionUID = 1L;

	private int appid;
	private int appversion;
	private int channelid;
	private String network;
	private String launch;

	public void setAppid(int appid) {
		this.appid = appid;
	}
	public void setAppversion(int appversion) {
		this.appversion = appversion;
	}
	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public void setLaunch(String launch) {
		this.launch = launch;
	}
}

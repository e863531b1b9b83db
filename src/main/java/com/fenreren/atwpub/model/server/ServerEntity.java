/*
 * Server reply holding the apps and the response; with no setters and no constructor arguments,
 * its fields can only be filled reflectively.
 */
package com.fenreren.atwpub.model.server;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的实体：应用列表与响应信息
 */
public class ServerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<App> apps;
	private Response response;

	public List<App> getApps() {
		return apps;
	}
	public Response getResponse() {
		return response;
	}
}

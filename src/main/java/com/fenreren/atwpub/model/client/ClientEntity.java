/*
 * Bundles the request, logs and feedback, which toString turns into JSON with a default Gson. logs
 * and feedbacks are null when ClientDao found no rows, and Gson then omits them.
 */
package com.fenreren.atwpub.model.client;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端发往服务器的实体：请求、日志、反馈
 */
public class ClientEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Request request;
	private List<Log> logs;
	private List<Feedback> feedbacks;

	public ClientEntity(Request request, List<Log> logs, List<Feedback> feedbacks) {
		this.request = request;
		this.logs = logs;
		this.feedbacks = feedbacks;
	}

	public Request getRequest() {
		return request;
	}
	public void setRequest(Request request) {
		this.request = request;
	}

	/**
	 * 实体的json串
	 */
	@Override
	public String toString() {
		// Gson reads the fields by reflection, so the JSON keys are the field names request, logs
		// and feedbacks.
		return new Gson().toJson(this);
	}
}

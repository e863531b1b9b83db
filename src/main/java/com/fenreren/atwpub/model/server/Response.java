/*
 * Serializable holder for one server reply: a message text plus three integers for an apps
 * version, a recommended app id and its importance. It has only plain getters and setters; unset
 * numbers read as 0 and an unset message as null.
 */
package com.fenreren.atwpub.model.server;

import java.io.Serializable;

public class Response implements Serializable{
	private String message;
	private int appsversion;
	private int recommend;
	private int important;
	
	public int getAppsversion() {
		return appsversion;
	}
	public void setAppsversion(int appsversion) {
		this.appsversion = appsversion;
	}
	public int getRecommend() {
		return recommend;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	public int getImportant() {
		return important;
	}
	public void setImportant(int important) {
		this.important = important;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}

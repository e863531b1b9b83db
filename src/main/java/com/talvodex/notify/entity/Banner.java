/*
 * Holds a banner API response: state, message, error text and a Data payload, of which only the
 * payload can be read back.
 */
package com.talvodex.notify.entity;

/**
 * 广告条接口的应答
 */
public class Banner {

	private int state;
	private String message;
	private String error;
	private Data data;

	public void setState(int state) {
		this.state = state;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}

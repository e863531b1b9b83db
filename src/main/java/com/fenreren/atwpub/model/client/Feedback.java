/*
 * Feedback holder that ClientDao writes and reads through its CONTACT and CONTENT columns,
 * serialized into the JSON sent as part of ClientEntity.
 */
package com.fenreren.atwpub.model.client;

import java.io.Serializable;

/**
 * 用户反馈：联系方式与内容
 */
public class Feedback implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contact;
	private String content;

	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}

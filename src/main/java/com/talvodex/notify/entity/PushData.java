/*
 * Carries the parsed PushResult; the package-private field is filled by Push.getPush.
 */
package com.talvodex.notify.entity;

public class PushData {

	PushResult pushResult;

	public PushResult getPushResult() {
		return pushResult;
	}
}

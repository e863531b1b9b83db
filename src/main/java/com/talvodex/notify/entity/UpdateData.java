/*
 * Carries the parsed UpdateResult; the field is filled by Update.getUpdate.
 */
package com.talvodex.notify.entity;

public class UpdateData {

	UpdateResult updateResult;

	public UpdateResult getUpdateResult() {
		return updateResult;
	}
}

/*
 * Parses a self-update response: data.result must hold version_code and apk_path, stored in
 * Update, then UpdateData, then UpdateResult; if either key is missing or the JSON is malformed,
 * null is returned.
 */
package com.talvodex.notify.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自升级检测的应答
 */
public class Update {

	private UpdateData updateData;

	public UpdateData getUpdateData() {
		return updateData;
	}

	/**
	 * 解析 json，解析不了返回 null
	 */
	public static Update getUpdate(String json) {
		try {
			JSONObject result = new JSONObject(json).getJSONObject("data").getJSONObject("result");
			Update update = new Update();
			update.updateData = new UpdateData();
			update.updateData.updateResult = new UpdateResult();
			// Read with getString, which also turns a numeric 12 into "12", so the version stays a
			// string.
			update.updateData.updateResult.version_code = result.getString("version_code");
			update.updateData.updateResult.apk_path = result.getString("apk_path");
			return update;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

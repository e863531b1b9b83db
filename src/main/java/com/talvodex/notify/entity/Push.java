/*
 * Parses a push response into Push, then PushData, then PushResult. getPush reads data.result,
 * where the "typte" integer, the title and the description are required; the URL, the APK fields
 * and the image list are optional and become null or an empty list. Any missing required key or
 * malformed JSON makes it return null.
 */
package com.talvodex.notify.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接口的应答
 */
public class Push {

	private PushData pushData;

	public PushData getPushData() {
		return pushData;
	}

	/**
	 * 解析 json，解析不了返回 null
	 */
	public static Push getPush(String json) {
		try {
			JSONObject result = new JSONObject(json).getJSONObject("data").getJSONObject("result");
			PushResult pushResult = new PushResult();
			// The key read is "typte"; if it is missing, getInt throws and the whole parse returns
			// null.
			pushResult.type = result.getInt("typte");
			pushResult.push_title = result.getString("push_title");
			pushResult.push_desc = result.getString("push_desc");
			// optString with a null fallback leaves absent fields null rather than empty.
			pushResult.push_url = result.optString("push_url", null);
			pushResult.setApk_path(result.optString("apk_path", null));
			pushResult.setName(result.optString("name", null));
			pushResult.setSize(result.optString("size", null));
			pushResult.setVersion_name(result.optString("version_name", null));
			pushResult.setIcon(result.optString("icon", null));
			pushResult.setApk_package_name(result.optString("apk_package_name", null));
			JSONArray imgs = result.optJSONArray("img_list");
			// A missing img_list skips the loop, and getString turns a non-string element such as
			// a number into text.
			for (int i = 0; imgs != null && i < imgs.length(); i++) {
				pushResult.getImg_list().add(imgs.getString(i));
			}
			Push push = new Push();
			push.pushData = new PushData();
			push.pushData.pushResult = pushResult;
			return push;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Parses a recommended-apps response: data.result must have a title and a list array, and each
 * item must have name, icon, package name and APK path, while is_hot defaults to 0. One item
 * missing a required key makes the whole parse return null instead of skipping that item.
 */
package com.talvodex.notify.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用接口的应答
 */
public class RecommendApp {

	private RecommendData recommendData;

	public RecommendData getRecommendData() {
		return recommendData;
	}

	/**
	 * 解析 json，解析不了返回 null
	 */
	public static RecommendApp getRecommendApp(String json) {
		try {
			JSONObject result = new JSONObject(json).getJSONObject("data").getJSONObject("result");
			RecommendResult recommendResult = new RecommendResult();
			recommendResult.title = result.getString("title");
			JSONArray list = result.getJSONArray("list");
			// Items keep the array's order.
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				RecommendList app = new RecommendList();
				app.is_hot = item.optInt("is_hot", 0);
				app.name = item.getString("name");
				app.icon = item.getString("icon");
				app.apk_package_name = item.getString("apk_package_name");
				app.apk_path = item.getString("apk_path");
				recommendResult.recommendLists.add(app);
			}
			RecommendApp recommendApp = new RecommendApp();
			recommendApp.recommendData = new RecommendData();
			recommendApp.recommendData.recommendresult = recommendResult;
			return recommendApp;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

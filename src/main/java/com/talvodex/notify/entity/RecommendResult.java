/*
 * Title and ordered app list of a recommendation; the list starts empty and the parser in this
 * package fills it.
 */
package com.talvodex.notify.entity;

import java.util.ArrayList;
import java.util.List;

public class RecommendResult {

	String title;
	List<RecommendList> recommendLists = new ArrayList<RecommendList>();

	public String getTitle() {
		return title;
	}

	public List<RecommendList> getRecommendLists() {
		return recommendLists;
	}
}

/*
 * Carries the parsed RecommendResult; the package-private field is filled by
 * RecommendApp.getRecommendApp.
 */
package com.talvodex.notify.entity;

public class RecommendData {

	RecommendResult recommendresult;

	public RecommendResult getRecommendresult() {
		return recommendresult;
	}
}

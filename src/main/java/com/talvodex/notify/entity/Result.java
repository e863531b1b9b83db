/*
 * Plain holder for one banner entry: image, name, target, type and type-value strings, each with a
 * setter. Nothing here parses or checks them, so every field stays null until set, and banner_type
 * can be written but not read back through this class.
 */
package com.talvodex.notify.entity;

/**
 * 广告条中的一条广告
 */
public class Result {

	private String banner_img;
	private String banner_name;
	private String banner_target;
	private String banner_type;
	private String banner_type_val;

	public String getBanner_img() {
		return banner_img;
	}

	public void setBanner_img(String banner_img) {
		this.banner_img = banner_img;
	}

	public String getBanner_name() {
		return banner_name;
	}

	public void setBanner_name(String banner_name) {
		this.banner_name = banner_name;
	}

	public String getBanner_target() {
		return banner_target;
	}

	public void setBanner_target(String banner_target) {
		this.banner_target = banner_target;
	}

	public void setBanner_type(String banner_type) {
		this.banner_type = banner_type;
	}

	public String getBanner_type_val() {
		return banner_type_val;
	}

	public void setBanner_type_val(String banner_type_val) {
		this.banner_type_val = banner_type_val;
	}
}

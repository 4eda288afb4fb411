/*
 * Ad entry holding a title, publish time, description, picture path, type, link and course id.
 * Every field is a plain string with a getter and a setter.
 */
package com.bririfen.cartech.bean;

/**
 * 广告信息
 */
public class SysAdInfo {
	private String title;
	/**
	 * 发布时间（服务端：yyyyMMddHHmmss）
	 */
	private String subTime;
	private String desc;
	private String picPath;
	/**
	 * 类型（"1"：视频，"2"：网页）
	 */
	private String type;
	private String href;
	private String courseId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTime() {
		return subTime;
	}

	public void setSubTime(String subTime) {
		this.subTime = subTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	/**
	 * The type is a string code, so it is compared as text, such as "1" or "2".
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

}

/*
 * Practice question made Serializable through Java serialization. The correct and the selected
 * answers are 1-based option numbers kept as strings, and the options are joined in one string.
 */
package com.bririfen.cartech.bean;

import java.io.Serializable;

/**
 * 练习题
 */
public class Questions implements Serializable {
	/**
	 * A fixed serial version, so serialized forms stay readable as long as the fields keep
	 * compatible types.
	 */
	private static final long serialVersionUID = 1L;

	private String courseId;
	/**
	 * 题目
	 */
	private String title;
	/**
	 * 选项（以";"分隔）
	 */
	private String items;
	/**
	 * 题号
	 */
	private String order;
	/**
	 * 正确答案（选项序号，从1开始）
	 */
	private String answer;
	/**
	 * 已选答案（选项序号，从1开始）
	 */
	private String selected;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * With items "A;B;C", an answer of "2" points at "B".
	 */
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

}

/*
 * Response body for practice questions: a result code plus the question list.
 */
package com.bririfen.cartech.bean;

import java.util.List;

/**
 * 练习题返回信息
 */
public class QuestionInfo {
	private String resultCode;
	private List<Questions> questions;

	public String getResultCode() {
		return resultCode;
	}

	public List<Questions> getQuestions() {
		return questions;
	}

}

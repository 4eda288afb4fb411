/*
 * Response body of the course list request: a result code and the courses, exposed only through
 * getters.
 */
package com.bririfen.cartech.bean;

import java.util.List;

/**
 * 课程一览返回信息
 */
public class CourseReturn {
	private String resultCode;
	private List<CourseInfo> courseInfo;

	public String getResultCode() {
		return resultCode;
	}

	public List<CourseInfo> getCourseInfo() {
		return courseInfo;
	}

}

/*
 * Course row passed between screens as a Parcelable. The parcel constructor reads the three
 * strings in the same order that writeToParcel writes them.
 */
package com.bririfen.cartech.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程一览的课程
 */
public class CourseInfo implements Parcelable {
	private String courseId;
	private String courseName;
	/**
	 * 是否会员课程（"1"：是）
	 */
	private String isProtectedCourse;

	public CourseInfo() {
		super();
	}

	protected CourseInfo(Parcel in) {
		// This order must match writeToParcel exactly; a new field has to be added at the same
		// position in both methods.
		courseId = in.readString();
		courseName = in.readString();
		isProtectedCourse = in.readString();
	}

	/**
	 * CREATOR lets getParcelableArrayList rebuild instances from the parcel.
	 */
	public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
		@Override
		public CourseInfo createFromParcel(Parcel in) {
			return new CourseInfo(in);
		}

		@Override
		public CourseInfo[] newArray(int size) {
			return new CourseInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(courseId);
		dest.writeString(courseName);
		dest.writeString(isProtectedCourse);
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getIsProtectedCourse() {
		return isProtectedCourse;
	}

}

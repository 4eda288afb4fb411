/*
 * Plain data holder for one training course record: its id, the ids of its engine part type,
 * engine model and training catalog, its name, description, video path, PPT path, play time, and
 * play and like counts. Each field has a getter and a setter. The PPT path and the play time are
 * kept in the fields reserve1 and reserve2, which are reached through getReserve1/setReserve1 and
 * getPlayTime/setPlayTime.
 */
package com.bririfen.cartech.bean;

public class Courses {
	/**
	 * 课程主键
	 */
	private String courseId;
	/**
	 * 课程名称
	 */
	private String courseName;
	/**
	 * 所属发动机部件分类主键
	 */
	private String partType;
	/**
	 * 所属发动机型号主键
	 */
	private String partModel;
	/**
	 * 所属培训目录主键
	 */
	private String catalogId;
	/**
	 * 课件视频文件路径
	 */
	private String videoPath;

	/**
	 * 播放次数
	 */
	private int playTimes;
	/**
	 * 点赞次数
	 */
	private int agreeTimes;
	/**
	 * 课件概述
	 */
	private String courseDesc;
	/**
	 * 课件PPT文件路径
	 */
	private String reserve1;
	/**
	 * 播放时间
	 */
	private String reserve2;

	/**
	 * Leaves every String field null and both counts at 0.
	 */
	public Courses() {
		super();
	}

	/**
	 * @param courseId
	 *            课程主键
	 * @param courseName
	 *            课程名称
	 * @param partType
	 *            所属发动机部件分类主键
	 * @param partModel
	 *            所属发动机型号主键
	 * @param catalogId
	 *            所属培训目录主键
	 * @param videoPath
	 *            课件视频文件路径
	 * @param playTimes
	 *            播放次数
	 * @param agreeTimes
	 *            点赞次数
	 * @param courseDesc
	 *            课件概述
	 * @param pptPath
	 *            课件PPT文件路径
	 * @param playTime
	 *            播放时间
	 */
	public Courses(String courseId, String courseName, String partType, String partModel, String catalogId, String videoPath, int playTimes, int agreeTimes,
			String courseDesc, String pptPath, String playTime) {
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.partType = partType;
		this.partModel = partModel;
		this.catalogId = catalogId;
		this.videoPath = videoPath;
		// Counts are plain ints, so an unset count reads as 0, not null.
		this.playTimes = playTimes;
		this.agreeTimes = agreeTimes;
		this.courseDesc = courseDesc;
		// The pptPath argument is stored in reserve1, so it is read back through getReserve1.
		this.reserve1 = pptPath;
		// The playTime argument is stored in reserve2, which is reached only through getPlayTime
		// and setPlayTime.
		this.reserve2 = playTime;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getPartType() {
		return partType;
	}

	public void setPartType(String partType) {
		this.partType = partType;
	}

	public String getPartModel() {
		return partModel;
	}

	public void setPartModel(String partModel) {
		this.partModel = partModel;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	public int getAgreeTimes() {
		return agreeTimes;
	}

	public void setAgreeTimes(int agreeTimes) {
		this.agreeTimes = agreeTimes;
	}

	public String getCourseDesc() {
		return courseDesc;
	}

	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}

	/**
	 * Returns the value given as pptPath to the full constructor, or whatever setReserve1 stored
	 * last.
	 */
	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	/**
	 * Returns reserve2, the value given as playTime to the full constructor or through
	 * setPlayTime.
	 */
	public String getPlayTime() {
		return reserve2;
	}

	public void setPlayTime(String playTime) {
		this.reserve2 = playTime;
	}

}

/*
 * Declares the server endpoint addresses the app requests, each returned as a complete string with
 * no arguments; WebUrlProvider builds each one by appending a fixed path to a single base address.
 */
package com.bririfen.cartech.provider;

public interface AppWebUrlProvider {
	String getBaseUrl();
	String getRegistUrl();
	String getLoginUrl();
	String getAllSchoolUrl();
	String getAllCoursesUrl();
	String getCourseInfoUrl();
	String getQuestionInfoUrl();
	String getSubAgreeUrl();//提交问题答案
	String getValiCodeUrl();//获取短信验证
	String getFindBackPwd();//找回密码
	String getVideoUrl();//视频地址
	String getloginOut();//退出地址
	String getVersionCheckUrl();
	String getAdListUrl();//广告接口
	String getActiveAccountUrl();//激活账号接口
	String getIndexBannerUrl();//首页轮播图接口
	String getProdcourseUrl();//首页推荐产品课接口
	String getRcmCourseUrl();//首页推荐课程专家推荐接口
	String getClassLibraryUrl();//学习中心课程库
	
}

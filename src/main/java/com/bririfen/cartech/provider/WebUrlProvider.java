/*
 * Builds each server endpoint address by reading the base address from the string resource Url and
 * appending a fixed path. Nothing is cached: each call fetches the resource again through
 * AppInitialize's context, so it always reflects the current resource value. Example: with base B,
 * getLoginUrl returns B/interface/login.
 */
package com.bririfen.cartech.provider;

import com.bririfen.cartech.R;
import com.bririfen.cartech.initialize.AppInitialize;

public class WebUrlProvider implements AppWebUrlProvider{

	@Override
	public String getBaseUrl() {
		// Returns the resource unchanged. Every other method starts from this same string, so a
		// base ending in a slash would give a double slash in each endpoint.
		return AppInitialize.getAppContext().getResources().getString(R.string.Url);
	}
	/**
	 * 用户注册
	 */
	@Override
	public String getRegistUrl() {
		// Paths are appended verbatim, with no encoding or query parameters.
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/regist";
	}
	/**
	 * 获取验证码的URL
	 */
	@Override
	public String getValiCodeUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+"/interface/sendSMSCode";
	}
	@Override
	public String getLoginUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/login";
	}

	@Override
	public String getAllSchoolUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getAllSchool";
	}

	@Override
	public String getAllCoursesUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getAllCourses";
	}

	@Override
	public String getCourseInfoUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getCourseInfo";
	}

	@Override
	public String getQuestionInfoUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getQuestionInfo";
	}

	@Override
	public String getSubAgreeUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/subAgree";
	}

	@Override
	public String getFindBackPwd() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/findBackPwd";
	}

	@Override
	public String getVideoUrl() {
		// Only this path ends in a slash, and it sits under /vedio/ rather than /interface/.
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/vedio/";
	}

	@Override
	public String getloginOut() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/loginOut";
	}

	@Override
	public String getVersionCheckUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/checkVersion";
	}

	@Override
	public String getAdListUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getAdList";
	}

	@Override
	public String getActiveAccountUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/activeAccount";
	}

	@Override
	public String getIndexBannerUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getIndexBanner";
	}

	@Override
	public String getProdcourseUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+"/interface/getProdcourse";
	}
	/**
	 * 专家推荐课程
	 */
	@Override
	public String getRcmCourseUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/getRcmCourse";
	}
	/**
	 * 学习中心课程库
	 */
	@Override
	public String getClassLibraryUrl() {
		return AppInitialize.getAppContext().getResources().getString(R.string.Url)
				+ "/interface/courseStorPage";
	}
}

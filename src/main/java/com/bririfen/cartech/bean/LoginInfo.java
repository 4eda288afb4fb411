/*
 * Login response holding the result code, name, token, school id, email and VIP flag. After
 * construction, only isVip can be changed, through setIsVip.
 */
package com.bririfen.cartech.bean;

/**
 * 登录返回信息
 */
public class LoginInfo {
	private String resultCode;
	/**
	 * 昵称
	 */
	private String name;
	private String token;
	/**
	 * 所属学校主键
	 */
	private String schoolId;
	private String email;
	/**
	 * 是否会员（"1"：会员）
	 */
	private String isVip;

	public LoginInfo() {
		super();
	}

	/**
	 * This constructor leaves resultCode null.
	 */
	public LoginInfo(String name, String token, String schoolId, String email, String isVip) {
		super();
		this.name = name;
		this.token = token;
		this.schoolId = schoolId;
		this.email = email;
		this.isVip = isVip;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

}

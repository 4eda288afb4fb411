/*
 * Shared result codes that server responses are compared against, grouped as success, parameter,
 * system, data, account and SMS outcomes. All values are strings, so callers must compare them
 * with equals rather than ==.
 */
package com.bririfen.cartech.initialize;

/**
 * Abstract, so it holds only constants and is never instantiated; WEB_RTNCODE_USER_NOT_EXIST and
 * WEB_RTNCODE_NO_PHONE carry the same value and match the same response.
 */
public abstract class AppConst {

	// 成功的状态码
	public static final String WEB_RTNCODE_SUCCESS = "0";
	// 参数错误
	public static final String WEB_RTNCODE_PARAM_ERR = "1001002";
	// 参数解析错误
	public static final String WEB_RTNCODE_PARAM_PARSE_ERR = "1001001";
	// 服务器错误
	public static final String WEB_RTNCODE_SYS_ERR = "1001111";
	// 数据无更新
	public static final String WEB_RTNCODE_DATA_NO_UPDATE = "1003003";
	// 密码错误
	public static final String WEB_RTNCODE_PASSWORD_ERR = "1001003";
	// 已点赞
	public static final String WEB_RTNCODE_YET_THUMB_UP = "1001112";
	// 无数据
	public static final String WEB_RTNCODE_NO_DATA = "1001012";

	// 银行卡已绑定
	public static final String WEB_BANK_CARD_BOUND = "1001007";
	// 手机号码重复
	public static final String WEB_RTNCODE_PHONE_NUMBER_REPEAT = "10010013";
	// 手机号码未注册
	public static final String WEB_RTNCODE_USER_NOT_EXIST = "1001004";
	// 旧密码错误
	public static final String WEB_RTNCODE_OLD_PWD_ERROR = "1001009";
	// 有权限查看视频
	public static final String WEB_RTNCODE_RIGHT_VIEW_VIDEO = "1002222";
	// 手机号码不存在
	public static final String WEB_RTNCODE_NO_PHONE = "1001004";
	// token无效
	public static final String WEB_RTNCODE_TOKEN_INVALID = "1001010";
	// 版本信息返回码
	public static final String WEB_RESULT_VERSION_FOR_UPDATES = "1003001";
	//无效的激活码
	public static final String WEB_RTNCODE_INVALID_ACTIVATION_CODE = "1001013";
	//发送短信验证码失败
	public static final String WEB_RTNCODE_SEND_VALICODE_ERROR = "1001011";

}

package com.bririfen.cartech.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	// 服务端时间格式（广告的subTime、lastUpdateTime）
	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 当前时间（yyyyMMddHHmmss）
	 */
	public static String getSystemTimestamp() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault()).format(new Date());
	}

	/**
	 * yyyyMMddHHmmss形式的时间转为毫秒，无法解析时返回0
	 */
	public static long yyyyMMddHHmmss2Long(String time) {
		try {
			return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 消息时间的显示：当天显示HH:mm，否则显示yyyy-MM-dd
	 */
	public static String msgDateDisplayed(long time) {
		if (long2DateStr(time).equals(long2DateStr(getNow()))) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
		}
		return long2DateStr(time);
	}

	/**
	 * 当前时间（毫秒）
	 */
	public static long getNow() {
		return System.currentTimeMillis();
	}

	/**
	 * 毫秒转为日期（yyyy-MM-dd）
	 */
	public static String long2DateStr(long time) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(time));
	}
}

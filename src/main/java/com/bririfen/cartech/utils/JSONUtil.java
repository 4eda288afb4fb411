/*
 * Converts between JSON strings and objects with a new Gson per call, discarding any exception so
 * that callers receive null on failure.
 */
package com.bririfen.cartech.utils;

import com.google.gson.Gson;

public class JSONUtil {
	/**
	 * 工具类不允许实例化
	 */
	private JSONUtil() {}
	
	/**
	 * Json转实体类（普通String和Java实体类之间的转换），失败时返回null
	 */
	public static <T> T json2Obj(String json, Class<T> classofT) {
		Gson gson = new Gson();
		T obj = null;
		try {
			// Gson also returns null for a null input string.
			obj = gson.fromJson(json, classofT);
		} catch (Exception e1) {
		}
		return obj;
	}
	
	/**
	 * 实体类转Json，失败时返回null
	 */
	public static <T> String obj2Json(T obj) {
		Gson gson = new Gson();
		String json = null;
		try {
			json = gson.toJson(obj);
		} catch (Exception e1) {
		}
		return json;
	}

}

/*
 * Static helpers that treat null input in defined ways: emptiness and blank checks, null to empty
 * conversion, null-aware equality, joining with a separator, splitting that keeps trailing empty
 * strings, an 11-digit mobile number pattern check, and turning a version code into a dotted name.
 */
package com.bririfen.cartech.utils;

import java.util.List;

public class StringUtils {
	/**
	 * 判断字符串是否为Null或空串
	 */
	public static boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);
	}

	/**
	 * NULL value解消处理。
	 */
	public static String nvl(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
	
	/**
	 * 判断两个字符串是否相等
	 */
	public static boolean isEquals(String config, String name) {
		return (config == null) ? (name == null) : config.equals(name);
	}

	/**
	 * 设置字符串拼接
	 */
	public static String toString(List<String> list, String split) {
		if (list == null) {
			return null;
		} else if (list.isEmpty()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String item : list) {
				// Each item is prefixed with the separator and then the first separator is
				// deleted, so ["a","b"] with "," gives ",a,b" and then "a,b"; a null item appears
				// as "null".
				sb.append(split).append(item);
			}
			return sb.delete(0, split.length()).toString();
		}
	}
	
	/**
	 * 设置字符串拼接
	 */
	public static String toString(String[] array, String split) {
		if (array == null) {
			return null;
		} else if (array.length == 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String item : array) {
				sb.append(split).append(item);
			}
			return sb.delete(0, split.length()).toString();
		}
	}
	
	/**
	 * 分割字符串，结尾的空串也会保留
	 */
	public static String[] split(String string, String regex) {
		if (string == null) {
			return new String[] {""};
		} else {
			// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
			// the number of separators found.
			int toSplit = string.split(regex, -1).length - 1;
			String[] result = string.split(regex);
			// Plain split drops trailing empty pieces, so they are padded back: "a,b,," gives
			// ["a","b"], toSplit is 3, and the result becomes ["a","b","",""].
			if (result.length != toSplit + 1) {
				String[] fill = new String[toSplit + 1];
				System.arraycopy(result, 0, fill, 0, result.length);
				for (int i = result.length; i < fill.length; i++) {
					fill[i] = "";
				}
				return fill;
			}
			return result;
		}
	}

	 public static boolean isMobileNO(String mobiles) {
		// 第一位为1，第二位为3、4、5、7或8，后面为9位数字，共11位
		String telRegex = "^1[34578][0-9]\\d{8}$";
		// matches must cover the whole string, so any extra characters or a length other than 11
		// fails.
		return mobiles.matches(telRegex);

	}

	 public static boolean isBlank(String str) {
		// A whitespace-only string counts as blank, as does null.
		return str == null ? true : "".equals(str.trim());
	}

	 public static String versionNoToVersionName(String vno){
		 StringBuffer sb = new StringBuffer();
		 if(!isBlank(vno)){
			 char[] cvnos = vno.toCharArray();
			 for(char cv : cvnos){
				 // Every character is followed by a dot, and setLength then removes the final one,
				 // so "123" becomes "1.2.3"; non-digit characters are kept as they are.
				 sb.append(cv).append(".");
			 }
			 sb.setLength(sb.length()-1);
			 return sb.toString();
		 }
		 return "";
	 }
}

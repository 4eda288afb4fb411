package com.bririfen.cartech.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部缓存和外部缓存文件夹）的大小计算与清除
 */
public class DataCleanManager {

	/**
	 * 缓存大小，如"1.5MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/**
	 * 清空缓存文件夹
	 */
	public static void clearAllCache(Context context) {
		clearFolder(context.getCacheDir());
		clearFolder(context.getExternalCacheDir());
	}

	private static void clearFolder(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				FileUtils.deleteFile(child);
			}
		}
	}

	private static long getFolderSize(File file) throws Exception {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static String getFormatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// 保留两位小数，去掉末尾的0
		String text = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return text + units[unit];
	}
}

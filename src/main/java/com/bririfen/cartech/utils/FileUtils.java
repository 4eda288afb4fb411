package com.bririfen.cartech.utils;

import java.io.File;

public class FileUtils {
	/**
	 * 删除文件，文件夹时连同其中内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}

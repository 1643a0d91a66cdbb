/*
 * Tells whether a file exists, treating null as not existing.
 */
package com.brivofen.ncifaren.utils;

import java.io.File;

/**
 * SD卡文件工具
 */
public class SDCardUtils {

	public static boolean fileIsExists(File file) {
		return file != null && file.exists();
	}
}

/*
 * Formats the current moment, using a new SimpleDateFormat on each call and the device's time
 * zone.
 */
package com.brivofen.ncifaren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** 当前时间，格式yyyy-MM-dd HH:mm:ss */
	public static String getCurrLongDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}

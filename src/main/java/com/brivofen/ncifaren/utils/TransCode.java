/*
 * String codes that tag request types: the home page, querying notices, adding, deleting and
 * querying sign-in records, and fetching a date.
 */
package com.brivofen.ncifaren.utils;

public class TransCode {
	/*
	 * HOME_TypeId 主页面
	 */
	public static final String CODETYPE = "1001";

	/*
	 * 查询通知
	 */
	public static final String CODETYPE_QUERY_NOTICE = "1010";
	/*
	 * 向后台提交用户签到信息
	 */
	public static final String CODETYPE_QD_ADD = "1026";
	/*
	 * 向后台删除用户签到信息
	 */
	public static final String CODETYPE_QD_DELETE = "1027";
	/*
	 * 向后台查询用户签到信息
	 */
	public static final String CODETYPE_QD_SELECT = "1025";
	// 获取日期接口

	public static final String CODETYPE_GET_DATE = "1048";

}

/*
 * String helpers that treat null and "" alike: comparison, lenient number parsing with fallback
 * values, decimal formatting, timestamp-suffixed identifiers, byte-weighted truncation with dots,
 * and checks against space-separated character lists from SystemConfig. formattingDoubleString
 * chains parseDouble into double2String, and most methods route empty checks through
 * isNullOrEmpty.
 */
package com.brivofen.ncifaren.utils;

import com.brivofen.ncifaren.config.SystemConfig;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	public static boolean isNullOrEmpty(String in_string) {
		return ((in_string == null) || (("").equals(in_string)));
	}

	/**
	 * 比较两个字符串，null按空字符串处理
	 * <p>
	 * 用法：
	 * <p>
	 * compareTo("D","A") 返回3
	 * <p>
	 * compareTo("B","D") 返回-2
	 * <p>
	 * compareTo("A","A") 返回0
	 * <p>
	 * 
	 * @param string1 要参与比较的字符串1
	 * @param string2 要参与比较的字符串2
	 * @return 两个字符串的比较结果
	 */
	public static int compareTo(String string1, String string2) {
		string1 = string1 == null ? "" : string1;
		string2 = string2 == null ? "" : string2;

		return string1.compareTo(string2);
	}

	/**
	 * 判断传入的字符串1和字符串2是否相等，相等则返回true,不相等返回false
	 * 
	 * @param in_string1 字符串1
	 * @param in_string2 字符串2
	 * @return in_string1.equals(in_string2);
	 */
	public static boolean equals(String in_string1, String in_string2) {
		// Null and "" count as equal here, so equals(null, "") is true, while a non-empty first
		// string falls to String.equals.
		if (isNullOrEmpty(in_string1))
			return isNullOrEmpty(in_string2);
		else
			return in_string1.equals(in_string2);
	}

	/**
	 * 用用户编号加上当前时间（精确到毫秒）得到一个编号
	 * 
	 * @return String
	 */
	public static String getUUID(String sUserId) {
		Date currentTime = new Date();
		// The 17-digit millisecond timestamp is appended directly after the user id with no
		// separator.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String dateString = formatter.format(currentTime);
		return sUserId + dateString;
	}

	/**
	 * 将double的数字按照指定的精度来输出
	 * 
	 * @param inputDouble double型需要格式化的数字
	 * @param fNumber     int型小数点后显示的位数
	 * @return String型格式化后的数字的字符串
	 */
	public static String double2String(double inputDouble, int fNumber) {
		// A negative digit count is clamped to zero, giving the integer-only pattern "#0".
		if (fNumber < 0) {
			fNumber = 0;
		}
		String fPattern = "";
		switch (fNumber) {
			case 0:
				fPattern = "#0";
				break;
			default:
				// The '#' digits drop trailing zeros: with fNumber 2 the pattern is "#0.##", so
				// 3.14159 gives "3.14" and 2.5 gives "2.5".
				fPattern = "#0.";
				StringBuffer fStringBuffer = new StringBuffer(fPattern);
				for (int i = 0; i < fNumber; i++) {
					fStringBuffer.append('#');
				}
				fPattern = fStringBuffer.toString();
		}

		DecimalFormat fDecimalFormat = new DecimalFormat();
		fDecimalFormat.applyPattern(fPattern);

		String rString = fDecimalFormat.format(inputDouble);
		return rString;
	}

	/**
	 * 将数字字符串转成int类型数字，字符串为空则返回0
	 */
	public static int parseInt(String intStr) {

		// Only null or "" map to 0; any other non-numeric text lets Integer.parseInt throw
		// NumberFormatException to the caller.
		return (intStr != null) && !("").equals(intStr) ? Integer.parseInt(intStr)
				: 0;
	}

	/**
	 * 将数字字符串转成double类型数字
	 * 
	 * @param doubleStr 被转换的字符串，为空时返回0
	 * @param dv        转换失败时返回的double数字
	 * @return 得到的数字
	 */
	public static double parseDouble(String doubleStr, double dv) {
		double returnValue = dv;
		// Empty input yields 0, not dv; dv is returned only when parsing fails.
		if (isNullOrEmpty(doubleStr))
			returnValue = 0;
		else
			try {
				returnValue = Double.parseDouble(doubleStr);
			} catch (Exception exception) {

			}

		return returnValue;
	}

	/**
	 * 将字符串转成int型返回
	 * 
	 * @param intStr 被转换的字符串
	 * @param dv     字符串为空或转换失败时返回的数字
	 * @return 得到的数字
	 */
	public static int parseInt(String intStr, int dv) {
		int returnValue = dv;
		// Unlike parseDouble(String, double), both empty input and parse failure yield dv here.
		if (isNullOrEmpty(intStr))
			returnValue = dv;
		else
			try {
				returnValue = Integer.parseInt(intStr);
			} catch (Exception exception) {

			}
		return returnValue;
	}

	/* 将double字符串转换成double型数字,字符串为空则返回0 */
	public static double parseDouble(String dS) {
		double dV = 0;
		if (!isNullOrEmpty(dS))
			try {
				dV = Double.parseDouble(dS);
			} catch (Exception e) {
				// Failures are printed and swallowed, leaving the 0 default.
				e.printStackTrace();
			}

		return dV;

	}

	/**
	 * 将字符串转换成double型数字然后格式化该数字 返回String 型的格式化数字
	 * 
	 * @param d  String型字符串
	 * @param f  int 型小数点后显示的位数
	 * @param dv double型默认值 当传入的字符串无法转换时使用默认值
	 * @return 格式化后的数字的字符串
	 */
	public static String formattingDoubleString(String d, int f, double dv) {
		// Unparseable text formats dv, but empty text formats 0 because of parseDouble's empty
		// rule.
		return double2String(parseDouble(d, dv), f);
	}

	/**
	 * 按字节截取字符串
	 * 
	 * @return 中文占三个字节
	 * @param strSource 要截取的字符串
	 * @param lenth     需要显示的长度（不包括 ...）
	 * 
	 * 
	 */
	public static String getSubString(String strSource, int lenth) {
		String strRetrun = "";
		// 是否存在
		if (!isNullOrEmpty(strSource)) {
			int curLenth = 0;
			int strLength = 0;
			// Each character matching this range counts as 3 toward lenth, every other character
			// as 1.
			String ePattern = "[Α-￥]";
			// Cut-off positions are filled with dots taken from this string, as many as the weight
			// they replace.
			String strPatch = "...............";
			strLength = strSource.length();
			for (int i = 0; i < strLength; i++) {
				int sLength = 1;
				String strTemp = strSource.substring(i, i + 1);
				if (strTemp.matches(ePattern)) {
					sLength = 3;
				}
				curLenth += sLength;
				// When the count lands exactly on lenth, the last character is kept only if it
				// ends the source; otherwise dots replace it.
				if (curLenth == lenth) {
					if ((i + 1) >= strLength) {
						strRetrun += strTemp;
						break;
					} else {
						strRetrun += strPatch.substring(0, sLength);
						break;
					}
				} else if (curLenth > lenth) {
					// An overshooting wide character is replaced by just enough dots to reach
					// lenth.
					strRetrun += strPatch.substring(0,
							sLength - (curLenth - lenth));
					break;
				} else if (curLenth + 1 == lenth) {
					if ((i + 2) < strLength) {
						strRetrun += strPatch.substring(
								0,
								sLength + lenth - curLenth);
						break;
					} else {
						strRetrun += strTemp;
						continue;
					}
				}
				strRetrun += strTemp;
			}

		} else {
			// Null or "" is returned unchanged.
			strRetrun = strSource;
		}
		return strRetrun;
	}

	/**
	 * 判断是否含有特殊字符（以空格分隔的SystemConfig.SYSTEM_SPECIAL_CHAR）
	 */
	public static boolean checkSpecialchar(String str) {
		boolean rs = false;
		if (!isNullOrEmpty(str)) {
			String specialChar = SystemConfig.SYSTEM_SPECIAL_CHAR;
			if (!isNullOrEmpty(specialChar)) {
				// Each space-separated token is a substring to look for; the first match returns
				// true.
				String[] specialChar_list = specialChar.split(" ");
				for (int i = 0; i < specialChar_list.length; i++) {
					if (str.indexOf(specialChar_list[i]) >= 0) {
						return true;
					}
				}
			}

		}
		return rs;
	}

	/**
	 * 判断密码是否含有特殊字符（以空格分隔的SystemConfig.System_SpecialChar_pwd）
	 */
	public static boolean checkSpecialchar_pwd(String str) {
		boolean rs = false;
		if (!isNullOrEmpty(str)) {
			// The password list is split without an empty check.
			String specialChar = SystemConfig.System_SpecialChar_pwd;
			String[] specialChar_list = specialChar.split(" ");
			for (int i = 0; i < specialChar_list.length; i++) {
				if (str.indexOf(specialChar_list[i]) >= 0) {
					return true;
				}
			}
		}
		return rs;
	}

}

/*
 * Holds app-wide settings. These include service paths meant to follow one of the base host URLs,
 * storage folders for downloads, character sets used in form validation, and the names and paths
 * of local database and resource files. Most values are constants, but several fields are plain
 * mutable statics, such as isDebug and System_project_flag, which any code can change at runtime.
 */
package com.brivofen.ncifaren.config;

import android.os.Environment;

public class SystemConfig {
	public static final boolean ISUPDATESOFT =true;
	
	//登陆注册接口
	public static final String FR_SIGN_URL = "NCICRM/ws/registerService";
	public static final String FR_LOGIN_URL = "NCICRM/ws/loginService";
	public static final String FR_NOTICE_URL = "NCICRM/ws/callService";
	/**
	 * Ends with "?" so query parameters can be appended directly.
	 */
	public static final String FR_FILE_DOWNLOAD = "NCICRM/ws/downloadFile_Android?";
	public static final String FR_TEST_IN_IP = "http://192.168.169.18:8080/";//内网 测试环境
	public static final String FR_PUBLIC_IP = "http://203.0.113.10:8080/";//正式环境
	public static final String FR_TEST_OUT_IP ="http://203.0.113.20:8080/";

	public static  boolean isDebug = false;

	public static  int System_project_flag=0;

	public static final String SP_FIRST_PREF ="first_pref";
	public static final String SP_USER ="user";

	//下载文件地址
	public static final String DOWNLOAD_FILE_URI = Environment.getExternalStorageDirectory().getPath() + "//" + "FAREN/";
	public static final String DOWNLOAD_APK_URI = Environment.getExternalStorageDirectory().getPath() + "//" + "FAREN/"+"apk/";


	public static final String SYSTEM_PLATFORM="2";
	
	//密码的特殊字符
	public static String System_SpecialChar_pwd="' -- ;";
	//常用表单验证中的不需要的特殊字符
	public static String SYSTEM_SPECIAL_CHAR="%"+" "+"<"+" "+">"+" "+"&"+" "+"?"+" "+"|"+" "+"&"+" "+";"+" "+"$"+" "+"%%"+" "+"@"+" "+"'"+" "+"\""+" "+"\\'"+" "+"\\\""+" "+"<>"+" "+"()"+" "+"+"+" "+"\\";
	
	//数据库密码
	public static String System_dataBaseEncrypt = "19d1ae73d4114563f8bf991ef6916d2cadc0d6c5629300e76f3cdcbe89745f8b37dd4824c1a64de3c636c1cf391432de";
	

	//数据库的默认路径
	
		/*临时数据库位置*/
		public static String System_tempDataBasePath = "resource/fonts/";
		public static String System_tempDataBase     = "nsimyuan.ttf";
		
		/*加密数据库位置*/
		public static String System_dataBasePath = "calendar/";
		public static String System_dataBase     = "ncigy.db";
		public static final int IDBVERSION=5;
		
		//数据库的保存路径
		public static String getDBPath(){
			// The two parts are joined with no separator, so System_dataBasePath must end with "/"
			// to give "calendar/ncigy.db".
			return System_dataBasePath+System_dataBase;
		}
		
		/*本地的音乐文件地址*/
		 public static String System_music       = "alarm.mp3";
		
		//软件更新下载后的文件夹位置
		public static String System_softPath = "soft/";
		
		public static String System_filePath = "file/";
		

		
}

/*
 * Mutable bean with a user's name, password, start date, code type and flag. All are strings that
 * stay null until set, and no setter checks or changes its value.
 */
package com.brivofen.ncifaren.entity;

/**
 * 登录用户
 */
public class UserBean {
	private String userName;
	private String passWord;
	private String startDate;
	private String codeType;
	private String flag;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}

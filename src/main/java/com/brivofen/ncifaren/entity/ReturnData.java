/*
 * Mutable bean for a login response: the server's result code and message, a data payload, code
 * type, session id and version number, the nwdz and wwdz strings, and an int localResCode. Each
 * field stays null or 0 until set, and no setter checks or changes its value.
 */
package com.brivofen.ncifaren.entity;

/**
 * 登录接口返回数据
 */
public class ReturnData {
	private String resCode;
	private String resMsg;
	private String data;
	private String codeType;
	private String sessionId;
	private String versionNumber;
	private String nwdz;
	private String wwdz;
	/**
	 * An int, unlike resCode, and 0 when never set.
	 */
	private int localResCode;

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getNwdz() {
		return nwdz;
	}

	public void setNwdz(String nwdz) {
		this.nwdz = nwdz;
	}

	public String getWwdz() {
		return wwdz;
	}

	public void setWwdz(String wwdz) {
		this.wwdz = wwdz;
	}

	public int getLocalResCode() {
		return localResCode;
	}

	public void setLocalResCode(int localResCode) {
		this.localResCode = localResCode;
	}
}

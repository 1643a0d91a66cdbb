/*
 * Immutable result with a code, a message and untyped data; callers cast data to the type they
 * expect.
 */
package com.brivofen.ncifaren.entity;

/**
 * 接口返回结果
 */
public class ReturnResult {
	private String resCode;
	private String resMsg;
	private Object data;

	public ReturnResult(String resCode, String resMsg, Object data) {
		this.resCode = resCode;
		this.resMsg = resMsg;
		this.data = data;
	}

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	public Object getData() {
		return data;
	}
}

/*
 * Server address kinds, each with a numeric code and a display name: public external, test
 * internal and test external.
 */
package com.brivofen.ncifaren.entity;

/**
 * 服务器地址类型
 */
public enum LinkType {
	PUBLIC_WW(0, "正式外网"), TEST_NW(1, "测试内网"), TEST_WW(2, "测试外网");

	private final int code;
	private final String name;

	LinkType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}

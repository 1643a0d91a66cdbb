/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16 digest bytes as 32 lowercase hex
 * digits.
 */
package com.brivofen.ncifaren.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Digest {

	/** UTF-8字节的MD5，十六进制小写 */
	public static String md5Digest(String src) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff makes the byte unsigned, so -1 prints as ff and every byte gives
			// two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

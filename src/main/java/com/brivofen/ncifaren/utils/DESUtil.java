/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding under a fixed key,
 * carrying the ciphertext as Base64 without line breaks. encode and decode are inverses, and each
 * call builds its own Cipher.
 */
package com.brivofen.ncifaren.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为不换行的Base64文本
 */
public class DESUtil {
	private static final String KEY = "nciFaR18";

	public static String encode(String data) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decode(String data) throws Exception {
		// Input that is not valid Base64, or was not made by encode, makes this throw.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}
}

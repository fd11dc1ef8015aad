/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, using the first 16
 * bytes of the SHA-256 digest of the key string as the key. encrypt draws a fresh random 16-byte
 * IV on every call and returns Base64, with no line breaks, of the IV followed by the ciphertext.
 * decrypt splits that layout apart again, so both calls must get the same key string.
 */
package com.lb.cycs360.auto.app.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密: 密钥取所给字符串的 SHA-256 前 16 字节, 密文为 Base64(IV + 密文)
 */
public class AESUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String key, String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		// Example: a 3-byte plaintext pads to one 16-byte block, so out is 32 bytes and the Base64
		// text is 44 characters.
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Bytes 0 to 15 are taken as the IV and only the rest is deciphered, so the decoded input
		// must hold at least those 16 bytes.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}

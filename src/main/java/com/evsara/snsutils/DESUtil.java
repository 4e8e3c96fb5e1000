package com.evsara.snsutils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES with PKCS5 padding. Each method gives null when the key, iv or data is not usable. */
public class DESUtil {

	/** DES in CBC mode; the first 8 bytes of key and iv are used. */
	public static byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) {
		return cbc(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) {
		return cbc(Cipher.DECRYPT_MODE, data, key, iv);
	}

	/** Triple DES (DESede, ECB mode) with a 24-byte key. */
	public static byte[] DEC3decrypt(byte[] data, byte[] key) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// DESedeKeySpec throws for a key shorter than 24 bytes. Like every other exception
			// here, that ends in null.
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESedeKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] cbc(int mode, byte[] data, byte[] key, byte[] iv) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DESKeySpec takes the first 8 key bytes and throws for fewer. IvParameterSpec(iv, 0,
			// 8) throws for an iv under 8 bytes.
			cipher.init(mode, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(iv, 0, 8));
			// On decryption, data whose length is not a multiple of 8, or whose padding is wrong,
			// also gives null.
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

package com.garmenia.jinmuzhi.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding with the first 8 bytes (UTF-8) of the key; the result is Base64 (NO_WRAP).
 */
public class DES {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(encryptKey.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(encryptString.getBytes("UTF-8")),
				Base64.NO_WRAP);
	}
}

/*
 * Encrypts bytes to Base64 text, and decrypts Base64 text back to a UTF-8 string. Both go through
 * run, which builds and initialises a new AES/CBC/PKCS5Padding Cipher on each call with the key
 * and IV below.
 */
package com.dratanor.foodchain.manager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the server protocol: AES/CBC/PKCS5Padding with the app's key and IV, the cipher
 * text carried as one line of standard Base64. A Cipher is made per call, so one instance is safe
 * on many threads.
 */
public class AES {
	private static final byte[] KEY = "FoodChainKey2014".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "FoodChainIV_2014".getBytes(StandardCharsets.US_ASCII);
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public String encrypt(byte[] plain) {
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plain));
	}

	/**
	 * Throws IllegalArgumentException or IllegalStateException for text that is not Base64 of
	 * cipher text made with this key.
	 */
	public String decrypt(String encoded) {
		// trim removes surrounding whitespace, such as a trailing newline, which the basic Base64
		// decoder would reject.
		return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encoded.trim())), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(input);
		} catch (java.security.GeneralSecurityException e) {
			// Checked crypto failures, such as a padding error on bad input, are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}

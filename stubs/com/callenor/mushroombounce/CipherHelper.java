package com.callenor.mushroombounce;

/**
 * STAND-IN, not the game's cipher. The real algorithm and key belong to the product and are not
 * part of this project. This class passes bytes through unchanged: encrypt returns the text's
 * bytes and both decrypts return their input. So the project's own saved data round-trips and
 * plain placeholder assets load, while data written under the real key stays unreadable.
 */
final class CipherHelper {
	public final byte[] encrypt(String text) {
		return text.getBytes();
	}

	public final byte[] decrypt(byte[] data) {
		return data;
	}

	public final byte[] decryptWithKey(byte[] data) {
		return data;
	}
}

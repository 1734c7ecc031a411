/*
 * Encodes a non-negative long as letters, one per decimal digit starting from the least
 * significant one, and decodes that text back. For each digit, the current key letter's offset
 * from 'a' is added to the digit modulo 26, and the letter's case is chosen at random. The key is
 * reused cyclically. With key "b", digit 7 gives 1 + 7 = 8, which is 'i'.
 */
package Utilities;

public class Cipher {
	public static final String encrypt(long value, String key) {
		char c;
		String r = "";
		int i = 0;
		int j;
		key = key.toLowerCase();
		// A value of 0 skips the loop and yields the empty string.
		for (; value != 0; value /= 10) {
			j = (int) (value % 10);
			c = (char) ((key.charAt(i) - 'a' + j) % 26 + 'a');
			r += (Math.random() > .5) ? c : Character.toUpperCase(c);
			if (++i >= key.length()) {
				i = 0;
			}
		}
		return r;
	}

	public static final long decrypt(String value, String key) {
		long r = 0;
		int i = value.length() - 1;
		int j;
		key = key.toLowerCase();
		value = value.toLowerCase();
		// Walking from the last letter to the first rebuilds the digits most-significant first.
		// When the letter precedes the key letter, the formula equals value minus key plus 26,
		// which undoes the modulo.
		for (; i >= 0; --i) {
			j = value.charAt(i) - key.charAt(i % key.length());
			if (j < 0) {
				j = 'z' - key.charAt(i % key.length()) + (value.charAt(i) - 'a') + 1;
			}
			r = 10 * r + j;
		}
		return r;
	}
}

/*
 * Encodes a name:password string as standard Base64 of its bytes in the platform's default
 * charset, for an HTTP Basic Authorization header.
 */
package cyvovik.web;

import java.util.Base64;

/**
 * <b>FOR INTERNAL USE ONLY</b>
 * Provides Base64 encoding of the "name:password" string of an HTTP Basic
 * Authorization header.
 */
class Base64Encoder {
	/**
	 * Returns the standard Base64 encoding of the string's bytes.
	 */
	public static String encodeUserPass(String userPass) {
		return Base64.getEncoder().encodeToString(userPass.getBytes());
	}
}

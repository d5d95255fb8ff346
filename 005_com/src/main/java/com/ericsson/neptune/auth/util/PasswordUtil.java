package com.ericsson.neptune.auth.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * One-way form of user passwords as stored in CMS_USER.PASSWORD: the hex SHA-256 digest of the UTF-8
 * password. Logins compare these forms ignoring case.
 */
public final class PasswordUtil {

	private static final String ALGORITHM = "SHA-256";

	private PasswordUtil() {
	}

	public static String encryptPassword(String password) throws NoSuchAlgorithmException {
		if (password == null) {
			throw new IllegalArgumentException("password cannot be null");
		}
		MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
		return Hex.encodeHexString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
	}
}

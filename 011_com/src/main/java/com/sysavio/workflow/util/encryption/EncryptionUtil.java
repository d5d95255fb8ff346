package com.sysavio.workflow.util.encryption;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.log4j.Logger;

/**
 * Password based encryption of files: the licence generator encrypts a plain licence file with
 * it, and the licence reader reads the encrypted file back through a decrypting stream.
 */
public class EncryptionUtil {

	private static final Logger logger = Logger.getLogger(EncryptionUtil.class);

	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { (byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07,
			(byte) 0xe2, (byte) 0x44, (byte) 0x1d, (byte) 0xb8 };
	private static final int ITERATIONS = 20;

	private Cipher getCipher(String password, int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey key = factory.generateSecret(new PBEKeySpec(password.toCharArray()));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}

	/**
	 * Encrypts the file at inFilePath into outFilePath.
	 */
	public void encryptToFile(String password, String inFilePath, String outFilePath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inFilePath);
			out = new CipherOutputStream(new FileOutputStream(outFilePath), getCipher(password, Cipher.ENCRYPT_MODE));
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not encrypt " + inFilePath + " to " + outFilePath, e);
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * @return a stream giving the decrypted content of the encrypted file at filePath.
	 */
	public InputStream getEncryptedInputStream(String password, String filePath) {
		try {
			return new CipherInputStream(new FileInputStream(filePath), getCipher(password, Cipher.DECRYPT_MODE));
		} catch (Exception e) {
			throw new IllegalStateException("Could not open encrypted file " + filePath, e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				logger.warn("Could not close stream", e);
			}
		}
	}
}

package com.ericsson.cms.prepack.license.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class FingerprintUtil {
	public static UUID getPrint(File file) {
		UUID result = null;
		long crc1 = -1;
		long crc2 = -1;
		long crc3 = -1;
		long crc4 = -1;
		long xor = -1;
		long rot = -1;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String str = null;
			int ln = 0;
			while ((str = br.readLine()) != null) {
				// Lines are counted from 1; unlisted lines are ignored, and a value whose line is
				// absent keeps its -1 default.
				switch (++ln) {
				case 3:
					crc3 = Long.parseLong(str);
					break;
				case 4:
					xor = Long.parseLong(str);
					break;
				case 6:
					crc1 = Long.parseLong(str);
					break;
				case 10:
					crc2 = Long.parseLong(str);
					break;
				case 13:
					crc4 = Long.parseLong(str);
					break;
				case 15:
					// Taken mod 32 so the rotation stays within a 32-bit word.
					rot = Long.parseLong(str) % 32;
					break;
				}
			}
			// Parts are joined in the order crc4, crc3, crc2, crc1, each padded to at least eight
			// hex digits.
			String uid = String.format("%08X", FingerprintUtil.rotl(crc4, rot) ^ xor);
			uid += String.format("%08X", FingerprintUtil.rotl(crc3, rot) ^ xor);
			uid += String.format("%08X", FingerprintUtil.rotl(crc2, rot) ^ xor);
			uid += String.format("%08X", FingerprintUtil.rotl(crc1, rot) ^ xor);
			result = UUID.fromString(FingerprintUtil.formatUUID(uid));
		} catch (Exception e) {
			// Any read, parse or format failure is printed and null is returned.
			e.printStackTrace(System.err);
		} finally {
			try {
				br.close();
			} catch (Exception e) {
				// Swallow
			}
		}
		return result;
	}

	private static long rotl(long v, long rot) {
		// Rotates the low 32 bits; for example v=0x80000001 with rot=1 gives 0x100000003, masked
		// to 0x00000003.
		return ((v << (int) rot) | (v >> (int) (32 - rot))) & Long.parseLong("ffffffff", 16);
	}

	private static String formatUUID(String uid) {
		// A 32-character hex string becomes 8-4-4-4-12 groups, the form UUID.fromString expects.
		return  uid.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
	}
}

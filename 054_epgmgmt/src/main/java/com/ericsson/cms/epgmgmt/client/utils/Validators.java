/*
 * Checks user-entered host addresses, file names, e-mail addresses and small numbers against
 * precompiled GWT regular expressions. validateHostAddress, validateFileName, validateEmail and
 * validateThreeNumber reject null or blank input before matching.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.google.gwt.regexp.shared.RegExp;

public class Validators {
  /**
   * Dot-separated labels of 1 to 63 letters, digits or hyphens, none starting or ending with a
   * hyphen.
   */
  private static RegExp hostNameReg = RegExp
      .compile("^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?)*$");

  private static RegExp ipAddressReg = RegExp
      .compile("^(25[0-4]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[1-9])(\\.(25[0-4]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])){3}$");

  private static RegExp likeIpAddress = RegExp.compile("^\\d+(\\.\\d+){3}$");

  private static RegExp fileNameReg = RegExp.compile("\\s|&");

  private static RegExp emailReg = RegExp.compile("^([\\w-\\.])+@([\\w-]+\\.)+[\\w-]+$");

  private static final RegExp THREE_DIGITS_REG_EXP = RegExp.compile("^[1-9](\\d){0,2}$");

  public static boolean validateHostAddress(String address) {

    if (address == null || address.trim().isEmpty()) {
      return false;
    }

    if (likeIpAddress.test(address.trim())) {
      return validateIpAdress(address.trim());
    } else {
      return validateHostName(address.trim());
    }
  }

  public static boolean validateHostName(String address) {
    return hostNameReg.test(address);
  }

  public static boolean validateIpAdress(String address) {
    return ipAddressReg.test(address);
  }

  /**
   * validate file name
   * 
   * @param fileName
   * @return
   */
  public static boolean validateFileName(String fileName) {
    // Trimmed before testing, so leading or trailing spaces pass but any inner whitespace or '&'
    // fails.
    if (fileName == null || fileName.trim().isEmpty()) {
      return false;
    } else {
      return !fileNameReg.test(fileName.trim());// can't contain whitespace and &
    }
  }

  public static boolean validateEmail(String email) {

    if (email == null || email.trim().isEmpty()) {
      return false;
    }

    return emailReg.test(email.trim());
  }

  /**
   * Accepts 1 to 999 without leading zeros; the regex sees the untrimmed string, so " 12" fails.
   */
  public static boolean validateThreeNumber(String str) {
    if (str == null || str.trim().isEmpty()) {
      return false;
    }

    return THREE_DIGITS_REG_EXP.test(str);
  }

}

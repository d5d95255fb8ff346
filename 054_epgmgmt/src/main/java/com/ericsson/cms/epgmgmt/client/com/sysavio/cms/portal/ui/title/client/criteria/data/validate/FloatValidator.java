/*
 * Checks that float input is an optional leading sign, digits and at most one decimal point within
 * a length cap, and gives the tooltip for such fields. normalize returns the input unchanged.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;

public class FloatValidator implements IRulesValidator {

  private TitleConstantsWrapper myConstants = new TitleConstantsWrapper();

  public String normalize(String in) {
    return in;
  }

  /**
   * false if we find an invalid char, a second '.', too many characters or
   * no digit at all; an empty string is valid
   */
  public boolean validate( String in ) {
    // A null input throws NullPointerException here.
    char[] c = in.toCharArray();
    boolean foundDec = false;
    boolean foundDigit = false;
    int i = 0;
    // This is the highest index allowed, and a leading sign or the decimal point each raises it by
    // one. So "1234567" passes with last index 6, while "12345678" fails at index 7.
    int end = 6;
    if( c.length == 0 ){
      return true;
    }
    if( c[i] == '+' || c[i] == '-' ){
      end++;
      i++;
    }

    while( i < c.length ){
      if( c[i] == '.' ){
        if( foundDec ){
          return false;
        }
        end++;
        foundDec = true;
      }else{
        if( (c[i] < '0') || (c[i] > '9') ){
          return false;
        }
        foundDigit = true;
      }
      if( i > end ){
        return false;
      }

      i++;
    }
    // A lone sign or "." has no digit, so it fails.
    return foundDigit;
  }

  public String getToolTip() {
    return myConstants.validFloatTitle();
  }

}

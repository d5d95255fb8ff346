/*
 * Writes a message to the browser console through JSNI, doing nothing when console.log or its
 * apply function is missing.
 */
package com.ericsson.cms.epgmgmt.client.utils;

public class GwtConsole {

  public static native void log(String s) /*-{
                                          if (console && console.log && console.log.apply) {
                                          console.log(s);
                                          }
                                          }-*/;
}

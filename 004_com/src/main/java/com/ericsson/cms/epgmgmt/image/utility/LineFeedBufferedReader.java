/*
 * Replaces readLine so each returned line keeps its trailing line feed, splitting only on '\n'
 * with any '\r' left in the text, and returns null only at end of input with nothing read.
 */
package com.ericsson.cms.epgmgmt.image.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class LineFeedBufferedReader extends BufferedReader {
	private static int LINE_LENGTH = 512;
	private StringBuilder sb = new StringBuilder(LINE_LENGTH);
	private static final char LF = '\n';

	public LineFeedBufferedReader(Reader in, int sz) {
		super(in, sz);
	}

	public String readLine() throws IOException {
		sb.setLength(0);
		String line;
		synchronized (lock) {
			int intch;
			while((intch = read()) != -1){
				sb.append((char)intch);
				if((char)intch == LF){
					return sb.toString();
				}
			}

			line = sb.toString();
			if(line.length() == 0){
				return null;
			}else {
				return line;
			}
		}
	}
}

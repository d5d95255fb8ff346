/*
 * Presents a reader's lines as a byte stream holding only the lines a LineHandler keeps, each
 * re-encoded in the given charset. Lines are pulled one at a time as bytes are requested. Blank
 * lines are skipped, and other lines are split on '|' and passed to the handler. Each kept line's
 * bytes are served in full before the next line is fetched.
 */
package com.ericsson.cms.epgmgmt.image.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineInputStream extends InputStream {
	private static Logger logger = LoggerFactory.getLogger(LineInputStream.class);
	private static final String FIELD_SPLITOR = "\\|";
	private int currStrByteIndex;
	private int currStrBytCnt;
	private byte[] currStrBytes;
	private int lineCount;
	private BufferedReader bf;
	private LineHandler lineHandler;
	private Charset charset;

	public LineInputStream(BufferedReader bf, Charset charset, LineHandler lineHandler) throws IOException {
		this.bf = bf;
		this.charset = charset;
		this.lineHandler = lineHandler;
		// Loads the first kept line at once, so reading and handler side effects begin during
		// construction.
		initNextStr();
	}

	public int read() throws IOException {
		if (currStrByteIndex < currStrBytCnt) {
			// Masking with 0xFF keeps bytes 0x80 to 0xFF positive so they are not taken for end of
			// stream.
			return currStrBytes[currStrByteIndex++] & 0xFF;
		} else if (initNextStr())
			return read();
		else
			return -1;
	}

	private String getNextAvalidLine() throws IOException {
		String line;
		while (null != (line = bf.readLine())) {
			// Counts every line read, blank and rejected ones included, for the log message at end
			// of input.
			lineCount++;
			if (StringUtils.isBlank(line)) {
				continue;
			}
			String[] values = line.split(FIELD_SPLITOR);
			String resultLine = lineHandler.process(line, values);
			if (resultLine != null) {
				return resultLine;
			}
		}
		return null;
	}

	private boolean initNextStr() throws IOException {
		String line = getNextAvalidLine();
		if (line == null) {
			logger.info("process " + lineCount + " lines");
			return false;
		}
		currStrBytes = line.getBytes(charset);
		currStrBytCnt = currStrBytes.length;
		currStrByteIndex = 0;
		return true;
	}

	@Override
	public void close() throws IOException {
		bf.close();
	}

}

package com.sysavio.watchpoint.pmm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TableConfigHelper {

	private static final String PACKAGE_NAME = "com/sysavio/watchpoint/pmm/util/";
	private static final String TMP_TABLE_CONFIG_FILE = "pmm-table-config.xml";
	private static final String TABLE_CONFIG_FILE = "table-config.xml";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PMM_CONFIG_DIR = "pmm";

	static {
		//on startup, clean up an old temp file if it exists
		File file = getTempFile();
		// Removing a copy left from an earlier run means the first call after class load copies
		// the current jar resource again. The delete result is ignored.
		if(file.exists()) {
			file.delete();
		}
	}

	private static File getTempFile() {
		File file = new File(System.getProperty("java.io.tmpdir") + File.separator + TMP_TABLE_CONFIG_FILE);
		return file;
	}

	/**
	 * 
	 * @return the table config xml file.  The xml file is looked up in the following
	 * 	order:
	 * 		1) in the product conf directory
	 * 		2) in the temp directory if it was copied there from the jar during runtime
	 * 		3) otherwise it is copied from the jar to the temp directory
	 */
	public static synchronized File getTableConfigFile() {
		// If the property is unset, the path begins with "null", which normally does not exist, so
		// lookup falls through to the temp file.
		String dir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";
		String filename = dir + File.separator + PMM_CONFIG_DIR + File.separator + TABLE_CONFIG_FILE;
		File file = new File(filename);
		if(file.exists()) {
			return file;
		}

		file = getTempFile();
		if(file.exists()) {
			return file;
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = TableConfigHelper.class.getClassLoader().getResourceAsStream(PACKAGE_NAME + TABLE_CONFIG_FILE);
			fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int read = 0;
			// read returns -1 at end of stream, which ends the loop.
			while((read=is.read(buf)) > 0) {
				fos.write(buf, 0, read);
			}

			return file;
		} catch (IOException e) {
			// IO failures are rethrown unchecked, so callers need no throws clause.
			if(fos != null) {
				try {
					fos.close();
				} catch(IOException e2) {}
			}
			file.delete();
			throw new RuntimeException(e);
		} finally {
			// Close errors are swallowed so they cannot replace the returned file or the exception
			// already thrown.
			if(is != null) {
				try {
					is.close();
				} catch(IOException e) {}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch(IOException e){}
			}
		}
	}

}

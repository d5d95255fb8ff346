/*
 * Helpers for sorting files and for moving text between files and lists of lines. Reading and
 * writing both check the file's state first and swallow I/O failures, so callers get an empty or
 * partial result instead of an exception.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
	/**
	 * Sorts the array in place by File.getName() using String.compareTo, which is case-sensitive,
	 * so "B.txt" sorts before "a.txt".
	 */
	public static void sortByFileName(File[] files, final boolean asc) {
		Comparator<File> comparator = new Comparator<File>() {			
			@Override
			public int compare(File file1, File file2) {
				String filename1 = file1.getName();
				String filename2 = file2.getName();
				return filename1.compareTo(filename2);
			}
		};
		Arrays.sort(files, comparator);
	}
	
	public static List<String> fileToLines(String filename) {
		File file = new File(filename);
		return fileToLines(file);
	}
	
	/**
	 * Returns an empty list when the file is missing or unreadable. If reading fails partway, the
	 * lines read so far are returned and the reader is still closed in the finally block.
	 */
	public static List<String> fileToLines(File file) {
		List<String> lines = new ArrayList<String>();
		if (file.exists() && file.canRead() ) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}				
			} catch (Exception ex) {
				
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception tEx) {
						// ignored
					}
				}
			}
		}	
		return lines;
	}
	
	/**
	 * Returns without writing if the file exists but is not writable. Otherwise it writes each
	 * element's toString on its own line, replacing any existing content, and drops a
	 * FileNotFoundException silently.
	 */
	public static void linesToFile(Collection<Object>lines, File file) {
		if (file.exists() && !file.canWrite() ) {
			return;
		}
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(file);
			for(Object line: lines) {
				writer.println(line);
			}				
		} catch (FileNotFoundException ex) {
			
		} finally {
			if (writer != null) {
				try {
					writer.flush();
				} catch (Exception tEx) {
					// ignored
				}
				try {
					writer.close();
				} catch (Exception tEx) {
					// ignored
				}
			}
		}
	}
}

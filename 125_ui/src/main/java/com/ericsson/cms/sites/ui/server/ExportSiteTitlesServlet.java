/*
 * Streams a CSV file that already sits on the server back to the browser as a UTF-8 download, then
 * deletes it. doGet takes the path from the filePath request parameter, derives a download name
 * from its last path segment, and copies the file line by line only if its folder is the export
 * directory of some distribution site and the file exists and can be read. A file that fails that
 * check produces an empty attachment and a warning in the log. The download headers are set before
 * the check, so they go out either way.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.export.SiteExportManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ExportSiteTitlesServlet extends HttpServlet {

	private static final long serialVersionUID = -2034250459320880679L;

	private static final String PARAM_NAME_FILE_PATH = "filePath";
	
	private static final Logger logger = Logger.getLogger(ExportSiteTitlesServlet.class);
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		String filePath = req.getParameter(PARAM_NAME_FILE_PATH);
		
		// A missing or empty path is answered with a 500, and none of the download headers are
		// set.
		if (filePath == null || filePath.isEmpty()) {
			try {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Filepath is null or empty. ");
			} catch (IOException e1) {
				logger.error(e1);
			}
		} else {
		
			// For example "/exports/site titles.csv" gives "site titles.csv", which becomes
			// "site_titles.csv" in the header.
			String fileName = getFileNameFromFilePath(filePath);

			String fileNameToBrowser = getFileNameToBrowser(fileName);
			// The charset must be set before getWriter is called so that the writer encodes its
			// output as UTF-8.
			resp.setContentType("text/csv; charset=UTF-8");
			resp.addHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(fileNameToBrowser).toString());
	
			PrintWriter pw = null;
			try {
				pw = resp.getWriter();
			} catch (IOException e) {
				logger.error(e);
				return;
			}
	
			try {
				File file = new File(filePath);
	
				if (isInExportDirectory(file) && file.exists() && file.canRead()) {
					// output is encoded in UTF-8, add UTF-8 signature (BOM) to beginning of file
					pw.print("\uFEFF");
	
					// Each line is rewritten with println, so the writer's line separator replaces
					// whatever line endings the file had.
					BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
					String line;
					while (null != (line = in.readLine())) {
						pw.println(line);
					}
					in.close();
					
					// delete the file once it has been streamed to the response
					try {
						// Runs only after the reader is closed, so the file is no longer held open
						// when it is removed.
						file.delete();
					} catch (Exception e) {
						logger.error(new StringBuilder("Error deleting file: ")
							.append(filePath)
							.append(": ")
							.append(e).toString(), e);
					}
				} else {					
					String msg = new StringBuilder("Cannot find or cannot read file: ").append(filePath).toString();
					logger.warn(msg);
				}
	
				pw.close();
	
			} catch (Exception e) {
				// A failure in any step of the check or copy is logged and answered with a 500.
				// That includes the site lookup and resolving canonical paths.
				logger.error(new StringBuilder("Exception occured streaming file to response stream: ").append(e).toString(), e);
				try {
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
				} catch (IOException e1) {					
					logger.error(e1);					
					logger.error(new StringBuilder("Exception occured sending error message to response stream: ").append(e).toString(), e);
				} 
			}
		}
	}

	/**
	 * Whether the file lies in the export directory of a distribution site, where the site export
	 * writes the files this servlet streams.
	 */
	private boolean isInExportDirectory(File file) throws IOException {
		// Canonical forms resolve ".", ".." and symbolic links, so the file's real folder is
		// compared with each site's real export folder. A file in a subfolder of an export
		// directory does not match.
		File folder = file.getCanonicalFile().getParentFile();
		for (DistributionSite site : InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class).getAllDistributionSites()) {
			// Sites without export parameters, or without an export directory entry, are skipped.
			String exportDir = site.getExportConfParams() != null ? site.getExportConfParams().get(SiteExportManager.EXPORT_DIR) : null;
			if (exportDir != null && new File(exportDir).getCanonicalFile().equals(folder)) {
				return true;
			}
		}
		return false;
	}

	private String getFileNameFromFilePath(String filePath) {
		String fileName = null;

		if (filePath != null && !filePath.isEmpty()) {
			// lastIndexOf gives -1 when there is no separator, so substring(0) keeps the whole
			// string.
			int lastIndexOfFileSeparator = filePath.lastIndexOf(File.separator);
			fileName = filePath.substring(lastIndexOfFileSeparator + 1);
		}
		return fileName;
	}
	
	/**
	 * Makes the file name safe for the Content-Disposition header by replacing
	 * every whitespace character with an underscore.
	 * 
	 * @param fileName the file name without its path
	 * @return the file name without whitespace
	 */
	private String getFileNameToBrowser(String fileName) {
		return fileName.replaceAll("\\s", "_");
	}
}

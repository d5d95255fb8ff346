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

/**
 * This is a servlet which streams a CSV file from a given filepath to the
 * response stream and deletes the file afterwards. The file path is passed as
 * a HTTP request parameter and must name a file in the export directory of a
 * distribution site. The CSV file that gets exported contains a BOM to
 * make the file open properly in excel.
 * 
 */
public class ExportSiteTitlesServlet extends HttpServlet {
    private static final long serialVersionUID = -2034250459320880679L;
    private static final Logger logger = Logger.getLogger(ExportSiteTitlesServlet.class);

    public ExportSiteTitlesServlet() {
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String filePath = req.getParameter("filePath");
        if (filePath == null || filePath.isEmpty()) {
            try {
                resp.sendError(500, "Filepath is null or empty.");
            } catch (IOException e) {
                logger.error(e);
            }
            return;
        }
        String fileName = getFileNameFromFilePath(filePath);
        String fileNameToBrowser = getFileNameToBrowser(fileName);
        resp.setContentType("text/csv; charset=UTF-8");
        resp.addHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(fileNameToBrowser).toString());

        PrintWriter pw;
        try {
            pw = resp.getWriter();
        } catch (IOException e) {
            logger.error(e);
            return;
        }
        try {
            File file = new File(filePath);
            if (isInExportDirectory(file) && file.exists() && file.canRead()) {
                // Write byte order mark for UTF-8 files in order to correctly open them in excel
                pw.print('\uFEFF');
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
                // Lines are read without their endings and written with the writer's line separator
                String line;
                while ((line = in.readLine()) != null) {
                    pw.println(line);
                }
                in.close();
                try {
                    file.delete();
                } catch (Exception e) {
                    logger.error(new StringBuilder("Error deleting file : ").append(filePath).append(" : ").append(e).toString(), e);
                }
            } else {
                String msg = new StringBuilder("Cannot find or cannot read file : ").append(filePath).toString();
                logger.warn(msg);
            }
            pw.close();
        } catch (Exception e) {
            logger.error(new StringBuilder("Exception occured streaming file to response stream : ").append(e).toString(), e);
            try {
                resp.sendError(500, e.toString());
            } catch (IOException e1) {
                logger.error(new StringBuilder("Exception occured sending error message to response stream : ").append(e1).toString(), e1);
            }
            return;
        }
    }

    /**
     * Whether the file lies in the export directory of a distribution site, where the site export
     * writes the files this servlet streams.
     */
    private boolean isInExportDirectory(File file) throws IOException {
        File folder = file.getCanonicalFile().getParentFile();
        for (DistributionSite site : InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class).getAllDistributionSites()) {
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
            int lastIndexOfFileSeparator = filePath.lastIndexOf(File.separator);
            fileName = filePath.substring(lastIndexOfFileSeparator + 1);
        }
        return fileName;
    }

    private String getFileNameToBrowser(String fileName) {
        String fileNameToBrowser = fileName;
        fileNameToBrowser = fileName.replaceAll("\\s", "_");
        return fileNameToBrowser;
    }
}

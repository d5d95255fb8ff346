package com.ericsson.cms.contractmgmt.server;

import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class for the file downloading.
 */
public class FileDownloadServiceServlet extends HttpServlet {
    
    /**
     * Each manager is looked up by its lookup name once, when the servlet instance is constructed,
     * and is shared across all requests.
     */
    private ICopyHolderDocumentsManager copyDocManager = InjectionUtil.injectInstance(
            "cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);

    private IContractDocumentsManager contractDocManager = InjectionUtil.injectInstance(
            "cms/ContractDocumentsManager/local", IContractDocumentsManager.class);

    private IDealDocumentsManager dealDocManager = InjectionUtil.injectInstance(
            "cms/DealDocumentsManager/local", IDealDocumentsManager.class);

    private ILicenseDocumentsManager licenseDocManager = InjectionUtil.injectInstance(
            "cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);

    private static final long serialVersionUID = 5285227188842560658L;

    /**
     * The request handler.
     * @param req the request
     * @param resp the response
     * @exception ServletException if there is a problem with the servlet
     * @exception IOException in case of IO error
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        ServletOutputStream op = null;
        try {
            // A missing or non-numeric parameter makes parsing throw NumberFormatException, which
            // the catch turns into a 400. For example, docId=42&docType=3 loads license document
            // 42.
            Long docId = new Long(req.getParameter("docId"));
            Integer ordinal = Integer.valueOf(req.getParameter("docType"));
            op = resp.getOutputStream();
            resp.setContentType("application/octet-stream");            
            switch (ordinal) {
            case 0: {
                CopyHolderDocuments document = copyDocManager.findById(docId);
                writeFile(resp, op, document.getFileName(), document.getFileBytes());
                break;
            }
            case 1: {
                ContractDocuments document = contractDocManager.findById(docId);
                writeFile(resp, op, document.getFileName(), document.getFileBytes());
                break;
            }
            case 2: {
                DealDocuments document = dealDocManager.findById(docId);
                writeFile(resp, op, document.getFileName(), document.getFileBytes());
                break;
            }
            case 3: {
                LicenseDocuments document = licenseDocManager.findById(docId);
                writeFile(resp, op, document.getFileName(), document.getFileBytes());
                break;
            }
            // Any other docType returns with no body and the default status, and the finally block
            // still closes the stream.
            default:
                return;
            }
        } catch (Exception e) {
            // Covers parse errors and any failure while loading or writing, including IOExceptions
            // rethrown by writeFile.
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        } finally {
            // op stays null if the failure happened before getOutputStream, hence the check.
            if (op != null) {
                op.close();
            }
        }
    }

    /**
     * Writes the file to stream  and deletes it after writing.
     * @param resp the response
     * @param op the outputstream
     * @param fileName name of the file
     * @param fileBytes byte array representing the file
     * @throws IOException in case of IO error
     */
    private void writeFile(final HttpServletResponse resp, final ServletOutputStream op,
            final String fileName, final byte[] fileBytes) throws IOException {
        // The temporary file gets the prefix "download" and the default suffix, and the finally
        // block deletes it.
        File file = File.createTempFile("download", null);
        FileOutputStream os = null;
        DataInputStream in = null;
        try {
            os = new FileOutputStream(file);
            // new File(fileName).getName() keeps only the last path element, so a stored name such
            // as "a/b/report.pdf" is sent as "report.pdf".
            resp.setHeader("Content-Disposition", "attachment; filename=\"" + new File(fileName).getName() + "\"");
            os.write(fileBytes);
            // The copy uses a 100-byte buffer. A 250-byte file is read as 100, 100 and 50 bytes,
            // and then read returns -1.
            byte[] size = new byte[100];
            in = new DataInputStream(new FileInputStream(file));
            int length = 0;
            while ((in != null) && ((length = in.read(size)) != -1)) {
                op.write(size, 0, length);
            }
            op.flush();
        } catch (Exception e) {
            // The exception is wrapped as an IOException, so doGet's catch answers with a 400.
            throw new IOException(e);
        } finally {
            if (os != null) {
                os.close();
            }
            if (in != null) {
                in.close();
            }
            // The temporary file is deleted even when writing fails.
            file.delete();
        }
    }

}

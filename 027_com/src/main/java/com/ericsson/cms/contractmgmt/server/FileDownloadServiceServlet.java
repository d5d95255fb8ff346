/*
 * Streams a stored document back to the browser as a file download for a GET request. doGet reads
 * the query parameters docId and docType and uses the docType number to pick one of four document
 * managers. It loads the record by id and passes its file name and bytes to writeFile. writeFile
 * sets the Content-Disposition header, writes the bytes to a temporary file, and copies them from
 * there to the response stream. Any failure in parsing, lookup or writing is answered with status
 * 400, and the response stream is closed whenever it was opened.
 */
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

@SuppressWarnings("serial")
public class FileDownloadServiceServlet extends HttpServlet {

	/**
	 * One manager per document kind that doGet can serve; each is looked up by its local name when
	 * the servlet instance is built.
	 */
	private final ICopyHolderDocumentsManager copyDocManager = (ICopyHolderDocumentsManager) InjectionUtil.injectInstance("cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);
	private final IContractDocumentsManager contractDocManager = (IContractDocumentsManager) InjectionUtil.injectInstance("cms/ContractDocumentsManager/local", IContractDocumentsManager.class);
	private final IDealDocumentsManager dealDocManager = (IDealDocumentsManager) InjectionUtil.injectInstance("cms/DealDocumentsManager/local", IDealDocumentsManager.class);
	private final ILicenseDocumentsManager licenseDocManager = (ILicenseDocumentsManager) InjectionUtil.injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);
	private static final long serialVersionUID = 5285227188842560658L;
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		ServletOutputStream op = null;
		try {
			// A missing or non-numeric docId or docType throws here, and the catch below turns
			// that into a 400 response.
			Long docId = new Long(req.getParameter("docId"));
			Integer ordinal = Integer.valueOf(req.getParameter("docType"));
			op = resp.getOutputStream();
			
			resp.setContentType("application/octet-stream");
			// Codes 0 to 3 select the CopyHolderDocuments, ContractDocuments, DealDocuments and
			// LicenseDocuments managers. Any other number falls to default, which writes no body.
			switch (ordinal) {

			case 0:
				CopyHolderDocuments document = copyDocManager.findById(docId);
				writeFile(resp, op, document.getFileName(), document.getFileBytes());
				break;
			case 1:
				ContractDocuments contractDocument = contractDocManager.findById(docId);
				writeFile(resp, op, contractDocument.getFileName(),contractDocument.getFileBytes());
				break;
				
			case 2:
				DealDocuments dealDocument = dealDocManager.findById(docId);
				writeFile(resp, op, dealDocument.getFileName(),dealDocument.getFileBytes());
				break;
				
			case 3:
				LicenseDocuments licenseDocument = licenseDocManager.findById(docId);
				writeFile(resp, op, licenseDocument.getFileName(),licenseDocument.getFileBytes());
				break;
				
			default:
				break;
			}

		

		} catch (Exception e) {

			// Any exception from parsing, lookup or writeFile ends up here and is reported only as
			// 400.
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} finally {
			// op is still null only when the failure came before getOutputStream, for example a
			// bad parameter.
			if (op != null) {
				op.close();
			}
		}

	}

	/**
	 * @param resp
	 * @param op
	 * @param fileName
	 * @param fileBytes
	 * @throws IOException
	 */
	private void writeFile(HttpServletResponse resp, ServletOutputStream op, String fileName, byte[] fileBytes) throws IOException {
		FileOutputStream os = null;
		DataInputStream in = null;
		// With a null suffix the temporary file gets the default ".tmp" ending in the system
		// temporary folder.
		File file = File.createTempFile("download", null);
		try {
			
			os = new FileOutputStream(file);
			// getName keeps only the last path segment, so the header carries a bare name; for
			// example "docs/a.pdf" becomes "a.pdf".
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + new File(fileName).getName() + "\"");
			os.write(fileBytes);
			// The copy uses a 100-byte buffer: a 250-byte file is sent in reads of 100, 100 and
			// 50, and then read returns -1.
			byte[] size = new byte[100];
			in = new DataInputStream(new FileInputStream(file));

			int length = 0;
			while (in != null && (length = in.read(size)) != -1) {
				op.write(size, 0, length);
			}

			op.flush();
		} catch(Exception e) {
			// errors while writing the download are passed to the caller
			throw new IOException(e);
		} finally {
			if (os != null) {
				os.close();
			}
			if (in != null) {
				in.close();
			}
			// The temporary file is removed after both streams are closed, whether the copy
			// succeeded or failed.
			file.delete();
		}
	}

}

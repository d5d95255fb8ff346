/*
 * Accepts file uploads in two steps and stores each one as a document linked to a parent record.
 * First, a multipart POST reaches service, which keeps the first uploaded item and its bare file
 * name in the HTTP session. Next, a GWT RPC call to uploadAttachment reads both session values
 * back and writes the item to a file under the server's working folder. It then converts that file
 * with ObjectsConverter into the entity for the document type, links the parent found by id,
 * persists it, and returns the UiDocument with its key set. deleteAttachment removes a stored
 * document by id and type. Requests that are not multipart go straight to RemoteServiceServlet's
 * RPC handling, so the upload POST must come before the RPC call in the same session.
 */
package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.contractmgmt.client.rpc.IFileService;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link IFileService}
 * 
 */
@SuppressWarnings("serial")
public class FileServiceImpl extends RemoteServiceServlet implements IFileService {

	private static final String ERR_LARGE_FILE = "File size is larger than 50MB.";
	/**
	 * Both session keys are prefixed with the class name so they do not clash with other
	 * attributes in the session.
	 */
	private static final String UPLOADED_ITEM_ATTR = FileServiceImpl.class.getName() + ".uploadedFileItem";
	private static final String FILE_NAME_ATTR = FileServiceImpl.class.getName() + ".fileName";
	private static final Log log = LogFactory.getLog(FileServiceImpl.class);
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; larger items are refused both in service and in
	 * uploadAttachment.
	 */
	private static final long MAX_FILE_SIZE = 50l * 1024l * 1024l;
	private final ICopyHolderDocumentsManager copyDocManager = InjectionUtil.injectInstance("cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);
	private final IContractDocumentsManager contractDocManager = InjectionUtil.injectInstance("cms/ContractDocumentsManager/local", IContractDocumentsManager.class);
	private final IDealDocumentsManager dealDocManager = InjectionUtil.injectInstance("cms/DealDocumentsManager/local", IDealDocumentsManager.class);
	private final ILicenseDocumentsManager licenseDocManager = InjectionUtil.injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);
	
	private final ICopyrightHolderManager copyrightHolderManager = InjectionUtil.injectInstance("cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
	private final IContractManager contractManager = InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class);
	private final IDealManager dealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
	private final ICMLicenseManager licenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
	

	@Override
	public @Transactional UiDocument uploadAttachment(String filePath,
			UiDocument uiDocument) throws NeptuneException {
		// Both values were put into this session by service during an earlier multipart request.
		FileItem uploadedFileItem = (FileItem) getThreadLocalRequest().getSession().getAttribute(UPLOADED_ITEM_ATTR);
		String fileName = (String) getThreadLocalRequest().getSession().getAttribute(FILE_NAME_ATTR);
		// kept inside the server's working folder, the one the screen's relative path names
		File folder = new File("").getAbsoluteFile();
		// filePath and fileName are joined as plain strings, so filePath needs its own trailing
		// separator. For example, "uploads/" plus "a.pdf" resolves to the working folder's
		// uploads/a.pdf. normalize folds any ".." segments before the prefix check.
		File f = folder.toPath().resolve(filePath + fileName).normalize().toFile();
		// A name such as "../x" normalizes to a path outside the working folder and is rejected
		// before anything is written.
		if (!f.toPath().startsWith(folder.toPath())) {
			throw new NeptuneException("The file " + filePath + fileName + " is outside the folder " + folder);
		}
		
		try {
			uploadedFileItem.write(f); //Use write Method of FileItem to build the file

			if(uploadedFileItem.getSize()> MAX_FILE_SIZE)
			{
				throw new Exception(ERR_LARGE_FILE);
			}

			// Exactly one branch below runs for each of the four document types. For any other
			// type nothing is stored and the document is returned without a new key.
			if (uiDocument.getDocumentType().equals(UiDocumentType.COPYRIGHT_HOLDER)) {
				
				CopyHolderDocuments cpDocuments = ObjectsConverter
						.createCopyRightHolderDocuments(uiDocument, f);
				
				// The parent is found by the UiDocument's parentId and linked before persist; the
				// key is then read from the persisted entity's getIdDocument.
				cpDocuments.setCopyrightHolder(copyrightHolderManager.findById(uiDocument.getParentId()));
				copyDocManager.persist(cpDocuments);
				uiDocument.setFileName(f.getName());
				uiDocument.setKey(cpDocuments.getIdDocument());

			}

			if (uiDocument.getDocumentType().equals(UiDocumentType.CONTRACT)) {
				
				ContractDocuments contractDocuments = ObjectsConverter
						.createContractDocuments(uiDocument, f);
				contractDocuments.setContract(contractManager.findById(uiDocument.getParentId()));
				contractDocManager.persist(contractDocuments);
				uiDocument.setFileName(f.getName());
				uiDocument.setKey(contractDocuments.getIdDocument());

			} else if (uiDocument.getDocumentType().equals(UiDocumentType.DEAL)) {
				
				DealDocuments dealDocuments = ObjectsConverter
						.createDealDocuments(uiDocument, f);
				dealDocuments.setDeal(dealManager.findById(uiDocument.getParentId()));
				dealDocManager.persist(dealDocuments);
				uiDocument.setFileName(f.getName());
				uiDocument.setKey(dealDocuments.getIdDocument());

			} else if (uiDocument.getDocumentType().equals(UiDocumentType.LICENSE)) {
				
				LicenseDocuments licenseDocuments = ObjectsConverter
						.createLicenseDocuments(uiDocument, f);
				licenseDocuments.setLicense(licenseManager.findById(uiDocument.getParentId()));
				licenseDocManager.persist(licenseDocuments);
				uiDocument.setFileName(f.getName());
				uiDocument.setKey(licenseDocuments.getIdDocument());

			}

			// The returned document carries the bare file name of f and the id of the stored
			// entity.
			return uiDocument;
		} catch (Exception e) {
			// Every failure, including the size check, is logged with its stack trace and reaches
			// the client only as a NeptuneException carrying the message.
			log.error(
					"Error in attaching the file: " + e.getLocalizedMessage(),
					e);
			throw new NeptuneException(e.getLocalizedMessage());
		} finally {
			// f is a working copy and is deleted on every path, after success or failure.
			f.delete();
		}
	}

	@Override
	public @Transactional Boolean deleteAttachment(Long uiDocumentId,
			UiDocumentType documentType) {

		// Types other than these four do nothing, and the method returns true whenever no
		// exception is thrown.
		if (documentType.equals(UiDocumentType.COPYRIGHT_HOLDER)) {
			CopyHolderDocuments persistentInstance = copyDocManager
					.findById(uiDocumentId);
			copyDocManager.remove(persistentInstance);
		} else if (documentType.equals(UiDocumentType.CONTRACT)) {
			ContractDocuments persistentInstance = contractDocManager
					.findById(uiDocumentId);
			contractDocManager.remove(persistentInstance);
		} else if (documentType.equals(UiDocumentType.DEAL)) {
			DealDocuments persistentInstance = dealDocManager
					.findById(uiDocumentId);
			dealDocManager.remove(persistentInstance);
		} else if (documentType.equals(UiDocumentType.LICENSE)) {
			LicenseDocuments persistentInstance = licenseDocManager
					.findById(uiDocumentId);
			licenseDocManager.remove(persistentInstance);
		}
		
		return true;

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		boolean isMultiPart = ServletFileUpload.isMultipartContent(request);
		if (isMultiPart) {
			// The factory decides whether each parsed item stays in memory or is spooled to a
			// temporary file.
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			try {
				List items = upload.parseRequest(request);
				// Only the first part of the multipart body is used; any further parts are
				// ignored.
				FileItem uploadedFileItem = (FileItem) items.get(0);
				if(uploadedFileItem.getSize()> MAX_FILE_SIZE)
				{
					throw new ServletException(ERR_LARGE_FILE);
				}
				
				if (uploadedFileItem == null) {
					super.service(request, response);
					return;
				}
				// The field name is matched without regard to case. An item from any other field
				// gets no status or body written here.
				if (uploadedFileItem.getFieldName().equalsIgnoreCase(
						"uploadFormElement")) {
					String fileName = uploadedFileItem.getName();

					// Strip any leading path from the file name
					int i = Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf("/"));
					if (i != -1) {
						fileName = fileName.substring(i + 1);
					}
					log.debug(fileName);
					// uploadAttachment reads these two attributes in a later call; a new upload in
					// the same session replaces them.
					request.getSession().setAttribute(UPLOADED_ITEM_ATTR, uploadedFileItem);
					request.getSession().setAttribute(FILE_NAME_ATTR, fileName);
					// Status 201 with the body "OK" tells the client the upload was accepted and
					// the RPC step can follow.
					response.setStatus(HttpServletResponse.SC_CREATED);
					response.getWriter().print("OK");

					response.flushBuffer();
				}
				
			} 
			catch(Exception e)
			{
				// A ServletException, such as the one from the size check, is answered with 413
				// and the size message. Any other failure is rethrown as an IOException.
				if(e instanceof ServletException)
				{
					response.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
					response.getWriter().print(ERR_LARGE_FILE);

					response.flushBuffer();
					log.error(
							"Error in uploading the file: " + e.getLocalizedMessage(),
							e);
				}
				else
				{
					throw new IOException(e);
				}
			}
 
		} else {
			super.service(request, response);
		}
	}

}

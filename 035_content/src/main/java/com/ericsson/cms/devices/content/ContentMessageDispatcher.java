package com.ericsson.cms.devices.content;

import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * 
 * <p>
 * This class is the base class for all content type WPCL message dispatchers(to service components, for the time
 * being). It provides facilities to access content type services including operations to process messages.
 * </p>
 * 
 */
public abstract class ContentMessageDispatcher extends AbstractDispatcher
{
	/**
	 * Logger
	 */
	protected static final Logger logger = Logger.getLogger(ContentMessageDispatcher.class);

	/**
	 * Service name: Title Manager
	 */
	private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";

	/**
	 * Service name: Metadata Service
	 */
	private static final String METADATA_SERVICE = "cms/MetadataService/local";

	/**
	 * Service name: ContentClass Service
	 */
	private static final String CONTENTCLASS_SERVICE = "cms/ContentClassService/local";

	/**
	 * Workflow origin component name
	 */
	private static final String COMPONENT_NAME = "WatchPoint";

	/**
	 * Workflow origin entity name
	 */
	private static final String ENTITY_NAME = "Workflow";

	

	/**
	 * default max size
	 */
	protected static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;

	/**
	 * <p>
	 * Constructs an instance of ContentMessageDispatcher
	 * </p>
	 * 
	 * @param conf
	 *            The dispatcher configuration.
	 * @param destination
	 *            The communication destination.
	 */
	public ContentMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		// Subclasses supply only generateResponse; send owns parsing, error conversion and
		// serialization of the reply.
		super(conf, destination);
	}

	/**
	 * {@inheritDoc}
	 */
	public IMessage send(IMessage msg) throws DispatcherException
	{
		WorkflowMessage message = null;
		WorkflowMessage response = null;
		long start = System.currentTimeMillis();

		// Validate the request. If parsing failed, there is nothing this class
		// can do about it. Return an exception.
		try
		{
			// A payload that cannot be parsed has no request to answer with a nack, so the failure
			// becomes a DispatcherException rather than a response.
			message = getWorkflowMessage(msg);
		}
		catch (Exception e)
		{
			String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}

		try
		{
			// Only RuntimeException is turned into a nack reply; the caller still receives a
			// normal HTTP response carrying the error text under "error-message".
			response = generateResponse(message);
		}
		catch (RuntimeException e)
		{
			// Convert the error to an appropriate exception
			Throwable error = this.getError(e);
			// The message comes from the innermost EJB cause, so the nack shows the underlying
			// error rather than the container wrapper text.
			String errorMessage = "Failed to perform operation, error: " + error.getMessage();

			// Generate error response
			response = generateNackMessage(message, errorMessage);

			logger.error(errorMessage, e);
		}

		// Create response message
		try
		{
			// A failure while marshalling, including a failure to marshal a nack, surfaces as a
			// DispatcherException and no reply is sent.
			Document responseDocument = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(responseDocument);
			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			HTTPMessage responseMsg = new HTTPMessage(httpPayload);

			// The elapsed time covers parsing, processing and marshalling, measured from the start
			// of send.
			logger.debug("Time taken to process " + message.getMessageUID().getUID() + " - time:"
			        + (System.currentTimeMillis() - start) + " token [" + message.getKey().toString() + "]");

			return responseMsg;
		}
		catch (Exception e)
		{
			String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}

	/**
	 * <p>
	 * Generates workflow message response for the message provided.
	 * </p>
	 * 
	 * @param request
	 *            The workflow message.
	 * 
	 * @return The workflow message response.
	 */
	protected abstract WorkflowMessage generateResponse(WorkflowMessage request);

	/**
	 * <p>
	 * Utility method to convert the message to the workflow message.
	 * </p>
	 * 
	 * @param message
	 *            The message.
	 * 
	 * @return The workflow message.
	 */
	private WorkflowMessage getWorkflowMessage(IMessage message) throws Exception
	{
		// Throws on a malformed payload; send wraps any exception from here as a parse failure.
		Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
		return Unmarshaller.unmarshal(doc);
	}

	/**
	 * <p>
	 * Generates a {@link WorkflowMessage} for the provided error message. The same is returned to the caller.
	 * </p>
	 * 
	 * @param request
	 *            The workflow message request.
	 * @param errorMessage
	 *            The error message.
	 * 
	 * @return String The workflow response message.
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage)
	{
		// The nack is built from the request, so it answers that same request; the error text is
		// added as an extra value.
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}

	/**
	 * <p>
	 * Utility method to get the parameter name for the index provided.
	 * </p>
	 * 
	 * @param parameterNamePrefix
	 *            Parameter name prefix.
	 * @param index
	 *            The index.
	 * 
	 * @return String The parameter name.
	 * 
	 */
	protected String getIndexedParameterName(String parameterNamePrefix, int index)
	{
		// The index is appended with no separator, so prefix "asset" and index 3 give "asset3".
		return parameterNamePrefix + Integer.toString(index);
	}

	/**
	 * <p>
	 * Creates an ITitleActionSource object using the origin value and the key in the workflow message provided.
	 * </p>
	 * 
	 * @param message
	 *            The WorkflowMessage.
	 * 
	 * @return ITitleActionSource The action source.
	 * 
	 */
	protected ITitleActionSource getActionSource(WorkflowMessage message)
	{
		IMessageKey origin = message.getOrigin();
		String processId = (origin != null) ? origin.toString() : null;
		// A null origin and a blank origin are both rejected, because the source id cannot be
		// built without a process id.
		if (processId == null || processId.trim().length() == 0)
		{
			throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
		}

		// Construct message name
		String sourceId = processId + "|" + message.getKey().toString();

		return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
	}

	/**
	 * <p>
	 * Retrieves the Title Manager Service.
	 * </p>
	 * 
	 * @return The title service.
	 * 
	 * @throws RuntimeException
	 *             If the title service lookup fails.
	 */
	protected ITitleManager getTitleManager()
	{
		ITitleManager service = null;
		try
		{
			// Looked up through JNDI on every call, with no caching. The NamingException cause is
			// not kept on the RuntimeException.
			service = (ITitleManager) InitialContext.doLookup(TITLE_MANAGER_SERVICE);
		}
		catch (NamingException e)
		{
			String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
			throw new RuntimeException(msg);
		}

		return service;
	}

	/**
	 * <p>
	 * Retrieves the Metadata Service.
	 * </p>
	 * 
	 * @return The Metadata service.
	 * 
	 * @throws RuntimeException
	 *             If the metadata service lookup fails.
	 */
	protected IMetadataService getMetadataService()
	{
		IMetadataService service = null;
		try
		{
			// Unlike the title manager, this comes from the ServiceRegistry. The name in the error
			// message is only a label and is not used for the lookup.
			service = (IMetadataService) ServiceRegistry.getDefault().lookup(IMetadataService.class);
		}
		catch (Exception e)
		{
			String msg = "Failed to lookup the Metadata service(" + METADATA_SERVICE + ").";
			throw new RuntimeException(msg);
		}

		return service;
	}

	/**
	 * <p>
	 * Retrieves the ContentClass Service.
	 * </p>
	 * 
	 * @return The ContentClass service.
	 * 
	 * @throws RuntimeException
	 *             If the ContentClass service lookup fails.
	 */
	protected IContentClassService getContentClassService()
	{
		IContentClassService service = null;
		try
		{
			// As with the metadata service, this comes from the registry, and the constant is only
			// used in the error text.
			service = (IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class);
		}
		catch (Exception e)
		{
			String msg = "Failed to lookup the ContentClass service(" + CONTENTCLASS_SERVICE + ").";
			throw new RuntimeException(msg);
		}

		return service;
	}

	/**
	 * <p>
	 * Get the property value for the name provided.
	 * </p>
	 * 
	 * @param property
	 *            The property name.
	 * 
	 * @return String The property value.
	 */
	protected String getPropertyValue(String property)
	{
		return this.getConfiguration().getParameterValue(property);
	}

	/**
	 * 
	 * <p>
	 * Saves the provided document to the file.
	 * </p>
	 * 
	 * @param document
	 *            The XML document to be saved.
	 * @param xmlFile
	 *            The output XML file.
	 * 
	 * @throws RuntimeException
	 *             if writing the document fails.
	 */
	protected void saveXMLDocument(Document document, File xmlFile)
	{
		OutputStream outputStream = null;
		try
		{
			// Set up the transformer to create the DOM
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This is a vendor-specific indent key. Transformers that do not recognise it use
			// their default indent.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			String xmlEncoding = document.getXmlEncoding();
			// The document's declared encoding is kept only when present; otherwise the
			// transformer default applies.
			if (xmlEncoding != null)
			{
				transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
			}

			// Write to output file
			outputStream = new FileOutputStream(xmlFile);
			transformer.transform(new DOMSource(document), new StreamResult(outputStream));
		}
		catch (Exception e)
		{
			String message = "Failed to write XML document to file: " + xmlFile;
			throw new RuntimeException(message, e);
		}
		finally
		{
			// Close the output stream
			if (outputStream != null)
			{
				try
				{
					// A failure on close is only logged, so it never hides a transform error
					// thrown from the try block.
					outputStream.close();
				}
				catch (Exception ex)
				{
					String message = "Failed to close the output stream for the file: " + xmlFile;
					ContentMessageDispatcher.logger.warn(message, ex);
				}
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Utility method to obtain the error/exception from an EJB exception.
	 * </p>
	 * 
	 * @param e
	 *            The EJBException.
	 * 
	 * @return EJBException caused by exception.
	 */
	private Throwable getError(RuntimeException e)
	{
		Throwable error = e;
		// Unwraps nested EJBExceptions until one has no cause. A non-EJB exception is returned as
		// it is.
		while (error instanceof EJBException && ((EJBException) error).getCausedByException() != null)
		{
			error = ((EJBException) error).getCausedByException();
		}

		return error;
	}

	protected Title getTitleForUpdate(long titleId)
	{
		Title title = null;
		try
		{
			// Any lookup failure is reported as "does not exist", with the original exception kept
			// as the cause.
			title = this.getTitleManager().getForUpdate(titleId);
		}
		catch (RuntimeException e)
		{
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
		}

		if (title == null)
		{
			throw new RuntimeException("The title[" + titleId + "] does not exist.");
		}

		// An inactive title is treated as deleted and cannot be updated. Unlike getForUpdate,
		// getTitle does not make this check.
		if (!title.getIsActive())
		{
			throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
		}

		return title;
	}

	protected Title getTitle(long titleId)
	{
		Title title = null;
		try
		{
			title = this.getTitleManager().get(titleId);
		}
		catch (RuntimeException e)
		{
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
		}

		if (title == null)
		{
			throw new RuntimeException("The title[" + titleId + "] does not exist.");
		}

		return title;
	}

	protected Asset getAsset(Title title, long assetId)
	{
		return getAsset(title, assetId, true);
	}

	protected Asset getAsset(Title title, long assetId, boolean failOnNoMatch)
	{
		Asset asset = title.getAsset(assetId);
		// When failOnNoMatch is false, a missing asset returns null, and callers must handle that.
		if (asset == null && failOnNoMatch)
		{
			throw new RuntimeException("The title[" + title.getId() + "] does not contain asset[" + assetId + "]");
		}

		return asset;
	}

	protected com.sysavio.metadatamanager.model.File getFileAsset(Title title, long fileAssetId)
	{
		return getFileAsset(title, fileAssetId, true);
	}

	protected com.sysavio.metadatamanager.model.File getFileAsset(Title title, long fileAssetId, boolean failOnNoMatch)
	{
		com.sysavio.metadatamanager.model.File file = title.getFile(fileAssetId);
		// When failOnNoMatch is false, a missing file returns null.
		if (file == null && failOnNoMatch)
		{
			throw new RuntimeException("The title[" + title.getId() + "] does not contain file asset[" + fileAssetId + "]");
		}

		return file;
	}

	protected String getFileSize(String fileURI)
	{
		try
		{
			// The URI string is used as a plain path. File.length returns 0 for a missing file
			// rather than throwing, so an absent file reports "0".
			File file = new File(fileURI);
			long length = file.length();
			return Long.toString(length);
		}
		catch (Exception ignore)
		{
			ContentMessageDispatcher.logger.debug("Failed to get file size for file: " + fileURI + ", ignoring error: " + ignore.getLocalizedMessage(),
			        ignore);
			return null;
		}
	}

	protected String getCSVString(Collection<?> list)
	{
		StringBuilder buf = new StringBuilder();
		for (Object value : list)
		{
			// A separator is added only between items. An empty collection gives "", and null
			// items appear as "null".
			if (buf.length() != 0)
			{
				buf.append(",");
			}

			buf.append(value);
		}

		return buf.toString();
	}

	protected String trimMessage(String message)
	{
		return trimMessage(message, DEFAULT_MAXIMUM_MESSAGE_LENGTH);
	}

	protected String trimMessage(String message, int maxLength)
	{
		if (message == null)
		{
			return "";
		}

		// Limit the size of the error message
		if (message.length() > maxLength)
		{
			// The result is exactly maxLength characters including the ellipsis. maxLength must be
			// at least 3, or substring throws. For example, 2048 keeps 2045 characters plus "...".
			message = message.substring(0, maxLength - 3) + "...";
		}

		return message;
	}

	protected String getCount(Collection<?> collection)
	{
		// A null collection counts as zero.
		int size = (collection != null) ? collection.size() : 0;
		return Integer.toString(size);
	}

	protected String getOutputValue(Object value)
	{
		return (value == null) ? "" : value.toString();
	}

	/**
	 * <p>
	 * Get a list parameter from a request. Throws an exception if the parameter is not present or is of the wrong type
	 * </p>
	 * 
	 * @param request
	 *            the request to retrieve the parameter from
	 * @param name
	 *            the name of the parameter
	 * @return the parameter from the request
	 */
	@SuppressWarnings("unchecked")
	protected List<String> getListParameter(WorkflowMessage request, String name)
	{
		Object value = request.getParameterValue(name);
		// A missing parameter and a non-list parameter both fail the same way. List elements are
		// not checked to be Strings.
		if (value instanceof List<?>)
		{
			return (List<String>) value;
		}
		else
		{
			throw new RuntimeException("Parameter " + name + " is required");
		}
	}
}

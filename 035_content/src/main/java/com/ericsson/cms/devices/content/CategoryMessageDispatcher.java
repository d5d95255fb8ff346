package com.ericsson.cms.devices.content;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The base implementation for the category dispatchers. Parses the incoming workflow message,
 * lets the subclass generate the response and returns the response as an HTTP message.
 *
 */
public abstract class CategoryMessageDispatcher extends AbstractDispatcher {
	private static final Logger logger = Logger.getLogger(CategoryMessageDispatcher.class);
	
	protected static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;		
	
	/**
	 * Constructor.
	 * 
	 * @param conf the dispatcher configuration.
	 * @param destination the destination.
	 */	
    public CategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }	

    @Override
    public IMessage send(IMessage msg) throws DispatcherException {
    	WorkflowMessage message = null;
    	WorkflowMessage response;
    	
        try {
            message = getWorkflowMessage(msg);
            response = null;
        } catch (Exception e) {
        	// A parse failure leaves no request to answer, so it becomes a DispatcherException
        	// instead of a NACK.
        	String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
        	throw new DispatcherException(errMsg, e);
        }
        
        try {
        	// Only runtime exceptions from the subclass are turned into a NACK; the request was
        	// parsed, so the NACK can refer to it.
        	response = generateResponse(message);
        } catch (RuntimeException e) {
	        // The NACK carries the unwrapped cause's message, while the log keeps the full wrapped
	        // exception.
	        Throwable error = getError(e);
	        String errorMessage = "Failed to perform operation, error: " + error.getMessage();
	        response = generateNackMessage(message, errorMessage);
	        
	        logger.error(errorMessage, e);
        }
        
        try {
			// marshall the message
			Document responseDocument = Marshaller
					.newMarshaller().marshal(response);
			
			String responseValue = XMLDocumentUtility
					.convertToString(responseDocument);
			
			// create a new HTTP message with the payload of the XML document.
			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			HTTPMessage responseMsg = new HTTPMessage(httpPayload);

			logger.debug("Generated message: " + responseMsg);
			return responseMsg;
        } catch (Exception e) {
        	// Serialization errors, including those of a NACK, surface as a DispatcherException
        	// because no response can be built.
        	String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
        	throw new DispatcherException(errMsg, e);
        }
    }

	/**
	 * Generates the response message for the given request message.
	 * @param request the request message, never <code>null</code>.
	 * @return the generated response message.
	 */
	protected abstract WorkflowMessage generateResponse(WorkflowMessage request);	

	/**
	 * Gets the workflow message from the input.
	 * 
	 * @param message input message, never <code>null</code>.
	 * @return the workflow message.
	 * @throws Exception if an error occurs.
	 */
    private WorkflowMessage getWorkflowMessage(IMessage message) throws Exception {
		// Assumes the payload content is XML text; any load or unmarshal failure propagates to
		// send, which wraps it.
		Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
		return Unmarshaller.unmarshal(doc);
	}

	/**
	 * Generates the NACK message for a particular error
	 * @param request the request message.
	 * @param errorMessage the error message
	 * @return the response message.
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		// The NACK is derived from the request and carries the error text under the
		// "error-message" key.
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}
	
	/**
	 * Returns the indexed parameter name for the specified prefix and index.
	 * @param parameterNamePrefix the parameter name prefix
	 * @param index the index.
	 * @return the indexed parameter name.
	 */
	protected String getIndexedParameterName(String parameterNamePrefix, int index) {
		// The index is appended with no separator, so prefix "file" and index 2 give "file2".
		return parameterNamePrefix + Integer.toString(index);
	}	
	
	/**
	 * Gets the value of the specified property.
	 * 
	 * @param property the property name.
	 * @return the value of the specified property. It can be <code>null</code>, 
	 * if the property is not defined.
	 */
	protected String getPropertyValue(String property) {
		return getConfiguration().getParameterValue(property);
	}
 
	/**
	 * Saves the specified XML document to the file system.
	 * 
	 * @param document the XML document to be saved, never <code>null</code>.
	 * @param xmlFile the file where the document will be saved, never <code>null</code>.
	 */
	protected void saveXMLDocument(Document document, File xmlFile) {
		OutputStream outputStream = null;
		
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Indent amount is an Apache-specific output key; processors that do not know it may
			// reject or ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			// The document's declared encoding is kept when present; otherwise the transformer's
			// default applies.
			String xmlEncoding = document.getXmlEncoding();
			if (xmlEncoding != null)
		        transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
			
			outputStream = new FileOutputStream(xmlFile);
			
	        DOMSource source = new DOMSource(document);
	        StreamResult result = new StreamResult(outputStream);
	        transformer.transform(source, result);
		} catch (Exception e) {
			String message = "Failed to write XML document to file: " + xmlFile;
			// Callers see an unchecked exception; inside generateResponse this ends in a NACK.
			throw new RuntimeException(message, e);
		} finally {
			// A failed close is only logged, so it never hides a transform error or turns success
			// into failure.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ex) {
					String message = "Failed to close the output stream for the file: " + xmlFile;
					logger.warn(message, ex);
				}
			}
		}
	}
	
	/**
	 * Returns the root cause of the specified runtime exception.
	 * 
	 * @param e the runtime exception, never <code>null</code>.
	 * @return the root cause of the specified runtime exception, never <code>null</code>.
	 */
    private Throwable getError(RuntimeException e) {
        Throwable error;
		// Walks nested EJBException causes until one has no caused-by exception; any other
		// exception type is returned as is.
		for (error = e; error instanceof EJBException && ((EJBException) error).getCausedByException() != null;
				error = ((EJBException) error).getCausedByException())
			;
		return error;
    }        
    
    /**
     * Returns the file size associated with the specified file path. No exception is thrown.
     * If the file cannot be found or the file size cannot be computed, a <code>null</code> 
     * value is returned.
     * @param fileURI the file URI, never <code>null</code>.
     * @return the file size or <code>null</code>, if the file cannot be found or the file 
     * size cannot be computed.
     */
    protected String getFileSize(String fileURI) {
		try {
			File file = new File(fileURI);
			// File.length returns 0 for a missing file instead of throwing, so a missing file
			// yields "0" rather than null.
			long length = file.length();
			return Long.toString(length);
		} catch (Exception ignore) {
		    logger.debug("Failed to get file size for file: " + fileURI + ", ignoring error: " + 
		            ignore.getLocalizedMessage(), ignore);
			return null;
		}
    }
    
    /**
     * Returns a comma separated string from the specified list.
     * @param list a specified list of objects, never <code>null</code>.
     * @return a comma separated string from the specified list, never <code>null</code>.
     */
    protected String getCSVString(Collection<?> list) {
        StringBuilder buf = new StringBuilder();
		for (Object value : list) {
			// A comma goes before every element but the first; an empty collection gives "". Null
			// elements are written as "null".
			if (buf.length() != 0)
				buf.append(",");
			buf.append(value);
		}
		return buf.toString();
    }
    
    /**
     * If the given message's length exceeds the default maximum value, gets a substring of the 
     * message based on the given length and appends "..." at the end of the message.
     * @param message the message to be reformatted if it is too long. If the value is <code>null</code>,
     * a empty string is returned.
     * @return the original or shortened message.
     */
    protected String trimMessage(String message) {
        return trimMessage(message, DEFAULT_MAXIMUM_MESSAGE_LENGTH);
    }
    
    /**
     * If the given message's length exceeds the given value, gets a substring of the message
     * based on the given length and appends "..." at the end of the message.
     * @param message the message to be reformatted if it is too long. If the value is <code>null</code>,
     * an empty string is returned.
     * @param maxLength the maximum length.
     * @return the original or sub-string of the original message. Never <code>null</code>.
     */
    protected String trimMessage(String message, int maxLength) {
        if (message == null)
            return "";
        // The result is exactly maxLength characters: 2048 chars of input over the limit keep 2045
        // plus "...". A maxLength below 3 makes substring throw.
        if (message.length() > maxLength)
			message = message.substring(0, maxLength - 3) + "...";
		return message;
    }
    
    /**
     * Returns the count of a specified collection as if it is a string. If the collection is 
     * <code>null</code>, a zero string (i.e., "0") is returned.
     * @param collection the specified collection.  Can be <code>null</code>.
     * @return the count of a specified collection as if it is a string.
     */
    protected String getCount(Collection<?> collection) {
       int size = collection != null ? collection.size() : 0;
       return Integer.toString(size);
    }

    /**
     * Gets the output value. Returns an empty string if the specified value is
     * <code>null</code>.
     * 
     * @param value the specified value. It can be <code>null</code>.
     * 
     * @return the string form of the specified value if it is not <code>null</code>;
     *         otherwise, an empty string.
     */
    protected String getOutputValue(Object value) {
        return value == null ? "" : value.toString();
    }
    
	/**
	 * Validates that the specified parameters have values.
	 * 
	 * @param message the workflow message.
	 * @param paramNames the parameter names.
	 */
	protected void validateRequired(WorkflowMessage message, String... paramNames) {
		if (paramNames != null) {
		    for (String paramName : paramNames) {
		    	// Blank and whitespace-only values count as missing, the same as absent ones.
		    	if (getStringValueTrimmed(message, paramName) == null)
		    		throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
		    }
		}
	}	    
	
	/**
	 * Gets the trimmed string value for the specified parameter name.
	 * 
	 * @param message the workflow message, never <code>null</code>.
	 * @param paramName the parameter name, never <code>null</code>.
	 * @return the trimmed string value for the specified parameter name. If it is a 
	 * <code>null</code> or empty string, a null is returned. Otherwise, the trimmed string
	 * value is returned for the specified parameter.
	 */
	protected String getStringValueTrimmed(WorkflowMessage message, String paramName) {
		// A message with no payload yields null for every parameter instead of failing.
		String value = message.getPayload() != null ? message.getValue(paramName) : null;

		if (value == null)
			return null;

		value = value.trim();
		if (value.length() == 0)
			return null;

		return value;
	}	

	/**
	 * Gets the specified parameter value from the given message.
	 * 
	 * @param message the given message, never <code>null</code>.
	 * @param name the name of parameter value.
	 * @return the value of specified parameter from the given message. Can be <code>null</code>.
	 */
	protected String getMessageParameter(WorkflowMessage message, String name) {
		// Unlike getStringValueTrimmed, this neither checks for a null payload nor trims the
		// value.
		return (String)message.getPayload().getParameterValue(name);
	}
}

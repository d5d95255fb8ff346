/*
 * Base workflow dispatcher that turns an incoming XML workflow message into an XML reply for the
 * metadata enhancement actions. send parses the payload into a WorkflowMessage, hands it to the
 * subclass's generateResponse, and marshals the returned reply into an HTTPMessage. A
 * RuntimeException raised while the subclass builds its reply becomes a nack carrying an
 * error-message value, so only parse and serialisation failures reach the caller as
 * DispatcherException. The other protected helpers read and validate message parameters, format
 * values for output and read configuration through the base dispatcher.
 */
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

abstract public class MetadataEnhancementMessageDispatcher extends AbstractDispatcher {
    /**
     * Names of message parameters and reply values shared by the subclasses; the prefix is joined
     * with a title id by getConflictResolutionUrl.
     */
    protected static final String SUBSCRIPTION_PROFILE_IDS = "subscriptionProfileIds";
    protected static final String TITLE_ID = "titleId";
    protected static final String CONFLICT_RESOLUTION_URL = "conflictResolutionUrl";
    protected static final String CONFLICT_RESOLUTION_URL_PREFIX = "/portal/#Content.Search?action=DECONFLICT&titleId=";

    private static final Logger logger = Logger.getLogger(MetadataEnhancementMessageDispatcher.class);
    
    
    /**
     * Limit used by the one-argument trimMessage.
     */
    protected static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;

    public MetadataEnhancementMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    /**
     * Subclasses return the reply for the parsed request; a RuntimeException thrown here is
     * reported by send as a nack rather than propagated.
     */
    abstract protected WorkflowMessage generateResponse(WorkflowMessage msg);

    @Override
    public IMessage send(IMessage in) throws DispatcherException {
        WorkflowMessage message = null;
        WorkflowMessage response = null;
        
        //
        // unmarshal the input message
        // 
        try {
            message = getWorkflowMessage(in);
        }
        catch (Exception ex) {
            String errMsg = "Failed to parse the workflow message, error: " + ex.getMessage();
            throw new DispatcherException(errMsg, ex);
        }

        // generateResponse declares no checked exceptions, so catching RuntimeException covers
        // every exception it can raise; Errors still propagate.
        try {
            response = generateResponse(message);
        }
        catch (RuntimeException ex) {

            // Unwraps container exceptions so the nack text names the underlying cause rather than
            // the EJB wrapper.
            Throwable error = getError(ex);

            String errorMessage = "Failed to perform operation, error: " + error.getMessage();
            response = generateNackMessage(message, errorMessage);
            logger.error(errorMessage, ex);
        }

        try {
            // Runs for both the normal reply and the nack: the response is marshalled to a DOM,
            // then flattened to the string that becomes the HTTP payload.
            Document responseDocument = Marshaller.newMarshaller().marshal(response);
            String responseValue = XMLDocumentUtility.convertToString(responseDocument);
            
            HTTPPayload httpPayload = new HTTPPayload(responseValue);
            HTTPMessage responseMsg = new HTTPMessage(httpPayload);
            logger.debug("Generated message: " + responseMsg);
            return responseMsg;
        }
        catch (Exception ex) {
            String errMsg = "Could not serialize the workflow message response to XML, error: " + ex.getMessage();
            throw new DispatcherException(errMsg, ex);
        }
    }
    
    private WorkflowMessage getWorkflowMessage(IMessage message) throws Exception {
        // The raw payload content is read as XML; any failure here surfaces in send as a
        // DispatcherException, because no reply can be built without the parsed request.
        Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
        return Unmarshaller.unmarshal(doc);
    }
    
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
        // The nack is derived from the request and then extended with the error text under the
        // "error-message" key.
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        response.putValue("error-message", errorMessage);
        return response;
    }
    
    
    
    /**
     * Appends the decimal index to the prefix, e.g. ("file", 3) gives "file3".
     */
    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
        return parameterNamePrefix + Integer.toString(index);
    }
    
    protected String getPropertyValue(String property) {
        return getConfiguration().getParameterValue(property);
    }
    
    
    /**
     * Writes the document indented by four spaces; the indent-amount key is the Apache XSLT
     * extension property. A failure to create the transformer, open the file or transform is
     * rethrown as a RuntimeException naming the file.
     */
    protected void saveXMLDocument(Document document, File xmlFile) {
        OutputStream outputStream = null;
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            
            // Keeps the encoding declared by the source document; when none is known the
            // transformer's default encoding is used.
            String xmlEncoding = document.getXmlEncoding();
            if (xmlEncoding != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
            }
            
            outputStream = new FileOutputStream(xmlFile);
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
        }
        catch (Exception ex) {
            String message = "Failed to write XML document to file: " + xmlFile;
            throw new RuntimeException(message, ex);
        }
        finally {
            // The stream is closed even after a failed transform; a close failure is only logged
            // so it does not hide the original exception.
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (Exception ignore) {
                    final  String message = "Failed to close the output stream for the file: " + xmlFile;
                    logger.warn(message, ignore);
                }
            }
        }
    }
    
    /**
     * Follows getCausedByException through nested EJBExceptions until the cause is absent or is
     * not an EJBException; e.g. an EJBException wrapping an EJBException wrapping an SQLException
     * yields the SQLException, while any other RuntimeException comes back unchanged.
     */
    private Throwable getError(RuntimeException e) {
        Throwable error = e;    
        while (error instanceof EJBException && ((EJBException) error).getCausedByException() != null) {
            error = ((EJBException) error).getCausedByException();
        }
        return error;
    }
    
    /**
     * Returns the length in bytes as a decimal string; java.io.File.length reports 0 for a path
     * that does not exist.
     */
    protected String getFileSize(String fileURI) {
        try {
            File file = new File(fileURI);
            long length = file.length();
            return Long.toString(length);
        }
        catch (Exception ignore) {
            logger.debug("Failed to get file size for file: " + fileURI + ", ignoring error: " + ignore.getLocalizedMessage(), ignore);
        }
        return null;
    }
    
    /**
     * Joins the elements' string forms with commas and no spaces, e.g. [1, 2, 3] gives "1,2,3"; an
     * empty collection gives "" and a null element appears as "null".
     */
    protected String getCSVString(Collection<?> list) {
        StringBuilder buf = new StringBuilder();
        for(Object value : list) {
            if (buf.length() != 0) {
                buf.append(",");
            }
            
            buf.append(value);
        }
        return buf.toString();
    }

    protected String trimMessage(String message) {
        return trimMessage(message, DEFAULT_MAXIMUM_MESSAGE_LENGTH);
    }
    
    /**
     * Null becomes "" so the result can always be output. A longer message is cut so the result,
     * including the "..." suffix, is exactly maxLength characters: with maxLength 10 a
     * 15-character message keeps its first 7 characters plus "...".
     */
    protected String trimMessage(String message, int maxLength) {
        if (message == null) {
            return "";
        }
        
        if (message.length() > maxLength) {
            message = message.substring(0, maxLength - 3) +  "...";
        }
        return message;
    }    
    /**
     * A null collection counts as "0".
     */
    protected String getCount(Collection<?> collection) {
        int size = collection != null ? collection.size() : 0;
        return Integer.toString(size);
    }
    
    /**
     * Null maps to an empty string rather than "null".
     */
    protected String getOutputValue(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Each named parameter must hold non-blank text after trimming; the first one that does not
     * fails with a RuntimeException. A call with exactly one name resolves to the single-name
     * overload below instead, since Java prefers the non-varargs match.
     */
    protected void validateRequired(WorkflowMessage message, String ... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (getStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
                }
            }
        }
    }
    
    /**
     * Returns null for a missing payload, a missing value or a value that is only whitespace,
     * otherwise the trimmed text.
     */
    protected String getStringValueTrimmed(WorkflowMessage message, String paramName) {
        String value = message.getPayload() != null ? message.getValue(paramName) : null;
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }
        return value;
    }
    
    /**
     * Unlike the varargs version this only checks that the parameter object exists, so an empty
     * string passes.
     */
    protected void validateRequired(WorkflowMessage message, String paramName) {
        Object value = message.getPayload() != null ? message.getParameterValue(paramName) : null;
        if (value == null) {
            throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
        }
    }
    
    /**
     * Expects a payload; without one, the NullPointerException is a RuntimeException and so ends
     * as a nack when thrown from generateResponse.
     */
    protected Object getMessageParameter(WorkflowMessage message, String name) {
        return message.getPayload().getParameterValue(name);
    }
    
    /**
     * The key's string form is what the subclasses pass as the workorder request key to the
     * IMEManager calls.
     */
    protected String getWorkorderRequestKey(WorkflowMessage message) {
    	return message.getKey().toString();
    }
    
    /**
     * For title id "42" this yields "/portal/#Content.Search?action=DECONFLICT&titleId=42"; the id
     * is appended as is, without escaping.
     */
    protected String getConflictResolutionUrl(String titleId) {
    	return new StringBuilder()
		.append(CONFLICT_RESOLUTION_URL_PREFIX)
		.append(titleId).toString();
    }
}

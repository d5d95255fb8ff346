/*
 * Validates an XML metadata file named by the filepath key and answers with an ack when no errors
 * are found. The file is parsed into a DOM, and the spec handler factory picks a handler from that
 * document. The first rule validator the handler exposes then checks the document. A missing
 * handler raises a RuntimeException, while a missing validator or any validation error raises a
 * MessageHandlerException with ERR-001.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** <p>Accepts a message and validates the metadata pointed at by the input file path. 
 * If successful it returns an 'ack' reply.</p>
 */
public class ValidateMetadataMessageHandler extends AbstractMessageHandler
{
	/**
	 * These are the request key holding the file path and the texts used in the ERR-001 messages.
	 */
	private static String METADATA_FILE_PATH = "filepath";
	private static String VALIDATION_FAILED = "Failed to validate the given metadata: ";
	private static String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";
	
	public ValidateMetadataMessageHandler()
	{
	}

	@Override
	protected WorkflowMessage performOperation(
			WorkflowMessage requestMessage,
			WorkflowMessage responseMessage) 
		throws Exception 
	{
		// Validate the request message.
		validateRequired(requestMessage, METADATA_FILE_PATH);
		
		String metadataFilePath = Util.getStringValueTrimmed(requestMessage, METADATA_FILE_PATH);
		Document metadataDOM = createDocument(metadataFilePath);
		
		// The handler is chosen from the parsed document itself, so the file must parse before any
		// spec is known.
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDOM);
		if (specHandler == null) throw new RuntimeException ("Failed to identify a specification plugin. " +
				"Check your license or the specification plugin");
		// Only the first validator yielded by the map's values iterator is run. An empty map
		// leaves the validator null and ends in ERR-001.
		IValidator validator = specHandler.getRuleValidators().values().isEmpty() ? null
			: specHandler.getRuleValidators().values().iterator().next();
		if (validator == null) throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
		List<ValidationError> errors = validator.validate(metadataDOM);
		// All errors are joined into one message, so for errors a and b the text ends with "a, b".
		if (! errors.isEmpty()) throw new MessageHandlerException("ERR-001",
				VALIDATION_FAILED + getErrorMsg(errors));
		else {
			IMessageUID messageUID = requestMessage.getMessageUID();
			IMessageKey key = requestMessage.getKey();
		    responseMessage = new WorkflowMessage(messageUID, key, WorkflowMessage.MessageType.ack);
		}
		return responseMessage;
	}

	/**
	 * Separators go only between entries: the first error is appended bare and each later one
	 * after ", ".
	 */
	private String getErrorMsg(List<ValidationError> errors)
	{
		StringBuilder sb = new StringBuilder();
		for (ValidationError error : errors)
		{
			if (sb.length() > 0) sb.append(", ");
			sb.append(error.toString());
		}
		return sb.toString();
	}
	
	private org.w3c.dom.Document createDocument(String filePath)
	{
		org.w3c.dom.Document document = null;
		try
		{
			// If the parser rejects one of the settings below, the exception is thrown inside this
			// try and reported like a parse failure.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not load external DTDs referenced by the metadata file.
			factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE); 
			// Do not resolve external entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.parse(new File(filePath));
		}
		catch (java.lang.Exception e)
		{
			// Any parse or configuration failure is rethrown unchecked with the file path, keeping
			// the original exception as its cause.
			throw new java.lang.RuntimeException("Unable to parse the metadata file: " + filePath, e);
		}
		return document;
	}

}

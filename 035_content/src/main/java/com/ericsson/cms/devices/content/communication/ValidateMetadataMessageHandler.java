package com.ericsson.cms.devices.content.communication;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The ValidateMetadataMessageHandler class is used to validate the generated metadata.
 * It validates the mandatory fields and basic definitions
 * 
 */
public class ValidateMetadataMessageHandler extends CMDispatcher
{
	/**
	 * This is the message key that holds the path of the metadata file to validate.
	 */
	private static String METADATA_FILE_PATH = "filepath";
	private static String VALIDATION_FAILED = "Failed to validate the given metadata: ";
	private static String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";

	/**
	 * Constructor.
	 * 
	 * @param conf
	 */
	public ValidateMetadataMessageHandler(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	/**
	 * This message is used to validate the mandatory fields of the generated metadata
	 * for a given filePath. It fetches the spec handler and validates the mandatory
	 * fields present in the metadata
	 * @param message
	 *            the incoming message.
	 * @return an ack message if validation passed; validation errors are thrown
	 * as a MessageHandlerException.
	 * @throws Exception
	 */
	public WorkflowMessage handleWorkflowMessage(final WorkflowMessage message) throws Exception
	{
		// Check if the mandatory parameters exists
		Util.validateRequired(message, new String[]
			{
				METADATA_FILE_PATH
			});
		// get the metadata file path
		String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_FILE_PATH);
		// A file that cannot be parsed surfaces as a RuntimeException, not as a
		// MessageHandlerException.
		Document metadataDOM = createDocument(metadataFilePath);

		// Get a spec handler for this spec
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDOM);

		// A null handler means no specification plugin recognised the document.
		if (specHandler == null)
			throw new RuntimeException("Failed to identify a specification plugin. Check your license or the specification plugin");

		// Grab the first validator from the map.
		IValidator validator = specHandler.getRuleValidators().values().isEmpty() ? null
			: specHandler.getRuleValidators().values().iterator().next();

		// Only the first validator that the map's iterator yields is used.
		if (validator != null)
		{
			// Get a list of validation errors
			List<ValidationError> errors = validator.validate(metadataDOM);

			// All errors are joined into one message, so the caller gets every failure at once
			// rather than only the first.
			if (!errors.isEmpty())
				throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + getErrorMsg(errors));
		}
		else
		{
			// No validator exists for this spec
			throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
		}

		// If we didn't get any exceptions, then validation passed
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		// Reaching this point means validation produced no errors.
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		return response;
	}

	/**
	 * Gets the errors encountered during the validation and pretty formats them into a
	 * string to make human reading easier.
	 * @param errors
	 * @return the string representation of the errors
	 */
	private String getErrorMsg(List<ValidationError> errors)
	{
		StringBuilder sb = new StringBuilder();

		for (ValidationError error : errors)
		{
			// A separator is added only between entries, so one error yields no comma. An empty
			// list yields an empty string.
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(error.toString());
		}

		return sb.toString();
	}

	/**
	 * Generate a DOM for a file given its path.
	 * @param filePath
	 * @return the DOM for the file.
	 */
	private Document createDocument(String filePath)
	{
		Document document = null;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External DTDs are not loaded and external entities are not resolved or expanded, so
			// parsing reads only the given file.
			factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);

			DocumentBuilder docBuilder = factory.newDocumentBuilder();

			// The path is used as given, relative to the process working directory when not
			// absolute.
			document = docBuilder.parse(new File(filePath));
		}
		catch (Exception e)
		{
			// Every parse or configuration failure is wrapped, with the file path added to the
			// message.
			throw new RuntimeException("Unable to parse the metadata file: " + filePath, e);
		}

		return document;
	}
}

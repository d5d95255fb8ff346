/*
 * Checks a publisher and its publish endpoint, gathering every failed rule into one list before
 * throwing. validatePublisher calls the inherited field checks, then the 60-second frequency floor
 * and the duplicate folder/file check defined here. If any message was added, it throws a single
 * EpgmgmtException holding all of them. The constructor stores the entity manager in the inherited
 * field.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class PublisherValidator extends  GenericValidator implements IPublisherValidator {
	
	public PublisherValidator(EntityManager entityManager) {
		super();
		this.entityManager = entityManager;
	}
	/**
	 * Minimum publish frequency in seconds; values below it are reported by validateFrequency.
	 */
	private static int default_frequency = 60; //60 seconds
	
	/**
	 * Precondition: publisher, its EPG format, its publish details and ed must be non-null, or a
	 * NullPointerException is raised before any message is gathered.
	 */
	@Override
	public void validatePublisher(Publisher publisher, EndpointDetails ed, boolean isUpdate) throws EpgmgmtException{
		//Error Message to be display
		List<String> errorMessages = new ArrayList<String>();	
		//Provider Name Validation
		super.validateProvidernameRequiredField(publisher.getName(), errorMessages);
		
		//EPG Format Validation
		super.validateEpgformatRequiredField(String.valueOf(publisher.getEpgFormat().getId()), errorMessages);
		
		//Endpoint Validations
		super.validateRetrievaltypeRequiredField(String.valueOf(publisher.getPublishDetails().getId()), errorMessages);
		// Unlike the provider checks, the frequency is also tested here as a required field,
		// before the numeric and floor checks further down.
		super.validateFrequencynameRequiredField(publisher.getFrequency(), errorMessages);
		super.validateFoldernameRequiredField(publisher.getPublishDetails().getFolder(), errorMessages);
		super.validateFilenameRequiredField(publisher.getPublishDetails().getFileName(), errorMessages);
		
		//Email Validation
		super.validateEmailSyntax(publisher.getEmail(), errorMessages);
		
		//Path validations
		super.validateIPAddress(publisher.getPublishDetails().getServerIp(), errorMessages);
		// The folder is first checked for syntax; only the file scheme then also requires the
		// folder to exist or be creatable.
		super.validateFolderPathSyntax(publisher.getPublishDetails().getFolder(), errorMessages);
		
		//Compulusary for endpoint scheme file
		if(ed.getName() == EndpointSchemeEnum.file)
			super.validateFolderPathExistsOrCreateable(publisher.getPublishDetails().getFolder(), errorMessages);
		//Validation for port (it should be integer) for fucntinoal running it will work even without it.
		super.validateIntegerValue(Long.toString(publisher.getPublishDetails().getPort()), errorMessages);
		
		//Frequency
		super.validateNumberValue(Long.toString(publisher.getFrequency()), errorMessages);
		
		// Example: a frequency of 45 adds the floor message with 45 as its argument, while 60 or
		// 300 adds none.
		this.validateFrequency(publisher.getFrequency(), errorMessages);
		
		this.validateDuplicateFolderFileName(publisher, publisher.getName(), publisher.getPublishDetails().getFolder(), 
				publisher.getPublishDetails().getFileName(), publisher.getPublishDetails().getServerIp(),
				publisher.getPublishDetails().getPort(), ed.getId(), errorMessages, isUpdate);
		// A single exception carries all gathered messages, so the caller sees every failure at
		// once.
		if(!errorMessages.isEmpty()){
			throw new EpgmgmtException(errorMessages);
		}
		
	}
	
	

	public void validateFrequency(long frequency, List<String> errorMessages) throws EpgmgmtException {
		if (frequency < default_frequency) {

			Object[] values = { frequency };
			errorMessages.add(MessageFormat.format(ErrorMessages
					.getString("epgmgmt.frequency.default"), values));
		}
	}
	
	public void validateDuplicateFolderFileName(Publisher publisher, String publisherName, String folderName, String fileName, String serverIp, 
			long port, long endpointTypeId, List<String> errorMessages, boolean isUpdate) throws EpgmgmtException{
		boolean isDuplicate=false;
		// Stays 0 on create; on update it is the publisher's own publish endpoint id, sent to the
		// inherited duplicate check with the other endpoint fields.
		long endpointSeqID =0;
		try{
			if(isUpdate){
				endpointSeqID = publisher.getPublishDetails().getId();
			}
			isDuplicate=super.validateDuplicateEndPointByFolderFileName(folderName, fileName, serverIp, port, endpointTypeId, endpointSeqID);
			if (isDuplicate) {
				Object[] values = {publisherName};
				errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.publisherduplicateFileFolder.invalid"), values));
			}
		}catch(EpgmgmtException ex){
			// An EpgmgmtException from the check keeps its own messages by being rethrown as is.
			throw ex;
		}catch(Exception e){
			// Any other exception becomes an EpgmgmtException with this fixed text, without the
			// original exception attached.
			throw new EpgmgmtException("Validation failed");
		}
	}

}

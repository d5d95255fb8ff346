/*
 * Checks a provider and its retrieval endpoint, collecting every failed rule as a message instead
 * of stopping at the first. validateProvider runs the field checks inherited from the base
 * validator, then the frequency floor and the duplicate folder/file check defined here. All of
 * them write into one shared list, and a single EpgmgmtException carrying the whole list is thrown
 * if it is not empty. The constructor stores the entity manager in the field inherited from the
 * base class.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class ProviderValidator extends GenericValidator implements IProviderValidator {
		
	/**
	 * Lowest accepted polling frequency, in seconds; validateFrequency rejects any value strictly
	 * below it.
	 */
	private static int default_frequency = 60; //60 seconds

	public ProviderValidator(EntityManager entityManager){
		this.entityManager = entityManager;
	}
	
	/**
	 * Precondition: provider, its EPG format, its retrieval details and ed must be non-null, or a
	 * NullPointerException is raised before any message is collected. Each check appends to
	 * errorMessages rather than throwing, so the order of calls sets only the order of the
	 * messages.
	 */
	@Override
	public void validateProvider(Provider provider, EndpointDetails ed, boolean isUpdate) throws EpgmgmtException{
		//Error Message to be display
		List<String> errorMessages = new ArrayList<String>();	
		//Provider Name Validation
		super.validateProvidernameRequiredField(provider.getName(), errorMessages);
		
		//EPG Format Validation
		super.validateEpgformatRequiredField(String.valueOf(provider.getEpgFormat().getId()), errorMessages);
		
		//Endpoint Validations
		super.validateRetrievaltypeRequiredField(String.valueOf(provider.getRetrievalDetails().getId()), errorMessages);
		super.validateFoldernameRequiredField(provider.getRetrievalDetails().getFolder(), errorMessages);
		super.validateFilenameRequiredField(provider.getRetrievalDetails().getFileName(), errorMessages);
		
		//Email Validation
		super.validateEmailSyntax(provider.getEmail(), errorMessages);
		
		//Path validations
		super.validateIPAddress(provider.getRetrievalDetails().getServerIp(), errorMessages);
		super.validateFolderPathSyntax(provider.getRetrievalDetails().getFolder(), errorMessages);
		
		//Compulusary for endpoint scheme file
		if(ed.getName() == EndpointSchemeEnum.file)
			super.validateFolderPathExistsOrCreateable(provider.getRetrievalDetails().getFolder(), errorMessages);
		//Validation for port (it should be integer) for fucntinoal running it will work even without it.
		super.validateIntegerValue(Long.toString(provider.getRetrievalDetails().getPort()), errorMessages);
		
		//Frequency
		super.validateNumberValue(Long.toString(provider.getFrequency()), errorMessages);
		
		// Runs after the inherited numeric check, so a value such as 30 can add this floor message
		// alongside any others.
		this.validateFrequency(provider.getFrequency(), errorMessages);
		
		// On update, the endpoint being edited is identified by its id inside
		// validateDuplicateFolderFileName, not by the name passed here.
		this.validateDuplicateFolderFileName(provider, provider.getName(), provider.getRetrievalDetails().getFolder(), 
				provider.getRetrievalDetails().getFileName(), provider.getRetrievalDetails().getServerIp(),
				provider.getRetrievalDetails().getPort(), ed.getId(), errorMessages, isUpdate);
		// Throwing only here lets one call report several failures together, for example a
		// 30-second frequency and a duplicate folder/file pair.
		if(!errorMessages.isEmpty()){

			throw new EpgmgmtException(errorMessages);
		}
		
	}
	

	/**
	 * Example: frequency 30 gives 30 < 60, so the message is formatted with 30 as its first
	 * argument; 60 or more adds nothing, while 0 and negative values fail.
	 */
	public void validateFrequency(long frequency, List<String> errorMessages) throws EpgmgmtException {
		if (frequency < default_frequency) {

			Object[] values = { frequency };
			errorMessages.add(MessageFormat.format(ErrorMessages
					.getString("epgmgmt.frequency.default"), values));
		}
	}
	
	public void validateDuplicateFolderFileName(Provider provider, String providerName, String folderName, String fileName, String serverIp, 
			long port, long endpointTypeId, List<String> errorMessages, boolean isUpdate) throws EpgmgmtException{
		boolean isDuplicate=false;
		// Stays 0 on create; on update it becomes the provider's own retrieval endpoint id and is
		// passed with folder, file, server and port to the inherited duplicate check.
		long endpointSeqID =0;
		try{
			if(isUpdate){
				endpointSeqID = provider.getRetrievalDetails().getId();
			}
			isDuplicate=super.validateDuplicateEndPointByFolderFileName(folderName, fileName, serverIp, port, endpointTypeId, endpointSeqID);
			if (isDuplicate) {
				// The message names the provider whose folder/file pair clashes.
				Object[] values = {providerName};
				errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.providerduplicateFileFolder.invalid"), values));
			}
		}catch(EpgmgmtException ex){
			// An EpgmgmtException raised by the check is rethrown unchanged, so its own messages
			// reach the caller rather than the generic text below.
			throw ex;
		}catch(Exception e){
			// Any other failure is printed and aborts validation, as in PublisherValidator, so the
			// provider is not accepted unchecked.
			e.printStackTrace();
			throw new EpgmgmtException("Validation failed");
		}
	}
	

}

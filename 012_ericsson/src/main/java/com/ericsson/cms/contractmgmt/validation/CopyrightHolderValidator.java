package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderValidator;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class CopyrightHolderValidator extends ContractManagerValidator implements ICopyrightHolderValidator {
        /** Validation constants */
	public static final int NAME_MAX_LENGTH = 50;
	public static final int ADDRESS_MAX_LENGTH = 300;
	public static final int AFFILIATION_MAX_LENGTH = 50;
	
	/** Public Methods */
	@Override
	public void validate(CopyrightHolder copyrightHolder, IFieldManager fieldManager, EntityManager entityManager, 
	        CopyrightHolderManager chmgr, boolean isUpdate) 
			throws ContractManagerValidationException {
		// Collects messages from every field check so the caller receives them together.
		List<String> validationMessages = new ArrayList<String>();
		if (copyrightHolder == null) {
			validationMessages.add(ValidationMessages
					.getString("audit.copyright.null"));
			throw new ContractManagerValidationException(validationMessages);
		}
		validateCopyrightFields(copyrightHolder, validationMessages, fieldManager, entityManager, chmgr, isUpdate);
		// Raised when field checks failed but neither uniqueness check threw.
		if (!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}
	}

        /** Private Methods */
	private void validateCopyrightFields(CopyrightHolder copyright, List<String> validationMessages, 
	        IFieldManager fieldManager, EntityManager entityManager, CopyrightHolderManager chmgr, boolean isUpdate) 
			throws ContractManagerValidationException {
	   
		super.validateRequired(copyright.getName(), "Name", "", validationMessages);
		super.validateRequired(copyright.getAddress(), "Address", "", validationMessages);
		super.validateRequired(copyright.getAffiliation(), "Affiliation", "", validationMessages);    
		    
		super.validateLength(copyright.getName(), "Name", NAME_MAX_LENGTH, "", validationMessages);
		super.validateLength(copyright.getAddress(), "Address", ADDRESS_MAX_LENGTH, "", validationMessages);
		super.validateLength(copyright.getAffiliation(), "Affiliation", AFFILIATION_MAX_LENGTH, "", validationMessages);		
			
		super.validateCustomFields(copyright.getCopyHolderCustomLicFieldValues(), ScreenName.COPYRIGHTHOLDER, validationMessages, "", fieldManager, entityManager);

		// Uniqueness checks run even when field checks failed; the name check runs first, so a
		// name clash is raised before the external id is looked at.
		validateUniqueName(copyright, validationMessages, chmgr);
		validateUniqueExternalID(copyright, validationMessages, chmgr);
	}
	
   /**
    * Any stored holder with this name that is not the same record is a duplicate; since
    * isSameRecord is false when either id is null, a new holder (no id) with a taken name always
    * clashes.
    */
   private void validateUniqueName(CopyrightHolder copyright, List<String> validationMessages,
           CopyrightHolderManager chmgr) throws ContractManagerValidationException {
       CopyrightHolder sameNameRecord = chmgr.findByName(copyright.getName());
	        if (sameNameRecord != null && !isSameRecord(copyright, sameNameRecord)) {
			validationMessages.add("The save operation failed. Copyright Holder Name '" + copyright.getName() + "' already exists.");
			throw new ContractManagerValidationException(validationMessages);
		}
	}
	private void validateUniqueExternalID(CopyrightHolder copyright, List<String> validationMessages,
	        CopyrightHolderManager chmgr) throws ContractManagerValidationException {
	    // A holder without an external id skips this check.
	    if(copyright.getExternalId() == null)
		return;
	    
	    CopyrightHolder sameEIDRecord = chmgr.findByExternalId(copyright.getExternalId());
	    if(duplicatedEID(copyright, sameEIDRecord)){
		validationMessages.add("The save operation failed. Copyright Holder External Id '" + copyright.getExternalId() + "' already exists.");
		throw new ContractManagerValidationException(validationMessages);
	    }
	}
	/**
	 * A match counts as a duplicate only when it is a different record and its external id equals
	 * this one's; no match means no duplicate.
	 */
	private boolean duplicatedEID(CopyrightHolder copyright, CopyrightHolder sameEIDRecord){
	    if(sameEIDRecord == null)
		return false;
	    boolean duplicatedEIDButNotSameRecord = !isSameRecord(sameEIDRecord, copyright) &&
		    copyright.getExternalId().equals(sameEIDRecord.getExternalId());
	    return duplicatedEIDButNotSameRecord;
	}
	/**
	 * Same record only when both ids are set and equal: ids 7 and 7 match, while a null id on
	 * either side gives false.
	 */
	private boolean isSameRecord(CopyrightHolder detachedRecord, CopyrightHolder recordInDB){
	    if(recordInDB == null || detachedRecord.getIdCopyrightHolder() == null || recordInDB.getIdCopyrightHolder() == null)
		return false;
	    return recordInDB.getIdCopyrightHolder().equals(detachedRecord.getIdCopyrightHolder());
	}
}
